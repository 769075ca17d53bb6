/*
 * A mutable bean for one subscription choice; the fields start as false and 0 until the setters
 * run, so a poster must set whichever the receiver reads.
 */
package de.brareza.app.jackpot;

/**
 * Posted on the EventBus by JackpotSubscriptionDialog with the chosen threshold (in millions, -1
 * for none) or as canceled.
 */
public class JackpotSubscriptionChosenEvent {

    private boolean canceled;
    private int threshold;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
