/*
 * Lists the kinds a drawn number can have.
 */
package de.brareza.app.models.games;

public enum NumberType {

    NORMAL,
    SUPER_NUMBER,
    EURO_NUMBER,
    WC_1,
    WC_2,
    WC_3,
    WC_4,
    WC_5,
    WC_6,
    WC_7;

    /**
     * Matches case-insensitively; a null or unknown name falls back to NORMAL, whereas Quota.Type
     * returns null in that case.
     */
    public static NumberType getForString(String pString) {
        if (pString != null) {
            for (NumberType type : NumberType.values()) {
                if (type.name().equalsIgnoreCase(pString)) {
                    return type;
                }
            }
        }
        return NORMAL;
    }

}
