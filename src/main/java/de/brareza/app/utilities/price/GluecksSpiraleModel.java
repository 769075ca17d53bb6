/*
 * Mutable selection for a GluecksSpirale ticket: interval, ticket count, a dauerschein flag and a
 * list of add-on games. GluecksSpiraleCalculator checks that list with contains.
 */
package de.brareza.app.utilities.price;

import java.util.ArrayList;

public class GluecksSpiraleModel {

    /**
     * addGame and removeGame keep each Games value at most once. getGames returns this same list,
     * so changes made through it skip that check.
     */
    private ArrayList<Games> games = new ArrayList<>();
    private int interval;
    private int numberOfTickets;
    private boolean dauerschein;

    public void addGame(Games game) {
        if(!games.contains(game)){
            games.add(game);
        }
    }

    public ArrayList<Games> getGames() {
        return games;
    }

    public static enum Games {SPIEL_77, SUPER_6}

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

    public boolean isDauerschein() {
        return dauerschein;
    }

    public void setDauerschein(boolean dauerschein) {
        this.dauerschein = dauerschein;
    }

    /**
     * Removing a game that is not in the list does nothing.
     */
    public void removeGame(Games game) {
        if(games.contains(game)){
            games.remove(game);
        }
    }
}
