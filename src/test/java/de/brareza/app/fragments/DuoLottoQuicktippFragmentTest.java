/*
 * Tests the DuoLotto quick tip form, which prices a Lotto and a EuroJackpot ticket together with a
 * shared field count. Setup serves both price tables, both jackpots and the draw data before the
 * server starts. Each test waits until the form's private maps hold one calculator, and for the
 * first test also one jackpot, per game, read through reflection by field. The price helper sums
 * both calculators over their models, so every expected total is Lotto cost plus EuroJackpot cost.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static de.brareza.app.fragments.GameFormTestSupport.field;
import static de.brareza.app.fragments.GameFormTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.brareza.app.R;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.price.EuroJackpotCalculator;
import de.brareza.app.utilities.price.EuroJackpotModel;
import de.brareza.app.utilities.price.Lotto6of49Calculator;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.views.CheckableButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Issue 6, DuoLotto quick tip: the field count, the combined jackpot and both calculators.
 */
@RunWith(RobolectricTestRunner.class)
public class DuoLottoQuicktippFragmentTest {
    private final GameFormTestSupport support = new GameFormTestSupport();

    @Before
    public void startServer() throws Exception {
        support.answers.put(PRICE + "lottonormal", Lotto6of49FragmentTest.LOTTO_PRICES);
        support.answers.put(PRICE + "eurojackpot", EuroJackpotFragmentTest.EJP_PRICES);
        support.answers.put(DRAWINFO + "LOTTO/jackpot", "<Jackpot><isJackpot>true</isJackpot><GK1>26</GK1></Jackpot>");
        support.answers.put(DRAWINFO + "EJP/jackpot", "<Jackpot><isJackpot>true</isJackpot><GK1>61.5</GK1></Jackpot>");
        support.answers.put(DRAWINFO + "lotto/currentdraws", GameFormTestSupport.LOTTO_CURRENT_DRAWS);
        support.answers.put(DRAWINFO + "EJP/nextdraw", EuroJackpotFragmentTest.EJP_NEXT_DRAW);
        support.start();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    public void fieldCountStaysWithinOneToEightAndBothGamesArePricedForIt() {
        DuoLottoQuicktippFragment form = GameFormTestSupport.form(
                GameFormTestSupport.open(Lotto24Screen.DUOLOTTO, null), DuoLottoQuicktippFragment.class);
        // Both maps need an entry per game before the view's texts and prices can be checked.
        GameFormTestSupport.waitFor(() -> ((Map<?, ?>) field(form, "calculators")).size() == 2
                && ((Map<?, ?>) field(form, "jackpots")).size() == 2);
        View root = form.getView();
        assertEquals("4", text(root, R.id.txt_field_count));
        // The combined jackpot adds 26 and 61.5 to 87.5 and is shown cut down to "87 MIO €".
        assertEquals(form.getString(R.string.jackpot) + "87 MIO €", text(root, R.id.jackpot_duolotto));
        assertEquals("26 MIO €", text(root, R.id.string_lotto_jackpot));
        assertEquals("61 MIO €", text(root, R.id.string_ejp_jackpot));

        // Five clicks from the starting 4 would reach 9, but the count stops at 8, so 8 fields
        // cost 8 × 1.2 + 8 × 2.0 = 25.6.
        for (int i = 0; i < 5; i++) {
            root.findViewById(R.id.button_plus).performClick();
        }
        assertEquals("8", text(root, R.id.txt_field_count));
        assertEquals(8 * 1.2 + 8 * 2.0, price(form), 0.001);

        // Eight clicks from 8 would reach 0, but the count stops at 1.
        for (int i = 0; i < 8; i++) {
            root.findViewById(R.id.button_minus).performClick();
        }
        assertEquals("1", text(root, R.id.txt_field_count));
        root.findViewById(R.id.game77).performClick();
        // Spiel 77 adds 2.5 to the Lotto side only: 1.2 + 2.5 + 2.0 = 5.7.
        assertEquals(1.2 + 2.5 + 2.0, price(form), 0.001);
    }

    @Test
    public void afterASentTicketSpiel77IsUncheckedAndNoLongerPriced() {
        LottoSubactivity activity = GameFormTestSupport.open(Lotto24Screen.DUOLOTTO, null);
        DuoLottoQuicktippFragment form = GameFormTestSupport.form(activity, DuoLottoQuicktippFragment.class);
        GameFormTestSupport.waitFor(() -> ((Map<?, ?>) field(form, "calculators")).size() == 2);
        View root = form.getView();
        root.findViewById(R.id.game77).performClick();
        root.findViewById(R.id.drawingCheck2).performClick();
        assertEquals(4 * 1.2 + 2.5 + 4 * 2.0, price(form), 0.001);

        // A bare view with the send button's id is enough to make the form's onClick take its send
        // branch.
        View send = new View(activity);
        send.setId(R.id.btnSendTicket);
        form.onClick(send);
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Passing RESULT_OK back to the activity stands for a ticket that was sent.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        GameFormTestSupport.idle();

        assertFalse(((CheckableButton) root.findViewById(R.id.game77)).isChecked());
        // With Spiel 77 unchecked, only the 4 fields per game are priced: 4 × 1.2 + 4 × 2.0 =
        // 12.8.
        assertEquals(4 * 1.2 + 4 * 2.0, price(form), 0.001);
    }

    /**
     * Each calculator and model is looked up by its game key, so a missing entry in either map
     * makes this throw.
     */
    private static double price(DuoLottoQuicktippFragment form) {
        Map<?, ?> calculators = (Map<?, ?>) field(form, "calculators");
        Map<?, ?> models = (Map<?, ?>) field(form, "models");
        return ((Lotto6of49Calculator) calculators.get(DuoLottoQuicktippFragment.Game.Lotto))
                .calculate((LottoModel) models.get(DuoLottoQuicktippFragment.Game.Lotto))
                + ((EuroJackpotCalculator) calculators.get(DuoLottoQuicktippFragment.Game.Eurojackpot))
                .calculate((EuroJackpotModel) models.get(DuoLottoQuicktippFragment.Game.Eurojackpot));
    }
}
