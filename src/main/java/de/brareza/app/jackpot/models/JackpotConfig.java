/*
 * Gson model for the whole downloaded configuration. The JSON array under "jackpot_config" is read
 * into a list of Config entries. Two lookups pick the first entry for Lotto and for EuroJackpot by
 * its game name.
 */
package de.brareza.app.jackpot.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class JackpotConfig {

    @Expose
    @SerializedName("jackpot_config")
    private List<Config> jackpotConfig = new ArrayList<>();

    public void setJackpotConfig(List<Config> jackpotConfig) {
        this.jackpotConfig = jackpotConfig;
    }

    /**
     * Scans in list order and returns the first entry whose game equals "LOTTO" ignoring case, so
     * a later duplicate is never seen. A null game never matches. Returns null for a null or empty
     * list, or when nothing matches.
     */
    public Config getConfigForLotto() {
        if (jackpotConfig != null && !jackpotConfig.isEmpty()) {
            for (final Config config : jackpotConfig) {
                if ("LOTTO".equalsIgnoreCase(config.getGame())) {
                    return config;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as the Lotto lookup but for "EJP". Returns null when there is no match.
     */
    public Config getConfigForEjp() {
        if (jackpotConfig != null && !jackpotConfig.isEmpty()) {
            for (final Config config : jackpotConfig) {
                if ("EJP".equalsIgnoreCase(config.getGame())) {
                    return config;
                }
            }
        }

        return null;
    }

}
