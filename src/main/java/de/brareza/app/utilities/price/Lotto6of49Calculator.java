/*
 * Computes the price of a Lotto 6 aus 49 ticket from a LottoModel selection and the tables in a
 * Lotto6of49PriceModel. calculate turns the ticket count and interval into string keys, and
 * checkItems rejects an incomplete or out-of-range selection with a 0.0 result. For a valid
 * selection it picks one table group by the chosen draw and adds the main price plus any Super 6
 * and Spiel 77 surcharges. GLUCKSPIRRALE is added afterwards from one table that does not depend
 * on the draw. The price model can be replaced through setPrices, and each call reads whichever
 * model is set at that moment.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.prices.Lotto6of49PriceModel;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;
import java.util.HashMap;

public class Lotto6of49Calculator implements Calculator {
    /**
     * Outer key for every table except the main lotto tables, which are keyed by the ticket count
     * instead.
     */
    private static final String OTHER_GAMES_TICKETS = "1";
    /**
     * Ticket counts 1..12 and intervals 1..4, both inclusive, pass checkItems, so the tables need
     * entries for every key in these ranges.
     */
    private static final int MAX_FILLED_TICKETS = 12;
    private static final int MIN_FILLED_TICKETS = 1;
    private static final int MAX_INTERVAL = 4;
    private static final int MIN_INTERVAL = 1;
    private Lotto6of49PriceModel prices;

    public Lotto6of49Calculator(Lotto6of49PriceModel prices) {
        this.prices = prices;
    }

    /**
     * Lotto prices are looked up by the number of tickets, the prices of the other games
     * by the key "1"; both then by the interval.
     */
    public double calculate(final LottoModel selectedItems) {

        Double price = 0.0;

        // Keys are plain decimal strings, so 3 tickets become "3" and interval 2 becomes "2"; they
        // must match the map keys exactly.
        final String fullyFilledTickets = Integer.toString(selectedItems.getNumberOfTickets());

        final String interval = Integer.toString(selectedItems.getInterval());

        final LottoModel.Ziehung ziehung = selectedItems.getZiehung();

        final ArrayList<LottoModel.Games> games = selectedItems.getGames();

        // An invalid selection returns 0.0 rather than throwing, and no table is read.
        if (!checkItems(selectedItems, fullyFilledTickets, interval, ziehung)) return price;

        // Each draw has its own table set: MI_SA reads the combination tables, MI the "we" tables
        // and SA the "sa" tables. For example, 3 tickets at interval 2 on MI_SA with SUPER_6 add
        // lotto6aus49combination["3"]["2"] and super6combination["1"]["2"].
        switch (ziehung) {
            case MI_SA:
                final Double miSaPrice = prices.getLotto6aus49combination().get(fullyFilledTickets).get(interval);
                L.d("MI_SA price: " + miSaPrice);
                price += miSaPrice;

                if (games.contains(LottoModel.Games.SUPER_6)) {
                    final Double priceSuper6Combination = prices.getSuper6combination().get(OTHER_GAMES_TICKETS).get
                            (interval);
                    L.d("Super6 Combination Price: " + priceSuper6Combination);
                    price += priceSuper6Combination;
                }

                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    final Double priceSpiel77Combination = prices.getSpiel77combination().get(OTHER_GAMES_TICKETS)
                            .get
                                    (interval);
                    L.d("Spiel77 Combination Price: " + priceSpiel77Combination);
                    price += priceSpiel77Combination;
                }
                break;
            case MI:
                final Double miPrice = prices.getLotto6aus49we().get(fullyFilledTickets)
                        .get(interval);
                L.d("MI price: " + miPrice);
                price += miPrice;

                if (games.contains(LottoModel.Games.SUPER_6)) {
                    final Double priceSuper6Mittowch = prices.getSuper6we().get
                            (OTHER_GAMES_TICKETS).get(interval);
                    L.d("Super6 Mittwoch Price: " + priceSuper6Mittowch);
                    price += priceSuper6Mittowch;
                }

                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    final Double priceSpiell77Mittowch = prices.getSpiel77we().get(OTHER_GAMES_TICKETS)
                            .get(interval);
                    L.d("Spiel77 Mittwoch Price: " + priceSpiell77Mittowch);
                    price += priceSpiell77Mittowch;
                }
                break;
            case SA:
                final Double saPrice = prices.getLotto6aus49sa().get(fullyFilledTickets)
                        .get(interval);
                L.d("SA Price: " + saPrice);
                price += saPrice;

                if (games.contains(LottoModel.Games.SUPER_6)) {
                    final Double priceSuper6Samstag = prices.getSuper6sa().get(OTHER_GAMES_TICKETS)
                            .get(interval);
                    L.d("Super6 Samstag Price: " + priceSuper6Samstag);
                    price += priceSuper6Samstag;
                }

                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    final Double priceSpiel77Samstag = prices.getSpiel77sa().get(OTHER_GAMES_TICKETS)
                            .get(interval);
                    L.d("Spiel77 Samstag Price: " + priceSpiel77Samstag);
                    price += priceSpiel77Samstag;
                }
                break;
        }

        // This sits outside the switch because every draw reads the same gls table.
        if (games.contains(LottoModel.Games.GLUCKSPIRRALE)) {
            final Double glsPrice = prices.getGls().get(OTHER_GAMES_TICKETS).get(interval);
            L.d("GluecksSpirale Price: " + glsPrice);
            price += glsPrice;
        }

        L.d("Calculated Lotto 6 of 49 Price: " + Utils.getFormattedValue(price));
        // Only this calculator passes its sum through Utils.getFormattedValue; the two system
        // calculators return the raw sum.
        return Utils.getFormattedValue(price);
    }

    public Lotto6of49PriceModel getPrices() {
        return prices;
    }

    public void setPrices(final Lotto6of49PriceModel prices) {
        this.prices = prices;
    }

    /**
     * The checks run in a fixed order: key strings present, ticket count in range, interval in
     * range, draw set. The first failure is logged and decides the result, and the range tests use
     * the int values rather than the string keys.
     */
    private boolean checkItems(final LottoModel selectedItems, final String fullyFilledTickets, final String
            interval, LottoModel.Ziehung ziehung) {
        boolean valid = false;
        if (!(fullyFilledTickets == null || interval == null)) {
            if (selectedItems.getNumberOfTickets() < MIN_FILLED_TICKETS || selectedItems.getNumberOfTickets() >
                    MAX_FILLED_TICKETS) {
                L.d("Invalid Number of Tickets range: " + selectedItems.getNumberOfTickets());
            } else if (selectedItems.getInterval() < MIN_INTERVAL || selectedItems.getInterval() > MAX_INTERVAL) {
                L.d("Invalid Interval range: " + selectedItems.getInterval());
            } else if (ziehung == null) {
                L.d("null ziehung.");
            } else {
                valid = true;
            }
        } else {
            L.d("Null Tickets / Interval");
        }
        return valid;
    }
}
