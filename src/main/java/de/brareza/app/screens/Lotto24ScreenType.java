/*
 * Separates screens addressed by a bare key (NATIVE) from those addressed by a webshop path (WEB).
 */
package de.brareza.app.screens;

public enum Lotto24ScreenType {
    NATIVE,
    WEB
}
