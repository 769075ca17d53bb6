/*
 * Prices a ticket made of up to three VollSystem choices held in a LottoVollSystemModel. calculate
 * reads the three slots, and checkItems rejects a selection with 0.0 when no slot is set, the
 * interval is outside 1..4 or the draw is missing. For a valid selection the draw picks the table
 * group. handleSystems adds one entry per non-NONE slot, handleDurationFees adds the fee, and the
 * Super 6, Spiel 77 and GLUCKSPIRRALE surcharges follow. The unformatted sum is returned.
 */
package de.brareza.app.utilities.price;

import de.brareza.app.models.games.prices.LottoVollSystemPriceModel;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LottoVollSystemCalculator {
    private static final String OTHER_GAMES_TICKETS = "1";
    private static final int MAX_INTERVAL = 4;
    private static final int MIN_INTERVAL = 1;
    private LottoVollSystemPriceModel prices;

    public LottoVollSystemCalculator(LottoVollSystemPriceModel prices) {
        this.prices = prices;
    }

    /**
     * Sums the prices of all selected systems, the duration fees and the selected other games.
     */
    public double calculate(final LottoModel selectedItems) {

        Double price = 0.0;

        final String interval = Integer.toString(selectedItems.getInterval());

        final LottoModel.Ziehung ziehung = selectedItems.getZiehung();

        // These casts need a LottoVollSystemModel and run before any check, so a plain LottoModel
        // throws ClassCastException here.
        final LottoVollSystemModel.VollSystem[] systems = new LottoVollSystemModel.VollSystem[]{((LottoVollSystemModel)
                selectedItems).getSystemOne(), ((LottoVollSystemModel) selectedItems).getSystemTwo(), ((LottoVollSystemModel) selectedItems).getSystemThree()};

        final ArrayList<LottoModel.Games> games = selectedItems.getGames();

        if (!checkItems(selectedItems, interval, ziehung)) return price;


        // Example: SYSTEM_007 in slot one and SYSTEM_009 in slot three, interval 1, draw MI give
        // lottoSystemWe["007"]["1"] + lottoSystemWe["009"]["1"] + durationFeesWe["1"]["1"].
        switch (ziehung) {
            case MI_SA:
                price += handleSystems(systems, prices.getLottoSystemCombination(), interval);
                price += handleDurationFees(prices.getDurationFeesCombination(), interval);
                if (games.contains(LottoModel.Games.SUPER_6)) {
                    price += prices.getSuperSixCombination().get(OTHER_GAMES_TICKETS).get(interval);
                }
                if (games.contains(LottoModel.Games.SPIEL_77)) {
                    price += prices.getSpielSiebenSiebenCombination().get(OTHER_GAMES_TICKETS).get(interval);
                }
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
                break;
        }

        // Applies to every draw, so it sits after the switch.
        if (games.contains(LottoModel.Games.GLUCKSPIRRALE)) {
            price += prices.getGls().get(OTHER_GAMES_TICKETS).get(interval);
        }

        return price;
    }

    public LottoVollSystemPriceModel getPrices() {
        return prices;
    }

    public void setPrices(final LottoVollSystemPriceModel prices) {
        this.prices = prices;
    }

    private boolean checkItems(final LottoModel selectedItems, final String interval, LottoModel.Ziehung ziehung) {
        boolean valid = true;
        // All three slots at NONE means nothing to price, so the result is 0.0 and no log line is
        // written.
        if ((((LottoVollSystemModel) selectedItems).getSystemOne() == LottoVollSystemModel.VollSystem.NONE && ((LottoVollSystemModel) selectedItems).getSystemTwo() == LottoVollSystemModel.VollSystem.NONE && ((LottoVollSystemModel) selectedItems).getSystemThree() == LottoVollSystemModel.VollSystem.NONE)) {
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

    private Double handleDurationFees(Map<String, HashMap<String, Double>> map, String interval) {
        return map.get(OTHER_GAMES_TICKETS).get(interval);
    }

    /**
     * Sums over all three slots, so a system chosen twice is priced twice, and a null slot throws
     * NullPointerException at the switch.
     */
    private Double handleSystems(LottoVollSystemModel.VollSystem[] systems, Map<String, HashMap<String, Double>> map, String interval) {
        Double d = 0.0;
        for (LottoVollSystemModel.VollSystem s : systems) {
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
