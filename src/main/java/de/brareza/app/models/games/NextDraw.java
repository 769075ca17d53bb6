/*
 * A coming draw: the DrawInfo fields plus a NextDrawType, which toString prints first.
 */
package de.brareza.app.models.games;

import java.util.Date;

public class NextDraw extends DrawInfo {
    protected NextDrawType type;

    public NextDraw(long id, NextDrawType type, Product product, Date drawDate, String day, Date cutOffDate) {
        super(id, product, drawDate, day, cutOffDate);
        this.type = type;
    }

    /**
     * The implicit super() call still sets the product to NONE, and type stays null until setType
     * runs.
     */
    public NextDraw() {

    }

    public NextDrawType getType() {
        return type;
    }

    public void setType(NextDrawType type) {
        this.type = type;
    }

    private static final String FORMAT = "type: %s, id: %d, product %s, drawDate: %s, day: %s, cutOff: %s";

    @Override
    public String toString() {
        return String.format(FORMAT, type, id, product.name(), drawDate.toString(), day, cutOffDate);
    }
}
