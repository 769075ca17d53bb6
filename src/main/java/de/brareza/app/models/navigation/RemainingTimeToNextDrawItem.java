/*
 * Plain holder pairing a product name with an int remaining time, written and read through its
 * accessors; no unit or range is enforced.
 */
package de.brareza.app.models.navigation;

public class RemainingTimeToNextDrawItem {

    private int remainingTime;

    private String productName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String name) {
        this.productName = name;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int value) {
        this.remainingTime = value;
    }

}
