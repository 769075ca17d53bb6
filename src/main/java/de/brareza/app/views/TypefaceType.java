/*
 * Maps typeface styles to font asset paths and turns an integer code into one of them. Each
 * constant builds its path once in the constructor from a fixed prefix, its style suffix and the
 * .otf extension, so callers read typefacePath directly. fromInt checks the code against the
 * number of constants, then switches on it to pick a constant.
 */
package de.brareza.app.views;

public enum TypefaceType {

    BLK("Blk"),
    BLK_COND("BlkCond"),
    BLK_COND_OBL("BlkCondObl"),
    BLK_OBL("BlkObl"),
    BOLD("Bold"),
    BOLD_COND("BoldCond"),
    BOLD_COND_OBL("BoldCondObl"),
    BOLD_OBL("BoldObl"),
    COMP("Comp"),
    COND("Cond"),
    COND_OBL("CondObl"),
    EXTRA_COMP("ExtraComp"),
    FRACTIONS("Fractions"),
    FRACTIONS_BD("FractionsBd"),
    LIGHT("Light"),
    LIGHT_COND("LightCond"),
    LIGHT_COND_OBL("LightCondObl"),
    LIGHT_OBL("LightObl"),
    OBL("Obl"),
    ROMAN("Roman"),
    ULTRA_COMP("UltraComp"),
    /**
     * NORMAL reuses the Roman suffix, so its path equals ROMAN's; it is also what fromInt returns
     * for code 0.
     */
    NORMAL("Roman");

    private static final String PATH_PREFIX = "fonts/HelveticaLTStd-";
    private static final String PATH_POSTFIX = ".otf";

    /**
     * Asset-relative font path; for example BOLD_COND gives the prefix followed by BoldCond.otf.
     */
    public final String typefacePath;

    /**
     * Codes 1 to 21 follow declaration order offset by one: code n returns the constant at ordinal
     * n-1, so 5 returns BOLD and 21 returns ULTRA_COMP.
     */
    public static TypefaceType fromInt(int type) {
        // With 22 constants the accepted range is 0 to 21; negative codes and codes of 22 or more
        // throw before the switch runs.
        if (type < 0 || type >= TypefaceType.values().length) {
            throw new IllegalArgumentException("Typeface type number is out of scope");
        }

        TypefaceType typeface;

        switch (type) {

            case 1:
                typeface = TypefaceType.BLK;
                break;
            case 2:
                typeface = TypefaceType.BLK_COND;
                break;
            case 3:
                typeface = TypefaceType.BLK_COND_OBL;
                break;
            case 4:
                typeface = TypefaceType.BLK_OBL;
                break;
            case 5:
                typeface = TypefaceType.BOLD;
                break;
            case 6:
                typeface = TypefaceType.BOLD_COND;
                break;
            case 7:
                typeface = TypefaceType.BOLD_COND_OBL;
                break;
            case 8:
                typeface = TypefaceType.BOLD_OBL;
                break;
            case 9:
                typeface = TypefaceType.COMP;
                break;
            case 10:
                typeface = TypefaceType.COND;
                break;
            case 11:
                typeface = TypefaceType.COND_OBL;
                break;
            case 12:
                typeface = TypefaceType.EXTRA_COMP;
                break;
            case 13:
                typeface = TypefaceType.FRACTIONS;
                break;
            case 14:
                typeface = TypefaceType.FRACTIONS_BD;
                break;
            case 15:
                typeface = TypefaceType.LIGHT;
                break;
            case 16:
                typeface = TypefaceType.LIGHT_COND;
                break;
            case 17:
                typeface = TypefaceType.LIGHT_COND_OBL;
                break;
            case 18:
                typeface = TypefaceType.LIGHT_OBL;
                break;
            case 19:
                typeface = TypefaceType.OBL;
                break;
            case 20:
                typeface = TypefaceType.ROMAN;
                break;
            case 21:
                typeface = TypefaceType.ULTRA_COMP;
                break;
            // After the range check only code 0 reaches this branch, which yields NORMAL.
            default:
                typeface = TypefaceType.NORMAL;
                break;
        }

        return typeface;
    }

    /**
     * Runs once per constant when the enum class initializes, so the paths never change
     * afterwards.
     */
    TypefaceType(String type) {
        this.typefacePath = PATH_PREFIX + type + PATH_POSTFIX;
    }
}
