/*
 * Base fragment for game ticket screens. onCreateView builds a shared wrapper: on tablets the
 * subclass layout fills a view stub, and on handsets it goes into a scroll view above a footer
 * price bar. It then calls the subclass's initViews and makes this fragment the click listener of
 * the price bar's send button. A ticket number is spread over seven text views (textViewIds). It
 * is edited through a dialog of seven matching edit texts, filled from a generated random row, and
 * saved to and restored from instance state as a list of integers. Four week-interval buttons
 * route through onClick to the subclass's handleIntervalChkForPrice. onResume schedules a one-time
 * tip dialog unless a shared-preferences flag says it was already shown, and all instances share
 * the static dialog field.
 */
package de.brareza.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.NextDraw;
import de.brareza.app.models.games.NextDrawInfo;
import de.brareza.app.models.games.NextDrawType;
import de.brareza.app.models.games.Product;
import de.brareza.app.utilities.PriceBarManager;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.views.BoardView;
import de.brareza.app.views.CheckableButton;
import de.brareza.app.views.CheckableGroup;
import de.brareza.app.views.HEditText;
import de.brareza.app.views.SwitchingScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.WheelView;

public abstract class GameWrapperFragment extends Lotto24Fragment implements View.OnClickListener {

    /**
     * Delay before showGlucksheinTip's posted runnable opens the tip dialog.
     */
    public static final int TIP_DELAY_MILLIS = 2000;
    /**
     * Delay after the number dialog is dismissed before the price bar is shown again.
     */
    public static final int SHOW_FOOTER_DELAY_MILLIS = 500;
    /**
     * Created on the first showToast call and reused after that.
     */
    protected Toast warningToast;
    protected TextView weekDurationLabel;
    /**
     * When false, showGlucksheinTip returns at once and no tip is scheduled.
     */
    protected boolean showOnboarding = true;
    /**
     * Edit text ids in the ticket_number_dialog layout; index i pairs with textViewIds[i], so both
     * arrays must keep the same length and order.
     */
    public final int[] editTextIds = {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.edittext4, R.id.edittext5,
            R.id.edittext6, R.id.edittext7};
    public final int[] textViewIds = {R.id.ticketTV1, R.id.ticketTV2, R.id.ticketTV3, R.id.ticketTV4,
            R.id.ticketTV5, R.id.ticketTV6, R.id.ticketTV7};
    /**
     * Stays empty unless the fragment arguments carry a non-null "voucher.extra".
     */
    public String voucherId = "";
    /**
     * Static, so one field serves every instance of every subclass; showGlucksheinTip checks it to
     * avoid opening a second tip while one is showing.
     */
    private static Dialog dialog;
    /**
     * Assigned in onCreateView; onResume dereferences it without a check, so it depends on
     * onCreateView having run.
     */
    private PriceBarManager priceBarManager;
    private OnGlobalLayoutListener layoutListener;
    /**
     * handler and runnable are set together in showGlucksheinTip so onDestroy can cancel a tip
     * that has not fired yet.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Subclass layout resource; on handsets a value of 0 skips inserting any content into the
     * scroll view.
     */
    private final int layoutResource;
    private final int titleId;

    public enum RandomTicket {
        LOTTO,
        EUROJACKPOT,
        LOTTO_TEIL_VOLL_SYSTEMS,
        GLUECKSSPIRALE
    }

    public enum Day {

        MONDAY("Monday"),
        TUESDAY("Tuesday"),
        WEDNESDAY("Wednesday"),
        THURSDAY("Thursday"),
        FRIDAY("Friday"),
        SATURDAY("Saturday"),
        SUNDAY("Sunday"),
        NONE("none");

        private String name;

        /**
         * Matches ignoring case on the stored display string, e.g. "saturday" gives SATURDAY; null
         * or unknown text gives NONE.
         */
        public static Day getForParameter(String param) {
            if (param != null) {
                for (Day day : Day.values()) {
                    if (param.equalsIgnoreCase(day.name)) {
                        return day;
                    }
                }
            }

            return NONE;
        }

        private Day(String name) {
            this.name = name;
        }
    }

    /**
     * Switches the week label between the interval text (tablet or handset variant) and the plain
     * weeks text; resetDurationAndWeekCheckable calls it directly to keep the label in step.
     */
    protected CheckableButton.OnCheckedChangeListener checkableBtnTicketDurationListener =
            new CheckableButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CheckableButton checkedView) {

                    if (checkedView.isChecked()) {
                        weekDurationLabel.setText(Utils.isTablet(getActivity())
                                ? getResources().getString(R.string.weeks_duration_interval_tablet)
                                : getResources().getString(R.string.weeks_duration_interval));

                    } else {
                        weekDurationLabel.setText(getResources().getString(R.string.weeks_duration));
                    }
                }
            };

    public GameWrapperFragment(int layoutResourceId, int titleId) {
        this.layoutResource = layoutResourceId;
        this.titleId = titleId;
    }

    /**
     * Sets the flag that showGlucksheinTip reads; commit writes it synchronously before returning.
     */
    private static void saveToPreferences(Context ctx) {
        SharedPreferences sharedPref;
        sharedPref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean("GLUCKSCHEIN_TIPP_SHOWN", true);
        editor.commit();
    }

    /**
     * Checks the buttons in order 1 to 4 and returns the number of the first checked one, or 0 if
     * none is checked; e.g. only weekTermCheck3 checked gives 3. Needs getView() to be non-null.
     */
    public int getDuration() {
        CheckableButton intervalOne = (CheckableButton) getView().findViewById(R.id.weekTermCheck1);
        CheckableButton intervalTwo = (CheckableButton) getView().findViewById(R.id.weekTermCheck2);
        CheckableButton intervalThree = (CheckableButton) getView().findViewById(R.id.weekTermCheck3);
        CheckableButton intervalFour = (CheckableButton) getView().findViewById(R.id.weekTermCheck4);

        return intervalOne.isChecked() ? 1 : intervalTwo.isChecked() ? 2 : intervalThree.isChecked() ? 3 : intervalFour
                .isChecked() ? 4 : 0;
    }

    /**
     * Returns the first draw typed FIRST_DRAW, or null when the info is null or holds no such
     * draw.
     */
    public NextDraw getFirstDraw(NextDrawInfo lottoDrawInfo) {

        if (lottoDrawInfo != null) {
            for (NextDraw draw : lottoDrawInfo.getNextDraws()) {

                if (draw.getType().equals(NextDrawType.FIRST_DRAW)) {
                    return draw;
                }
            }
        }

        return null;
    }

    public PriceBarManager getPriceBarManager() {
        return priceBarManager;
    }

    /**
     * Same scan as getFirstDraw but for SECOND_DRAW.
     */
    public NextDraw getSecondDraw(NextDrawInfo lottoDrawInfo) {

        if (lottoDrawInfo != null) {
            for (NextDraw draw : lottoDrawInfo.getNextDraws()) {

                if (draw.getType().equals(NextDrawType.SECOND_DRAW)) {
                    return draw;
                }
            }
        }

        return null;
    }

    /**
     * True when the first draw's day, parsed by Day.getForParameter, is among days; e.g. a draw on
     * "Wednesday" with days {WEDNESDAY, SATURDAY} gives true. An unreadable day becomes NONE and
     * matches only if NONE is passed; firstDraw must not be null.
     */
    public boolean isFirstDraw(NextDraw firstDraw, Day[] days) {

        Day day = Day.getForParameter(firstDraw.getDay());

        for (Day candidate : days) {

            if (candidate.equals(day)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the price bar on handsets, builds the seven-field dialog seeded from the current
     * ticket text views, dims the background and installs a key handler. The supplied listener
     * receives editor actions from every field.
     */
    public void onChangeNumberButtonClick(final Dialog dialog, final Fragment fragment,
                                          final OnEditorActionListener listener) {

        if (!Utils.isTablet(getActivity()) && priceBarManager != null) {
            priceBarManager.hideBar();
        }

        final View linearLayout = getActivity().getLayoutInflater().inflate(
                R.layout.ticket_number_dialog, null);
        assert linearLayout != null;

        for (int i = 0; i < editTextIds.length; i++) {
            final HEditText editText = (HEditText) linearLayout.findViewById(editTextIds[i]);
            initEditText(fragment, listener, editText, i);
        }
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        // On tablets this runs once after the first layout, removing itself first. It sets the
        // bottom padding to a quarter of the height divided by density, e.g. 800 px at density 2.0
        // gives 200 / 2 = 100 px.
        if (Utils.isTablet(getActivity())) {
            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    final int height = linearLayout.getHeight() / 4;
                    final float value = height
                            / getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
                    linearLayout.setPadding(0, 0, 0, (int) value);
                }
            });
        }
        dialog.setContentView(linearLayout, params);
        // Dim amount 0.5 only takes effect together with FLAG_DIM_BEHIND on the next line.
        dialog.getWindow().getAttributes().dimAmount = 0.5f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean eaten = false;
                AppLog.d("Dialog", "KEY code : " + keyCode);

                // Returning true swallows the key; all other keys return false and get default
                // handling. Back also shows the price bar again, because this method hid it on
                // handsets.
                if (keyCode == 84 || keyCode == 82) {
                    // search key - code = 84 menu key - code = 82
                    eaten = true;
                } else if (keyCode == 4) {
                    // back/escape key

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (priceBarManager != null) {
                        priceBarManager.showBar();
                    }

                    eaten = true;
                }

                return eaten;
            }
        });

        dialog.show();
    }

    /**
     * No-op hook; onClick calls it after every interval change so a subclass can clear
     * jackpot-related fields.
     */
    protected void resetJackpotFields() {

    }

    /**
     * For each interval button it first toggles the button through its own onClick, then lets the
     * subclass update the price for interval 1 to 4. Other ids, such as boards wired by
     * setBoardsListeners, reach default and do nothing in this method.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.weekTermCheck1:

                ((CheckableButton) v).onClick(v);
                handleIntervalChkForPrice((CheckableButton) v, 1);

                resetJackpotFields();
                break;

            case R.id.weekTermCheck2:

                ((CheckableButton) v).onClick(v);
                handleIntervalChkForPrice((CheckableButton) v, 2);

                resetJackpotFields();
                break;

            case R.id.weekTermCheck3:

                ((CheckableButton) v).onClick(v);
                handleIntervalChkForPrice((CheckableButton) v, 3);

                resetJackpotFields();
                break;

            case R.id.weekTermCheck4:

                ((CheckableButton) v).onClick(v);
                handleIntervalChkForPrice((CheckableButton) v, 4);

                resetJackpotFields();
                break;

            default:
                break;
        }
    }

    /**
     * Order matters. On tablets the stub is inflated before initViews so the subclass finds its
     * views, and the price bar wraps the inflated stub. On handsets the footer stub and
     * priceBarManager come first, because initPriceBar and initScrollView both use the manager,
     * and initViews runs after the subclass layout is in the scroll view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_ticket_wrapper, container, false);

        if (Utils.isTablet(getActivity())) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.stub_tablet_game);
            stub.setLayoutResource(layoutResource);
            stub.inflate();

            initViews(view);

            priceBarManager = new PriceBarManager(view.findViewById(R.id.stub_tablet_game_inflated));

            priceBarManager.wireUpSendButton(this);
        } else {
            ViewStub stub = (ViewStub) view.findViewById(R.id.stub_handset_footer_price);
            stub.inflate();

            priceBarManager = new PriceBarManager(view.findViewById(R.id.stub_handset_footer_price_inflated));
            initPriceBar(view);
            initScrollView(inflater, view);
            initViews(view);

            priceBarManager.wireUpSendButton(this);
        }

        // weekDurationLabel must be found here before checkableBtnTicketDurationListener can fire.
        if (view != null) {
            weekDurationLabel = (TextView) view.findViewById(R.id.week_duration);
        }

        if (view != null) {
            CheckableButton checkableBtnTicketDuration = (CheckableButton) view.findViewById(R.id.ticketDurationCheck);
            checkableBtnTicketDuration.setOnCheckedChangeListener(checkableBtnTicketDurationListener);
        }

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        if (getArguments().getString("voucher.extra") != null) {
            voucherId = getArguments().getString("voucher.extra");
        }

        return view;
    }

    /**
     * Called from onCreateView once the subclass layout is in the passed view.
     */
    public abstract void initViews(View view);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending tip so showShamrockTipp does not run after the fragment is destroyed.
        if ((handler != null) && (runnable != null)) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Acts only on Done or IME_NULL. If any of the seven fields is empty, it shows a toast and
     * returns true, leaving the dialog open. Otherwise it copies each field into its ticket text
     * view, dismisses, and shows the bar 500 ms later. Other actions return false. Fields are
     * looked up through v's parent, so all seven must share that parent.
     */
    public boolean onEditorAction(Dialog dialog, final TextView v, int actionId) {
        boolean handled = false;
        AppLog.d("Dialog", "action : " + actionId);

        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {

            final View parentView = (View) v.getParent();
            assert parentView != null;

            for (int editTextId : editTextIds) {
                final HEditText editText = (HEditText) parentView.findViewById(editTextId);

                // A field whose getText() is null is not treated as empty here.
                if ((editText.getText() != null) && editText.getText().toString().equals("")) {
                    showToast(getResources().getString(R.string.please_type_a_digit));
                    handled = true;

                    return handled;
                }
            }

            for (int j = 0; j < editTextIds.length; j++) {
                final HEditText editText = (HEditText) parentView.findViewById(editTextIds[j]);
                copyEditTextValue(editText, j);
            }

            handled = true;
            dialog.dismiss();

            Runnable r = new Runnable() {

                @Override
                public void run() {

                    if (priceBarManager != null) {
                        priceBarManager.showBar();
                    }
                }
            };

            // The delay lets the dialog close before the footer bar reappears.
            new Handler().postDelayed(r, SHOW_FOOTER_DELAY_MILLIS);
        }

        return handled;
    }

    /**
     * Relies on priceBarManager from onCreateView, then may schedule the tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        priceBarManager.bottomHitBehaviorOnRestored();
        showGlucksheinTip();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewStateRestored reads this value back under the same key.
        outState.putSerializable("Ticket number", createSerializableFromTicketNumber());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title on both the activity and its action bar; the casts below require the host
        // to be a LottoActivity with an action bar.
        getActivity().setTitle(titleId);
        getActivity().getActionBar().setTitle(titleId);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        ((LottoActivity) getActivity()).setSubtitle(null);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            Serializable ticketNum =
                    savedInstanceState.getSerializable("Ticket number");

            if (ticketNum != null) {
                restoreTicketNumber(ticketNum);
            }
        }
    }

    /**
     * Makes this fragment the click listener of each board, or clears it; every id must exist in
     * the current view.
     */
    public void setBoardsListeners(boolean isEnabled, int[] boardIds) {
        L.d("Set Listeners For Boards: " + Boolean.toString(isEnabled));

        for (int id : boardIds) {
            View board = getView().findViewById(id);
            board.setOnClickListener(isEnabled ? this : null);
        }
    }

    /**
     * Uses the first draw's cut-off if its day is in days, otherwise the second draw's, e.g. days
     * {SATURDAY} with a Wednesday first draw uses the second draw, which may be null.
     */
    public void setCutOffTimeForCheckedView(NextDrawInfo nextDrawInfo, Day... days) {

        if (nextDrawInfo != null) {
            NextDraw firstDraw = getFirstDraw(nextDrawInfo);

            if (isFirstDraw(firstDraw, days)) {
                setCutOffTime(nextDrawInfo.getProduct(), firstDraw);
            } else {
                setCutOffTime(nextDrawInfo.getProduct(), getSecondDraw(nextDrawInfo));
            }
        }
    }

    public void setTicketRandomNumber(RandomTicket type, View viewRoot,
                                      RandomProvider.GenerateMode mode) {
        // Asks for one generated row. mode.getSelect() only sets the builder's capacity, so the
        // characters read below are the generated digits.
        final ArrayList<Integer>[] randomizer = RandomProvider.getInstance().execute(mode, 1);
        final StringBuilder sb = new StringBuilder(mode.getSelect());

        // only the first generated row is used
        if (randomizer.length > 0) {

            for (Integer val : randomizer[0]) {
                sb.append(val);
            }
        }

        L.d("Setting ticket random number: " + sb.toString());

        // LOTTO and LOTTO_TEIL_VOLL_SYSTEMS take the first seven characters, one per text view, so
        // the row must yield at least seven characters or charAt throws
        // StringIndexOutOfBoundsException. EUROJACKPOT writes the whole string into one view.
        // GLUECKSSPIRALE turns each character into a wheel index with - '0', e.g. '7' gives 7.
        switch (type) {

            case LOTTO:

                for (int i = 0; i < textViewIds.length; i++) {
                    final TextView textView = (TextView) viewRoot.findViewById(textViewIds[i]);
                    textView.setText(String.valueOf(sb.charAt(i)));
                }

                break;

            case EUROJACKPOT:
                final TextView txtTicketNumber = (TextView) viewRoot.findViewById(R.id.ticket_number);
                txtTicketNumber.setText(sb.toString());
                break;

            case LOTTO_TEIL_VOLL_SYSTEMS:
                for (int i = 0; i < textViewIds.length; i++) {
                    final TextView textView = (TextView) viewRoot.findViewById(textViewIds[i]);
                    textView.setText(String.valueOf(sb.charAt(i)));
                }

                break;

            case GLUECKSSPIRALE:
                final View parent = viewRoot.findViewById(R.id.not_editable_numbers);

                for (int i = 0; i < textViewIds.length; i++) {
                    final WheelView wheelView = (WheelView) parent.findViewById(textViewIds[i]);
                    wheelView.setCurrentItem(sb.charAt(i) - '0');
                }

                break;

            default:
                break;
        }
    }

    /**
     * Stores the tip in the static dialog field. Any touch dismisses it and records the flag;
     * dispatchTouchEvent returns false, so the touch does not reach the dialog's views. Back does
     * the same, and onKey returns true for every key, so all keys are swallowed while it shows.
     */
    public void showShamrockTipp(final Context ctx, int layout) {

        dialog = new Dialog(ctx, R.style.ShamrockDialog) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                dialog.dismiss();
                saveToPreferences(ctx);

                return false;
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        dialog.setContentView(layout);
        // Must follow setContentView, since it looks up views inside the dialog.
        hideUiElementsIfNecessary(ctx);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    saveToPreferences(ctx);
                }

                return true;
            }
        });

        final TextView textView = (TextView) dialog.findViewById(R.id.glcukshein_tip_dialogMessage);
        // The message string is parsed as HTML before display.
        textView.setText(Html.fromHtml(ctx.getString(R.string.glueckschein_tipp_message)),
                TextView.BufferType.SPANNABLE);
        dialog.show();
    }

    /**
     * Parses each non-empty ticket text view into an Integer and skips missing or empty ones, so
     * the list can be shorter than seven; a null parent gives an empty list. Non-numeric text
     * throws NumberFormatException.
     */
    protected Serializable createSerializableFromTicketNumber(View parentView) {
        ArrayList<Integer> list;

        if (parentView == null) {
            list = new ArrayList<Integer>();
        } else {
            list = new ArrayList<Integer>();

            for (int id : textViewIds) {
                TextView tv = (TextView) parentView.findViewById(id);

                if ((tv != null) && !TextUtils.isEmpty(tv.getText())) {
                    list.add(Integer.valueOf(tv.getText().toString()));
                }
            }
        }

        return list;
    }

    protected Serializable createSerializableFromTicketNumber() {
        return createSerializableFromTicketNumber(getView());
    }

    /**
     * Returns null when the key is absent; a stored value of another type fails the cast.
     */
    protected HashSet<Integer> getSet(Bundle b, String key) {
        return (HashSet<Integer>) b.getSerializable(key);
    }

    /**
     * Returns an empty set before the view exists; otherwise id must name a BoardView.
     */
    protected HashSet<Integer> getSet(final int id) {
        final View rootView = getView();

        return rootView == null ? new HashSet<Integer>()
                : ((BoardView) rootView.findViewById(id)).getSelectedNumbersSet();
    }

    /**
     * Makes this fragment the click listener of the four interval buttons, then runs
     * handleIntervalChkForPrice for each so the price matches their states at setup.
     */
    protected void handleIntervalButtons(View viewRoot) {

        CheckableButton intervalOne = (CheckableButton) viewRoot.findViewById(R.id.weekTermCheck1);
        CheckableButton intervalTwo = (CheckableButton) viewRoot.findViewById(R.id.weekTermCheck2);
        CheckableButton intervalThree = (CheckableButton) viewRoot.findViewById(R.id.weekTermCheck3);
        CheckableButton intervalFour = (CheckableButton) viewRoot.findViewById(R.id.weekTermCheck4);

        View[] views = {intervalOne, intervalTwo, intervalThree, intervalFour};

        for (View view : views) {
            view.setOnClickListener(this);
        }

        handleIntervalChkForPrice(intervalOne, 1);
        handleIntervalChkForPrice(intervalTwo, 2);
        handleIntervalChkForPrice(intervalThree, 3);
        handleIntervalChkForPrice(intervalFour, 4);
    }

    protected abstract void handleIntervalChkForPrice(CheckableButton button, int intervalNumber);

    /**
     * Selects interval 1 through the group and unchecks the duration button; calling the listener
     * directly sets the label to the plain weeks text.
     */
    protected void resetDurationAndWeekCheckable(View viewRoot) {
        CheckableGroup group = (CheckableGroup) viewRoot.findViewById(R.id.checkableGroupInterval);
        group.onCheckedChanged((CheckableButton) viewRoot.findViewById(R.id.weekTermCheck1));

        CheckableButton durationBtn = (CheckableButton) viewRoot.findViewById(R.id.ticketDurationCheck);
        durationBtn.setChecked(false);
        checkableBtnTicketDurationListener.onCheckedChanged(durationBtn);
    }

    /**
     * Writes element i into textViewIds[i]; a list longer than seven would run past the id array.
     * Needs getView() to be non-null.
     */
    protected void restoreTicketNumber(final Serializable ticketNumber) {
        ArrayList<Integer> ticketNum = (ArrayList<Integer>) ticketNumber;

        for (int i = 0; i < ticketNum.size(); i++) {
            View tv = getView().findViewById(textViewIds[i]);

            if ((ticketNum != null) && (tv instanceof TextView)) {
                ((TextView) tv).setText(String.valueOf(ticketNum.get(i)));
            }
        }
    }

    /**
     * Prefers the numbers map stored under "lotto_6of49_selected_numbers_map"; without it, reads a
     * set stored directly under boardKey. If the map exists but lacks boardKey, numbers is null
     * and the board is cleared.
     */
    protected boolean setBoard(final Bundle extras, final int board, final String boardKey) {
        final HashMap<String, Set<Integer>> hashMap =
                (HashMap<String, Set<Integer>>) extras.getSerializable
                        ("lotto_6of49_selected_numbers_map");
        final Set<Integer> numbers;

        if (hashMap != null) {
            numbers = hashMap.get(boardKey);
        } else {
            numbers = getSet(extras, boardKey);
        }

        return fillNumbersOfTicket(board, numbers);
    }

    /**
     * A non-empty set is selected with the orange80 overlay; null or empty gives an empty
     * selection with orange40. Nothing happens before the view exists, and the result is false on
     * every path.
     */
    private boolean fillNumbersOfTicket(final int board, final Set<Integer> numbers) {
        final ViewGroup rootView = (ViewGroup) getView();

        if (rootView != null) {
            final BoardView view = (BoardView) rootView.findViewById(board);

            if ((numbers != null) && !numbers.isEmpty()) {
                view.setSelectedNumbersSet(numbers);
                view.setOverlayColor(getResources().getColor(R.color.orange80));
            } else {
                view.setSelectedNumbersSet(new HashSet<Integer>());
                view.setOverlayColor(getResources().getColor(R.color.orange40));
            }
        }

        return false;
    }

    /**
     * Both overloads pass the same context to the price bar and differ only in the draw type.
     */
    protected void setCutOffTime(Product game, DrawInfo drawInfo) {
        priceBarManager.setCutOffTime(this, Utils.isTablet(getActivity()), getView(), game, drawInfo);
    }

    protected void setCutOffTime(Product game, NextDraw drawInfo) {
        priceBarManager.setCutOffTime(this, Utils.isTablet(getActivity()), getView(), game, drawInfo);
    }

    /**
     * The toast is built once with this layout; while its view is shown, further messages are
     * dropped rather than stacked.
     */
    protected void showToast(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getView().findViewById(R.id.warning_toast));
        assert layout != null;

        final TextView text = (TextView) layout.findViewById(R.id.message);

        if (warningToast == null) {
            warningToast = new Toast(Lotto24Application.getStaticApplicationContext());
            warningToast.setView(layout);
            warningToast.setDuration(Toast.LENGTH_SHORT);
            warningToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }

        if (!warningToast.getView().isShown()) {
            text.setText(message);
            warningToast.show();
        }
    }

    /**
     * Copies dialog field i into the ticket text view at the same index.
     */
    private void copyEditTextValue(HEditText editText, int i) {
        final TextView textView = (TextView) getView().findViewById(textViewIds[i]);
        textView.setText(editText.getText());
    }

    /**
     * Only in the lite configuration. It hides send-related views of the tip dialog, whose ids
     * differ between tablet and handset layouts, and views not found are skipped. It reads the
     * static dialog, so that must already hold the new tip.
     */
    private void hideUiElementsIfNecessary(Context context) {

        if ((context != null) && (getView() != null)) {
            boolean isLite = context.getResources().getBoolean(R.bool.isLiteVersion);

            if (isLite) {

                if (Utils.isTablet(getActivity())) {
                    View text = dialog.findViewById(R.id.relativeButtonHint);

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }

                    text = dialog.findViewById(R.id.btnSendTicketContainer);

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    View container = dialog.findViewById(R.id.quick_tipp_send);

                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Seeds each field from its ticket text view and attaches the editor listener. The first field
     * also gets a focus listener that posts the keyboard request, so it runs after the focus
     * change completes; on tablets it first sets adjust-pan input mode.
     */
    private void initEditText(final Fragment fragment, final OnEditorActionListener listener, final HEditText editText,
                              final int i) {

        if (i == 0) {
            final HEditText firstEditText = editText;

            editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {

                    firstEditText.post(new Runnable() {

                        public void run() {

                            if (Utils.isTablet(getActivity())) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                                        .SOFT_INPUT_ADJUST_PAN);
                            }

                            final InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(firstEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }

        final TextView textView = (TextView) getView().findViewById(textViewIds[i]);
        editText.setText(textView.getText());
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Handset only: the footer bar starts visible with a white price label.
     */
    private void initPriceBar(View view) {
        priceBarManager.showBar();
        priceBarManager.setPriceLabelColor(Color.WHITE);
    }

    /**
     * inflate with a non-null root attaches the layout and returns that root, so mainLayout is the
     * scroll view and lastChild is the newly added content. After the first layout, its bottom
     * padding is set to the bar height so the bar does not cover the end of the content; the
     * listener then removes itself.
     */
    private void initScrollView(LayoutInflater inflater, View view) {

        if (layoutResource != 0) {
            final SwitchingScrollView scrollView = (SwitchingScrollView) view.findViewById(R.id.ticket_scroll_view);
            final ViewGroup mainLayout = (ViewGroup) inflater.inflate(layoutResource, scrollView);
            assert mainLayout != null;
            final View lastChild = mainLayout.getChildAt(mainLayout.getChildCount() - 1);

            scrollView.setOnBottomHitListener(new BottomHitListener(priceBarManager));
            layoutListener = new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    assert lastChild != null;
                    lastChild.setPadding(lastChild.getPaddingLeft(), lastChild.getPaddingTop(),
                            lastChild.getPaddingRight(), priceBarManager.getBarHeight());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                        if (scrollView.getViewTreeObserver() != null) {
                            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } else {

                        if (scrollView.getViewTreeObserver() != null) {
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            };

            ViewTreeObserver observer = scrollView.getViewTreeObserver();

            if (observer != null) {
                observer.addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Passes the scroll view's threshold events on to the price bar manager it was given.
     */
    class BottomHitListener implements SwitchingScrollView.OnThresholdHitListener {
        private PriceBarManager priceBarManager;

        BottomHitListener(PriceBarManager priceBarManager) {
            this.priceBarManager = priceBarManager;
        }

        @Override
        public void onRestored() {
            priceBarManager.bottomHitBehaviorOnRestored();
        }

        @Override
        public void onThresholdReached() {
            priceBarManager.bottomHitBehavioronThresholdReached();
        }
    }

    /**
     * On tablets only the three listed subclasses have a tip layout, and others return without
     * scheduling; handsets always use the generic layout. If the flag is unset and no tip is
     * showing, the tip opens after TIP_DELAY_MILLIS.
     */
    private void showGlucksheinTip() {

        if (showOnboarding) {
            final SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            final boolean tip_shown = preferences.getBoolean("GLUCKSCHEIN_TIPP_SHOWN", false);
            final int layout;

            if (Utils.isTablet(getActivity())) {

                if (this instanceof EuroJackpotFragment || this instanceof Lotto6of49Fragment
                        || this instanceof GlucksspiraleFragment) {
                    layout = R.layout.gluecksschein_tipp_ejp_lotto_gls;
                } else {
                    L.d("Unsupported Fragment. Gluckschein tipp not shown.");

                    return;
                }
            } else {
                layout = R.layout.gluecksschein_tipp;
            }

            if (tip_shown == false) {

                if ((dialog == null) || (!dialog.isShowing())) {
                    handler = new Handler();

                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            showShamrockTipp(getActivity(), layout);
                        }
                    };

                    handler.postDelayed(runnable, TIP_DELAY_MILLIS);
                }
            }
        }
    }
}
