/*
 * Covers the Glücksspirale form. The setup serves a price model for the main game and two optional
 * games plus the next draw. Each test opens the form by its app URI and waits for the calculator,
 * and prices come from running the form's own calculator on its own model. The wheels helper reads
 * the ticket number digit by digit from seven text views, so the random number and one set through
 * the change dialog can each be compared as one string.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static de.brareza.app.fragments.GameFormTestSupport.field;
import static de.brareza.app.fragments.GameFormTestSupport.prices;
import static de.brareza.app.fragments.GameFormTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.brareza.app.R;
import de.brareza.app.models.games.prices.GluecksSpiralePriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.price.GluecksSpiraleCalculator;
import de.brareza.app.utilities.price.GluecksSpiraleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Issue 8: the Glücksspirale form opened by its app URI, its ticket number on the number wheels,
 * the options, and the price rules on the server's price model.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucksspiraleFragmentTest {
    private final GameFormTestSupport support = new GameFormTestSupport();

    @Before
    public void startServer() throws Exception {
        // Each section prices key "1" per interval: 5.0 for the main game, and 2.5 and 1.25 for
        // the two add-on games, so a week with both add-ons costs 8.75.
        support.answers.put(PRICE + "gluecksspirale", "{" + String.join(", ", prices("GLS", 5.0, "1"),
                prices("SPIEL_77_SA", 2.5, "1"), prices("SUPER_6_SA", 1.25, "1")) + "}");
        // This path spells the product in lower case; the dispatcher matches paths exactly, so
        // case matters.
        support.answers.put(DRAWINFO + "gls/nextdraw", "<draw-info><product>GLS</product><draw-id>4</draw-id>"
                + "<day>Saturday</day><date>2030-01-12T19:25:00Z</date><cutofftime>2030-01-12T18:00:00Z</cutofftime></draw-info>");
        support.start();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    public void wheelsShowTheRandomTicketNumberThatTheDialogChanges() {
        GlucksspiraleFragment form = open(null);
        View root = form.getView();
        assertTrue(wheels(root).matches("\\d{7}"));
        assertEquals("Sa, 12.01.2030 | 18:00 Uhr", GameFormTestSupport.loadedText(root, R.id.cutOffTimeValue));

        root.findViewById(R.id.btn_change_number).performClick();
        // The change button shows a dialog with one edit text per digit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.edittext4, R.id.edittext5,
                R.id.edittext6, R.id.edittext7};
        // The digit fields get 9, 8, ... 3 in order; the editor action on the first field confirms
        // the dialog, and the wheels must then read 9876543.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(String.valueOf(9 - i));
        }
        ((EditText) dialog.findViewById(ids[0])).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("9876543", wheels(root));
    }

    @Test
    public void optionsAndDurationArePriced() {
        GlucksspiraleFragment form = open(null);
        View root = form.getView();
        // With no options and interval 1, the price is the main game alone, 5.0.
        assertEquals(5.0, price(form), 0.001);

        root.findViewById(R.id.spiel77CheckBox).performClick();
        root.findViewById(R.id.weekTermCheck3).performClick();
        // Spiel 77 added over three weeks: (5.0 + 2.5) * 3 = 22.5.
        assertEquals((5.0 + 2.5) * 3, price(form), 0.001);

        // The duration check switches the model to a standing ticket and the duration label to its
        // interval text.
        root.findViewById(R.id.ticketDurationCheck).performClick();
        assertTrue(((GluecksSpiraleModel) field(form, "model")).isDauerschein());
        assertEquals(form.getString(R.string.weeks_duration_interval), text(root, R.id.week_duration));
    }

    @Test
    public void aLuckyTicketPlayedAgainIsShownOnTheWheels() {
        Intent ticket = new Intent();
        ticket.putExtra("GAME_NAME", "GLUCKSSPIRALE");
        // The seven digits arrive as a list of integers and leading zeros must survive, so the
        // wheels read 0012345; the super6 flag adds 1.25 to the 5.0 price.
        ticket.putExtra("numbersKey", new ArrayList<>(Arrays.asList(0, 0, 1, 2, 3, 4, 5)));
        ticket.putExtra("super6", true);
        GlucksspiraleFragment form = open(ticket);

        assertEquals("0012345", wheels(form.getView()));
        assertEquals(5.0 + 1.25, price(form), 0.001);
    }

    @Test
    public void priceRulesOfTheServersPriceModel() {
        GluecksSpiraleCalculator calculator = new GluecksSpiraleCalculator(GluecksSpiralePriceModel.fromCursor(
                GameFormTestSupport.query(32), LottoStorage.SimpleRESTRequestType.PRICE_MODEL_GLUECKSPIRALE));
        GluecksSpiraleModel model = new GluecksSpiraleModel();
        model.setInterval(4);
        model.addGame(GluecksSpiraleModel.Games.SUPER_6);
        model.addGame(GluecksSpiraleModel.Games.SPIEL_77);
        // SPIEL_77 is added twice yet priced once: (5.0 + 1.25 + 2.5) * 4 = 35.0.
        model.addGame(GluecksSpiraleModel.Games.SPIEL_77);
        assertEquals((5.0 + 1.25 + 2.5) * 4, calculator.calculate(model), 0.001);

        // One removal drops the game entirely, leaving (5.0 + 1.25) * 4 = 25.0.
        model.removeGame(GluecksSpiraleModel.Games.SPIEL_77);
        assertEquals((5.0 + 1.25) * 4, calculator.calculate(model), 0.001);
        // Interval 0 must give a price of exactly 0.0.
        model.setInterval(0);
        assertEquals(0.0, calculator.calculate(model), 0.0);
    }

    private GlucksspiraleFragment open(Intent extras) {
        GlucksspiraleFragment form = GameFormTestSupport.form(
                GameFormTestSupport.open(Lotto24Screen.GLUCKSSPIRALE, extras), GlucksspiraleFragment.class);
        GameFormTestSupport.waitForCalculator(form);
        return form;
    }

    private static double price(GlucksspiraleFragment form) {
        // Runs the form's own calculator on its own model, both read by reflection.
        return ((GluecksSpiraleCalculator) field(form, "calculator")).calculate((GluecksSpiraleModel) field(form, "model"));
    }

    private static String wheels(View root) {
        // Reads the seven digit views inside the not_editable_numbers view and joins their texts
        // in order.
        View wheels = root.findViewById(R.id.not_editable_numbers);
        StringBuilder number = new StringBuilder();
        for (int id : new int[]{R.id.ticketTV1, R.id.ticketTV2, R.id.ticketTV3, R.id.ticketTV4, R.id.ticketTV5,
                R.id.ticketTV6, R.id.ticketTV7}) {
            number.append(text(wheels, id));
        }
        return number.toString();
    }
}
