/*
 * Computes a EuroJackpot ticket price from a EuroJackpotModel by looking up a nested price table
 * in EuroJackpotPriceModel, keyed first by ticket count and then by interval, both as decimal
 * strings. calculate runs checkItems first and returns 0 when it fails; otherwise it adds the
 * Friday table entry and passes the sum through Utils.getFormattedValue. setPrices replaces the
 * table used by later calls.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.prices.EuroJackpotPriceModel;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;

public class EuroJackpotCalculator implements Calculator {

    /** Minimum Number of Filled Tickets */
    private static final int MIN_FILLED_TICKETS = 1;

    /** Maximum number of filled Tickets */
    private static final int MAX_FILLED_TICKETS = 8;

    /** Minimum interval */
    private static final int MIN_INTERVAL = 1;

    /** Maximum interval */
    private static final int MAX_INTERVAL = 4;

    private EuroJackpotPriceModel prices;

    public EuroJackpotCalculator(EuroJackpotPriceModel prices) {
        this.prices = prices;
    }

    /**
     * Example: 3 tickets, interval 2 and FREITAG pass checkItems, so the keys "3" and "2" select
     * prices.getEjpFr().get("3").get("2"), which is added to 0 and returned through
     * Utils.getFormattedValue.
     */
    public double calculate(EuroJackpotModel model) {

        double price = 0;

        EuroJackpotModel selectedForCalc = model;
        String fullyFilledTickets = Integer.toString(selectedForCalc
            .getNumberOfTickets());
        String interval =
            Integer.toString(selectedForCalc.getInterval());
        EuroJackpotModel.Ziehung ziehung = selectedForCalc.getZiehung();

        // The check must come before the switch: a null ziehung would make the switch throw a
        // NullPointerException. The check also limits lookups to tickets 1..8 and interval 1..4. A
        // failed check returns the unformatted 0.
        if(!checkItems(selectedForCalc, fullyFilledTickets, interval, ziehung)){
            return price;
        } else {
            switch(ziehung){
                case FREITAG:
                    // The table must hold an entry for every valid ticket/interval pair. A missing
                    // key makes get run on null, or makes unboxing into price throw a
                    // NullPointerException.
                    Double fridayPrice =
                        prices.getEjpFr().get(fullyFilledTickets).get(interval);
                    L.d("FREITAG price: " + fridayPrice);
                    price = price + fridayPrice;
                    break;
            }
        }

        L.d("Calculated EuroJackpot Price: " + Utils
            .getFormattedValue(price));
        return Utils.getFormattedValue(price);
    }

    public EuroJackpotPriceModel getPrices() {
        return prices;
    }

    public void setPrices(EuroJackpotPriceModel prices) {
        this.prices = prices;
    }

    /**
     * Only the int fields decide the ranges, both bounds inclusive; the first failing rule is
     * logged and the rest are skipped.
     */
    private boolean checkItems(EuroJackpotModel model,
                               String fullyFilledTickets, String interval,
                               EuroJackpotModel.Ziehung ziehung) {

        boolean isOkay = false;

        if(fullyFilledTickets == null || interval == null){
            L.d("Null Tickets / Interval");
        }else if(model.getNumberOfTickets() >= MIN_FILLED_TICKETS &&
            model.getNumberOfTickets() <= MAX_FILLED_TICKETS){
            if(model.getInterval() >= MIN_INTERVAL &&
                model.getInterval() <= MAX_INTERVAL){
                if(ziehung == null){
                    L.d("null ziehung.");
                }else{
                    isOkay = true;
                }
            }else{
                L.d("Invalid Interval range.");
            }
        }else {
            L.d("Invalid Number of Tickets range.");
        }
        return isOkay;
    }
}
