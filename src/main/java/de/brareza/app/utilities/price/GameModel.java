package de.brareza.app.utilities.price;

/**
 * Data Model of the games.
 *
 */
public interface GameModel {

}
