/*
 * Extends the transformation interface with a switch that controls whether text length may change.
 */
package de.brareza.app.utilities;

/**
 * Compatibility interface for TransformationMethod2.
 */
public interface TransformationMethodCompat2 extends TransformationMethodCompat {
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
