/*
 * Extends LottoModel with three VollSystem slots, defaulting to NONE, that
 * LottoVollSystemCalculator prices. Each VollSystem's key names its row in the system price
 * tables, and lookups compare the whole string, including the leading zeros.
 */
package de.brareza.app.utilities.price;

public class LottoVollSystemModel extends LottoModel {

    private VollSystem systemOne = VollSystem.NONE;
    private VollSystem systemTwo = VollSystem.NONE;
    private VollSystem systemThree = VollSystem.NONE;

    public VollSystem getSystemOne() {
        return systemOne;
    }

    public void setSystemOne(VollSystem systemOne) {
        this.systemOne = systemOne;
    }

    public VollSystem getSystemThree() {
        return systemThree;
    }

    public void setSystemThree(VollSystem systemThree) {
        this.systemThree = systemThree;
    }

    public VollSystem getSystemTwo() {
        return systemTwo;
    }

    public void setSystemTwo(VollSystem systemTwo) {
        this.systemTwo = systemTwo;
    }

    public enum VollSystem {
        /**
         * Never used as a table key, because the calculator skips NONE slots.
         */
        NONE("-1"),
        SYSTEM_007("007"),
        SYSTEM_008("008"),
        SYSTEM_009("009"),
        SYSTEM_010("010"); // the keys are the keys of the system price maps.

        private String key;

        VollSystem(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * This enum is distinct from LottoModel.Games, which is the type the game list and the
     * calculators use.
     */
    public enum Games {
        SPIEL_77,
        SUPER_6
    }
}
