package de.brareza.app.utilities.price;

/**
 * Marker interface for game calculators.
 *
 */
public interface Calculator {

}
