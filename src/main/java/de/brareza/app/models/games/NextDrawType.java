/*
 * Tells which upcoming draw a NextDraw is: the first or the second.
 */
package de.brareza.app.models.games;

public enum NextDrawType {
    FIRST_DRAW, SECOND_DRAW;
}
