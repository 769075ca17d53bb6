/*
 * Lists the ticket variants a player can choose. Each entry holds its kind, how many numbers the
 * player picks, how many fields it covers, a display-name resource and, for the system entries, a
 * text code. The two arrays group the systems by kind for selection, and getSystemForName turns a
 * stored name back into a constant.
 */
package de.brareza.app.models.games;

import de.brareza.app.R;

public enum LottoSystem {
    NORMAL(Type.NORMAL, 6, 6, R.string.game_name_lotto_6_of_49),
    SYSTEM007(Type.VOLLSYSTEM, 7, 7, R.string.system007, "007"),
    /**
     * For the VOLLSYSTEM entries the field count equals the number of six-number combinations of
     * the picked numbers: 8 numbers give 8·7/2 = 28, 9 give 84 and 10 give 210.
     */
    SYSTEM008(Type.VOLLSYSTEM, 8, 28, R.string.system008, "008"),
    SYSTEM009(Type.VOLLSYSTEM, 9, 84, R.string.system009, "009"),
    SYSTEM010(Type.VOLLSYSTEM, 10, 210, R.string.system010, "010"),
    TEIL_10_30(Type.TEILSYSTEM, 10, 30, R.string.teil_10_30, "10/30"),
    TEIL_11_66(Type.TEILSYSTEM, 11, 66, R.string.teil_11_66, "11/66"),
    TEIL_12_22(Type.TEILSYSTEM, 12, 22, R.string.teil_12_22, "12/22"),
    TEIL_12_132(Type.TEILSYSTEM, 12, 132, R.string.teil_12_132, "12/132"),
    NONE(Type.VOLLSYSTEM, 0, 0, R.string.no_system);

    /**
     * Both arrays start with NONE, the "no system" choice, ahead of their systems.
     */
    public final static LottoSystem[] VOLLSYSTEMS = {NONE, SYSTEM007, SYSTEM008, SYSTEM009, SYSTEM010};
    public final static LottoSystem[] TEILSYSTEMS = {NONE, TEIL_10_30, TEIL_11_66, TEIL_12_22, TEIL_12_132};

    enum Type {
        NORMAL, VOLLSYSTEM, TEILSYSTEM
    }

    /**
     * Matches the constant name case-insensitively, so "system008" gives SYSTEM008; a null or
     * unknown name gives NONE.
     */
    public static LottoSystem getSystemForName(String name) {
        for (LottoSystem system : values()) {
            if (system.name().equalsIgnoreCase(name)) {
                return system;
            }
        }
        return NONE;
    }

    private Type type;
    private int numbersToSelect;
    private int fields;
    private int nameResourceId;
    private String urlType;

    LottoSystem(Type type, int numbersToSelect, int fields, int nameResourceId) {
        // NORMAL and NONE are the only entries built through this constructor, so their urlType is
        // null.
        this(type, numbersToSelect, fields, nameResourceId, null);
    }

    LottoSystem(Type type, int numbersToSelect, int fields, int nameResourceId, String urlType) {
        this.type = type;
        this.numbersToSelect = numbersToSelect;
        this.fields = fields;
        this.nameResourceId = nameResourceId;
        this.urlType = urlType;
    }


    public int getFieldNum() {
        return fields;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }

    public int getNumbersToSelect() {
        return numbersToSelect;
    }

    public Type getType() {
        return type;
    }

    public String getUrlType() {
        return urlType;
    }
}
