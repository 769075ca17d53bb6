/*
 * Holds one pricing selection: the draw, the interval, the ticket count and a list of extra games,
 * which the calculators in this package read. New instances start at 0 and null, values the
 * calculators' checks reject, so these must be set before pricing.
 */
package de.brareza.app.utilities.price;

import java.util.ArrayList;

public class LottoModel implements GameModel {

    private ArrayList<Games> games = new ArrayList<>();

    private int interval;

    private int numberOfTickets;

    private Ziehung ziehung;

    public enum Ziehung {
        MI_SA,
        MI,
        SA
    }

    public enum Games {
        GLUCKSPIRRALE,
        SPIEL_77,
        SUPER_6
    }


    /**
     * Skips duplicates, so each game is in the list at most once and is priced once.
     */
    public void addGame(Games game) {
        if (!games.contains(game)) {
            games.add(game);
        }
    }

    /**
     * Returns the list itself, so changes made by a caller show up in the model.
     */
    public ArrayList<Games> getGames() {
        return games;
    }


    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getNumberOfTickets() {
        return numberOfTickets;
    }

    public void setNumberOfTickets(int numberOfTickets) {
        this.numberOfTickets = numberOfTickets;
    }


    public Ziehung getZiehung() {
        return ziehung;
    }

    public void setZiehung(Ziehung ziehung) {
        this.ziehung = ziehung;
    }

    public void removeGame(Games game) {
        if (games.contains(game)) {
            games.remove(game);
        }
    }
}
