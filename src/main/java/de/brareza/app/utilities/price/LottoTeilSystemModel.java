/*
 * Extends LottoModel with three TeilSystem slots, each defaulting to NONE, which
 * LottoTeilSystemCalculator reads and prices. Each TeilSystem carries the exact string key of its
 * row in the system price tables.
 */
package de.brareza.app.utilities.price;

public class LottoTeilSystemModel extends LottoModel {

    private TeilSystem systemOne = TeilSystem.NONE;
    private TeilSystem systemTwo = TeilSystem.NONE;
    private TeilSystem systemThree = TeilSystem.NONE;

    public TeilSystem getSystemOne() {
        return systemOne;
    }

    public void setSystemOne(TeilSystem systemOne) {
        this.systemOne = systemOne;
    }

    public TeilSystem getSystemThree() {
        return systemThree;
    }

    public void setSystemThree(TeilSystem systemThree) {
        this.systemThree = systemThree;
    }

    public TeilSystem getSystemTwo() {
        return systemTwo;
    }

    public void setSystemTwo(TeilSystem systemTwo) {
        this.systemTwo = systemTwo;
    }

    public enum TeilSystem {
        /**
         * This key is never looked up, because the calculator skips NONE slots.
         */
        NONE("-1"),
        TEIL_10_30("10/30"),
        TEIL_11_66("11/66"),
        TEIL_12_22("12/22"),
        TEIL_12_132("12/132"); // the keys are the keys of the system price maps.

        private String key;

        TeilSystem(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

    /**
     * This enum is separate from LottoModel.Games; the game list holds LottoModel.Games values,
     * and inside this class the simple name Games means this enum.
     */
    public enum Games {
        SPIEL_77,
        SUPER_6
    }
}
