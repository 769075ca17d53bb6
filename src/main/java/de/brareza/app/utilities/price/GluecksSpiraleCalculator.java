/*
 * Computes a GluecksSpirale price from a GluecksSpiraleModel. The result is the base table entry
 * plus optional Super 6 and Spiel 77 entries, each looked up in GluecksSpiralePriceModel by a
 * ticket key and then by the interval as a decimal string. The ticket key is always "1", so the
 * model's ticket count and dauerschein flag do not change the result. An interval outside 1..4
 * yields 0.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.prices.GluecksSpiralePriceModel;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;

public class GluecksSpiraleCalculator{

    /** Minimum interval */
    private static final int MIN_INTERVAL = 1;

    /** Maximum interval */
    private static final int MAX_INTERVAL = 4;

    private static final String MAX_FILLED_TICKETS_KEY = "1";

    private GluecksSpiralePriceModel prices;

    public GluecksSpiraleCalculator(GluecksSpiralePriceModel prices) {
        this.prices = prices;
    }

    /**
     * Example: interval 2 with games [SUPER_6] gives gls["1"]["2"] plus superSix["1"]["2"]. Spiel
     * 77 is skipped because it is not in the list.
     */
    public double calculate(GluecksSpiraleModel model) {

        Double price = 0.0;
        String fullyFilledTickets = MAX_FILLED_TICKETS_KEY; // Always "1"
        String interval =
            Integer.toString(model.getInterval());
        ArrayList<GluecksSpiraleModel.Games> games = model.getGames();

        if(!checkItems(model, interval)){
            return price;
        } else {
            // Every table must have the "1" key and the interval key; a missing one makes get run
            // on null or unboxing throw a NullPointerException.
            Double glsPrice = prices.getGls().get(fullyFilledTickets)
                .get(interval);
            L.d("GLS Price: " + glsPrice);
            price = price + glsPrice;
            // The add-ons are checked independently, so selecting both adds three table entries.
            // addGame keeps each game at most once, so none is counted twice.
            if(games.contains(GluecksSpiraleModel.Games.SUPER_6)){
                Double priceSuperSix = prices.getSuperSix().get
                    (fullyFilledTickets).get(interval);
                L.d("Super6 Price: " + priceSuperSix);
                price = price + priceSuperSix;
            }
            if(games.contains(GluecksSpiraleModel.Games.SPIEL_77)){
                Double priceSpielSevenSeven =
                    prices.getSpielSiebenSieben().get(fullyFilledTickets)
                        .get(interval);
                L.d("Spiel77 Price: " + priceSpielSevenSeven);
                price = price + priceSpielSevenSeven;
            }
        }

        L.d("Calculated GluecksSpirale Price: " + Utils
            .getFormattedValue(price));
        return Utils.getFormattedValue(price);
    }

    public GluecksSpiralePriceModel getPrices() {
        return prices;
    }

    public void setPrices(GluecksSpiralePriceModel prices) {
        this.prices = prices;
    }

    private boolean checkItems(GluecksSpiraleModel model,
                               String interval) {

        boolean isOkay = false;

        if(interval == null){
            L.d("Null Interval");
        } else if(model.getInterval() >= MIN_INTERVAL &&
                model.getInterval() <= MAX_INTERVAL){
            isOkay = true;
        }else{
            L.d("Invalid Interval range: " + model.getInterval());
        }

        return isOkay;
    }
}
