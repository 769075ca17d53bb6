/*
 * A prize tier of a draw: its prize as text, its tier type and a winner count.
 */
package de.brareza.app.models.games;

public class Quota {

    protected String prize;
    protected Type type;
    protected int winnerNumber;

    public Quota(String prize, Type type, int winnerNumber) {
        this.prize = prize;
        this.type = type;
        this.winnerNumber = winnerNumber;
    }

    public String getPrize() {
        return prize;
    }

    public double getPrizeAsDouble() {
        // Removes commas, whitespace and every E, U and R character before parsing, so "1,000 EUR"
        // becomes "1000" and then 1000.0. Any other leftover text makes Double.parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(prize.replaceAll("[\\,\\sEUR]", ""));
    }

    public Type getType() {
        return type;
    }

    public int getWinnerNumber() {
        return winnerNumber;
    }

    @Override
    public String toString() {
        return type.name() + " " + prize;
    }

    public enum Type {
        WC_1,
        WC_2,
        WC_3,
        WC_4,
        WC_5,
        WC_6,
        WC_7,
        WC_8,
        WC_9,
        WC_10,
        WC_11,
        WC_12,
        WC_13,
        WC_14;

        /**
         * A null or unknown name gives null rather than a default, so callers must handle a
         * missing type.
         */
        public static Type getForString(String pString) {
            if (pString != null) {
                for (Type type : Type.values()) {
                    if (type.name().equalsIgnoreCase(pString)) {
                        return type;
                    }
                }
            }
            return null;
        }

    }
}
