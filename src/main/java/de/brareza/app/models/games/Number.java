/*
 * One drawn number together with its kind; the one-argument constructor makes it NORMAL.
 */
package de.brareza.app.models.games;

public class Number {

    protected NumberType numberType;
    protected int value;

    public Number(NumberType numberType, int number) {
        this.numberType = numberType;
        this.value = number;
    }

    public Number(int number) {
        this.value = number;
        this.numberType = NumberType.NORMAL;
    }

    public NumberType getNumberType() {
        return numberType;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // NORMAL numbers print as the bare value: 7 prints "7", while a super number 7 prints "7
        // type: SUPER_NUMBER".
        return value + (numberType == NumberType.NORMAL ? "" : " type: " + numberType.name());
    }
}
