/*
 * Gson model for one entry of the jackpot configuration. Its game string decides which jackpot it
 * belongs to: JackpotConfig matches "LOTTO" and "EJP" ignoring case. It also carries the Hunter
 * and Subscription settings for that game.
 */
package de.brareza.app.jackpot.models;

import com.google.gson.annotations.Expose;

public class Config {

    @Expose
    private String game;

    @Expose
    private Hunter hunter;

    @Expose
    private Subscription subscription;


    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public Hunter getHunter() {
        return hunter;
    }

    public void setHunter(Hunter hunter) {
        this.hunter = hunter;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

}
