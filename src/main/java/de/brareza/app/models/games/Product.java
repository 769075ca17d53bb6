/*
 * Lists the games, each paired with the text used for it as a path parameter.
 */
package de.brareza.app.models.games;

public enum Product {
    NONE(""),
    LOTTO("LOTTO"),
    LOTTO_SMALL("LOTTO_SMALL"),
    EURO_JACKPOT("EJP"),
    GLUCKSSPIRALE("GLS"),
    SPILE77("S77"),
    SUPER6("SUPER6"),
    DUOLOTTO("DUOLOTTO");

    private String pathParameter;

    Product(String s) {
        this.pathParameter = s;
    }

    /**
     * Compares against the path parameter, not the constant name: "ejp" gives EURO_JACKPOT, while
     * "EURO_JACKPOT" matches nothing and gives NONE.
     */
    public static Product getForParameter(String parameter) {
        if (parameter != null) {
            for (Product product : Product.values()) {
                if (parameter.equalsIgnoreCase(product.pathParameter)) {
                    return product;
                }
            }
        }

        return NONE;
    }
}
