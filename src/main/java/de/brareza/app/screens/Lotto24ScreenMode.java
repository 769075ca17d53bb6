/*
 * Maps the two screen modes to the strings "top" and "sub". fromString needs an exact,
 * case-sensitive match and throws IllegalArgumentException for anything else, including null.
 */
package de.brareza.app.screens;

public enum Lotto24ScreenMode {
    TOP_SCREEN("top"),
    SUB_SCREEN("sub");

    private final String name;

    public static Lotto24ScreenMode fromString(String name) {
        for (Lotto24ScreenMode mode : Lotto24ScreenMode.values()) {
            if (mode.getName().equals(name)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Cannot create Lotto24ScreenMode from string: " + name);
    }

    private Lotto24ScreenMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
