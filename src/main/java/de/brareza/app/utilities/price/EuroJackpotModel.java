/*
 * Mutable inputs that EuroJackpotCalculator reads: ticket count, interval and draw day. Unset
 * fields stay 0, 0 and null, which the calculator rejects.
 */
package de.brareza.app.utilities.price;

public class EuroJackpotModel implements GameModel {

    private int interval;
    private int numberOfTickets;
    private Ziehung ziehung;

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

    /**
     * FREITAG is the only constant, and it is the only case the calculator's switch prices.
     */
    public static enum Ziehung{FREITAG}

}
