/*
 * Prices a ticket made of up to three TeilSystem choices held in a LottoTeilSystemModel. calculate
 * gathers the three slots, and checkItems rejects the selection with 0.0 when it is not valid.
 * Otherwise the chosen draw selects one system table, one duration-fee table and the Super 6 and
 * Spiel 77 tables. handleSystems sums the entries of all non-NONE slots, and handleDurationFees
 * reads the single fee entry. GLUCKSPIRRALE is added after the switch from one table shared by all
 * draws.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.prices.LottoTeilSystemPriceModel;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LottoTeilSystemCalculator {
    private static final String OTHER_GAMES_TICKETS = "1";
    private static final int MAX_INTERVAL = 4;
    private static final int MIN_INTERVAL = 1;
    private LottoTeilSystemPriceModel prices;

    public LottoTeilSystemCalculator(LottoTeilSystemPriceModel prices) {
        this.prices = prices;
    }

    /**
     * Sums the prices of all selected systems, the duration fees and the selected other games.
     */
    public double calculate(final LottoModel selectedItems) {

        Double price = 0.0;

        final String interval = Integer.toString(selectedItems.getInterval());

        final LottoModel.Ziehung ziehung = selectedItems.getZiehung();

        // The argument must be a LottoTeilSystemModel. These casts run before validation, so any
        // other LottoModel throws ClassCastException here.
        final LottoTeilSystemModel.TeilSystem[] systems = new LottoTeilSystemModel.TeilSystem[]{((LottoTeilSystemModel)
                selectedItems).getSystemOne(), ((LottoTeilSystemModel) selectedItems).getSystemTwo(), ((LottoTeilSystemModel) selectedItems).getSystemThree()};

        final ArrayList<LottoModel.Games> games = selectedItems.getGames();

        // Unlike the 6 of 49 calculator, no ticket count is checked; only the interval and the
        // draw select table entries.
        if (!checkItems(selectedItems, interval, ziehung)) {
            L.e("return");
            return price;
        }

        // Example: slots TEIL_10_30, NONE and TEIL_12_22 with interval 3 on SA give
        // lottoSystemSa["10/30"]["3"] + lottoSystemSa["12/22"]["3"] + durationFeesSa["1"]["3"],
        // plus any selected extra games.
        switch (ziehung) {
            case MI_SA:
                price += handleSystems(systems, prices.getLottoSystemCombination(), interval);
                // The duration fee is added once per ticket, however many slots are filled.
                price += handleDurationFees(prices.getDurationFeesCombination(), interval);
                if (games.contains(LottoModel.Games.SUPER_6)) {
                    price += prices.getSuperSixCombination().get(OTHER_GAMES_TICKETS).get(interval);
                }
                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    price += prices.getSpielSiebenSiebenCombination().get(OTHER_GAMES_TICKETS).get(interval);
                }
                L.e("return" + price);
                break;
            case MI:
                price += handleSystems(systems, prices.getLottoSystemWe(), interval);
                price += handleDurationFees(prices.getDurationFeesWe(), interval);
                if (games.contains(LottoModel.Games.SUPER_6)) {
                    price += prices.getSuperSixWe().get(OTHER_GAMES_TICKETS).get(interval);
                }
                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    price += prices.getSpielSiebenSiebenWe().get(OTHER_GAMES_TICKETS).get(interval);
                }
                L.e("return" + price);
                break;
            case SA:
                price += handleSystems(systems, prices.getLottoSystemSa(), interval);
                price += handleDurationFees(prices.getDurationFeesSa(), interval);
                if (games.contains(LottoModel.Games.SUPER_6)) {
                    price += prices.getSuperSixSa().get(OTHER_GAMES_TICKETS).get(interval);
                }
                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    price += prices.getSpielSiebenSiebenSa().get(OTHER_GAMES_TICKETS).get(interval);
                }
                L.e("return" + price);
                break;
        }

        if (games.contains(LottoModel.Games.GLUCKSPIRRALE)) {
            price += prices.getGls().get(OTHER_GAMES_TICKETS).get(interval);
        }

        return price;
    }

    public LottoTeilSystemPriceModel getPrices() {
        return prices;
    }

    public void setPrices(final LottoTeilSystemPriceModel prices) {
        this.prices = prices;
    }

    private boolean checkItems(final LottoModel selectedItems, final String
            interval, LottoModel.Ziehung ziehung) {
        boolean valid = true;
        // A selection with all three slots at NONE is rejected without a log line. A new model
        // fails here, because its slots start at NONE.
        if ((((LottoTeilSystemModel) selectedItems).getSystemOne() == LottoTeilSystemModel.TeilSystem.NONE && ((LottoTeilSystemModel) selectedItems).getSystemTwo() == LottoTeilSystemModel.TeilSystem.NONE && ((LottoTeilSystemModel) selectedItems).getSystemThree() == LottoTeilSystemModel.TeilSystem.NONE)) {
            valid = false;
        } else if (selectedItems.getInterval() < MIN_INTERVAL || selectedItems.getInterval() > MAX_INTERVAL) {
            L.d("Invalid Interval range: " + selectedItems.getInterval());
            valid = false;
        } else if (ziehung == null) {
            L.d("null ziehung.");
            valid = false;
        }
        return valid;
    }

    /**
     * Fee tables use the same single outer key "1" as the extra-game tables.
     */
    private Double handleDurationFees(Map<String, HashMap<String, Double>> map, String interval) {
        return map.get(OTHER_GAMES_TICKETS).get(interval);
    }

    private Double handleSystems(LottoTeilSystemModel.TeilSystem[] systems, Map<String, HashMap<String, Double>> map, String interval) {
        Double d = 0.0;
        for (LottoTeilSystemModel.TeilSystem s : systems) {
            // A NONE slot adds nothing, and a null slot makes this switch throw
            // NullPointerException. The same system in two slots is priced twice.
            switch (s) {
                case NONE:
                    break;
                default:
                    d += map.get(s.getKey()).get(interval);
                    break;
            }
        }
        return d;
    }
}
