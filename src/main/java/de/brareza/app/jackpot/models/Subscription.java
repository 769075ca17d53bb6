/*
 * Gson fills both fields from the config JSON: enabled stays false and limit stays null when the
 * key is missing. Being Serializable lets the whole object travel in a Bundle or Intent extra.
 */
package de.brareza.app.jackpot.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The jackpot subscription part of a jackpot_config entry: whether it is offered and the jackpot
 * thresholds (in millions) the user can choose from.
 */
public class Subscription implements Serializable {

    @Expose
    private boolean enabled;

    @Expose
    private List<Integer> limit;

    public boolean isEnabled() {
        return enabled;
    }

    public List<Integer> getLimit() {
        return limit;
    }
}
