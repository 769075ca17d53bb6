/*
 * Gson fills limit from the config JSON when @Expose is honored; a missing key leaves it at 0.
 */
package de.brareza.app.jackpot.models;

import com.google.gson.annotations.Expose;

/**
 * The jackpot hunter part of a jackpot_config entry; the limit is the jackpot size in millions
 * from which the hunter is offered.
 */
public class Hunter {

    @Expose
    private int limit;

    public int getLimit() {
        return limit;
    }
}
