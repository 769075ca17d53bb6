/*
 * Tests the Vollsystem and Teilsystem forms and their price calculators against a local server.
 * Setup serves system price tables built by systemPrices plus the current draws. The Voll test
 * chooses a system and checks the form's model and price. It then fills the board in the editor
 * and checks the board comes back to the form. The Teil test checks that a wrapper's chooser
 * writes its own model slot. The last test prices models directly, using calculators built from
 * stored price models.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static de.brareza.app.fragments.GameFormTestSupport.field;
import static de.brareza.app.fragments.GameFormTestSupport.prices;
import static de.brareza.app.fragments.GameFormTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import de.brareza.app.R;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.models.games.prices.LottoTeilSystemPriceModel;
import de.brareza.app.models.games.prices.LottoVollSystemPriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.utilities.price.LottoTeilSystemCalculator;
import de.brareza.app.utilities.price.LottoTeilSystemModel;
import de.brareza.app.utilities.price.LottoVollSystemCalculator;
import de.brareza.app.utilities.price.LottoVollSystemModel;
import de.brareza.app.views.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 6, system tickets: a system chosen in the phone's chooser, its board filled in the board
 * editor, the price from the system in the button label, and the system price rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemGameWrapperFragmentTest {
    private final GameFormTestSupport support = new GameFormTestSupport();

    @Before
    public void startServer() throws Exception {
        // The system keys, such as "008" here and "10/30" below, become price keys in
        // systemPrices.
        support.answers.put(PRICE + "lottovollsystem", systemPrices("007", "008", "009", "010"));
        support.answers.put(PRICE + "lottovewsystem", systemPrices("10/30", "11/66", "12/22", "12/132"));
        support.answers.put(DRAWINFO + "lotto/currentdraws", GameFormTestSupport.LOTTO_CURRENT_DRAWS);
        support.start();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vollsystemBoardIsFilledForTheChosenSystemAndPriced() {
        LottoSubactivity activity = GameFormTestSupport.open(Lotto24Screen.LOTTOVOLLSYSTEM, null);
        LottoVollsystemFragment form = GameFormTestSupport.form(activity, LottoVollsystemFragment.class);
        GameFormTestSupport.waitForCalculator(form);
        View root = form.getView();

        root.findViewById(R.id.board1).performClick();
        // Clicking a board before a system is chosen shows this message and starts no editor.
        assertEquals(form.getString(R.string.please_select_system_first), latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        View wrapper = root.findViewById(R.id.board_wrapper_1);
        Button choose = (Button) wrapper.findViewById(R.id.system_choose_button);
        choose.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup systems = (ViewGroup) chooser.findViewById(R.id.system_chooser_dialog);
        assertEquals(View.GONE, systems.findViewById(R.id.no_system).getVisibility());
        // Child 2 is the button labelled "System 008", as the next assertion checks.
        ToggleButton system008 = (ToggleButton) systems.getChildAt(2);
        assertEquals("System 008", system008.getText().toString());
        system008.performClick();

        assertFalse(chooser.isShowing());
        assertEquals("System 008", choose.getText().toString());
        assertEquals("8", text(wrapper, R.id.numbers));
        // System 008 has 8 numbers and 28 fields, since choosing 6 of 8 gives 28 combinations.
        assertEquals("28", text(wrapper, R.id.fields));
        LottoVollSystemModel model = (LottoVollSystemModel) field(form, "model");
        assertEquals(LottoVollSystemModel.VollSystem.SYSTEM_008, model.getSystemOne());
        // The Wednesday price is key × 1.0, so "008" costs 8.0, plus the 0.5 duration fee, giving
        // 8.5.
        assertEquals(8 * 1.0 + 0.5, ((LottoVollSystemCalculator) field(form, "calculator")).calculate(model), 0.001);

        root.findViewById(R.id.board1).performClick();
        Intent[] started = new Intent[1];
        Lotto6of49BoardActivity editor = GameFormTestSupport.startRequested(activity, Lotto6of49BoardActivity.class, started);
        // The editor is asked for exactly 8 numbers, the number count of the chosen system.
        assertEquals(8, started[0].getIntExtra("NUMBERS_TO_SELECT", 0));
        editor.findViewById(R.id.lotto_random_button).performClick();
        BoardView edited = (BoardView) editor.findViewById(R.id.board1);
        assertEquals(8, edited.getSelectedNumbersSet().size());
        // The random button fills the 8 required numbers, not the usual 6.
        assertEquals("8", text(editor.findViewById(android.R.id.content), R.id.current_selected));
        GameFormTestSupport.draw(editor);
        editor.onBackPressed();
        GameFormTestSupport.returnResult(editor, activity, started[0]);
        GameFormTestSupport.draw(activity);

        // The board returned to the form holds the same numbers as the editor's board.
        assertEquals(edited.getSelectedNumbersSet(), ((BoardView) root.findViewById(R.id.board1)).getSelectedNumbersSet());
    }

    @Test
    public void teilsystemLabelIsMappedToItsSystem() {
        LottoTeilsystemFragment form = GameFormTestSupport.form(
                GameFormTestSupport.open(Lotto24Screen.LOTTOTEILSYSTEM, null), LottoTeilsystemFragment.class);
        GameFormTestSupport.waitForCalculator(form);
        View wrapper = form.getView().findViewById(R.id.board_wrapper_2);

        wrapper.findViewById(R.id.system_choose_button).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.system_chooser_dialog)).getChildAt(4).performClick();

        assertEquals("132", text(wrapper, R.id.fields));
        LottoTeilSystemModel model = (LottoTeilSystemModel) field(form, "model");
        assertEquals(LottoTeilSystemModel.TeilSystem.TEIL_12_132, model.getSystemTwo());
        // The choice lands in the model's second slot, matching the second wrapper; the first slot
        // stays NONE.
        assertEquals(LottoTeilSystemModel.TeilSystem.NONE, model.getSystemOne());
    }

    @Test
    public void systemPriceRulesOfTheServersPriceModels() {
        LottoVollSystemCalculator voll = new LottoVollSystemCalculator(LottoVollSystemPriceModel.fromCursor(
                GameFormTestSupport.query(29), LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_VOLL_SYSTEM));
        LottoVollSystemModel vollModel = new LottoVollSystemModel();
        vollModel.setSystemOne(LottoVollSystemModel.VollSystem.SYSTEM_008);
        vollModel.setSystemTwo(LottoVollSystemModel.VollSystem.NONE);
        vollModel.setSystemThree(LottoVollSystemModel.VollSystem.SYSTEM_010);
        vollModel.setZiehung(LottoModel.Ziehung.SA);
        vollModel.setInterval(2);
        vollModel.addGame(LottoModel.Games.SUPER_6);
        // both systems, one duration fee, Super 6; all times the interval
        assertEquals(((8 + 10) * 1.1 + 0.5 + 1.25) * 2, voll.calculate(vollModel), 0.001);

        vollModel.setInterval(5);
        // Interval 5 prices at 0; so does a model whose slots are all NONE.
        assertEquals(0.0, voll.calculate(vollModel), 0.0);
        vollModel.setInterval(1);
        vollModel.setSystemOne(LottoVollSystemModel.VollSystem.NONE);
        vollModel.setSystemThree(LottoVollSystemModel.VollSystem.NONE);
        assertEquals(0.0, voll.calculate(vollModel), 0.0);

        LottoTeilSystemCalculator teil = new LottoTeilSystemCalculator(LottoTeilSystemPriceModel.fromCursor(
                GameFormTestSupport.query(30), LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_TAIL_SYSTEM));
        LottoTeilSystemModel teilModel = new LottoTeilSystemModel();
        teilModel.setSystemOne(LottoTeilSystemModel.TeilSystem.TEIL_11_66);
        teilModel.setSystemTwo(LottoTeilSystemModel.TeilSystem.NONE);
        teilModel.setSystemThree(LottoTeilSystemModel.TeilSystem.NONE);
        teilModel.setZiehung(LottoModel.Ziehung.MI_SA);
        teilModel.setInterval(1);
        teilModel.addGame(LottoModel.Games.GLUCKSPIRRALE);
        // Both draws: the "11/66" key is priced as 11 × 2.0 = 22.0, plus the 0.5 duration fee and
        // 5.0 GLS, giving 27.5.
        assertEquals(11 * 2.0 + 0.5 + 5.0, teil.calculate(teilModel), 0.001);
        teilModel.setZiehung(null);
        // A missing draw makes the Teilsystem price 0.
        assertEquals(0.0, teil.calculate(teilModel), 0.0);
    }

    /** The system price at key * 1.0 (Wednesday), 1.1 (Saturday) or 2.0 (both), times the interval. */
    private static String systemPrices(String... systems) {
        // Builds one JSON object: per-draw system prices, GLS once, then the duration fee, Super 6
        // and Spiel 77 for each draw under the key "1".
        StringBuilder json = new StringBuilder("{").append(String.join(", ", prices("LOTTO_SYSTEM_WE", 1.0, systems),
                prices("LOTTO_SYSTEM_SA", 1.1, systems), prices("LOTTO_SYSTEM_COMBINATION", 2.0, systems), prices("GLS", 5.0, "1")));
        for (String draw : new String[]{"WE", "SA", "COMBINATION"}) {
            json.append(", ").append(String.join(", ", prices("DURATION_FEES_" + draw, 0.5, "1"),
                    prices("SUPER_6_" + draw, 1.25, "1"), prices("SPIEL_77_" + draw, 2.5, "1")));
        }
        return json.append('}').toString();
    }

    private static String latestDialogMessage() {
        // The message is read from the latest dialog's decor view, where the R.id.message text
        // view sits.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
    }
}
