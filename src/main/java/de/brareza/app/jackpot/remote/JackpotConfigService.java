/*
 * Retrofit interface with a blocking GET for the jackpot configuration JSON, relative to the
 * endpoint.
 */
package de.brareza.app.jackpot.remote;

import de.brareza.app.jackpot.models.JackpotConfig;

import retrofit.http.GET;

public interface JackpotConfigService {

    @GET("/jackpot_config.json")
    JackpotConfig getJackpotConfig();
}
