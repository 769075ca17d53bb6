/*
 * Drives the Lotto system-game ticket screen: up to three boards, each tied to a chosen Vollsystem
 * or Teilsystem, plus draw-day, add-on game and duration options. Option clicks feed a shared
 * LottoModel, and each change ends in the subclass's calculatePrice or refreshSystemsForPrice.
 * Loaders supply the next draw and the jackpot. A SystemChooseListener per board records its
 * system and opens the board or system chooser screens. Sending builds a quick-tipp URL from all
 * of this and opens it in a sub-activity. The request codes route each result back to clear the
 * screen or store edited numbers.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.brareza.app.R;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.LuckyTicketChooserActivity;
import de.brareza.app.models.games.Jackpot;
import de.brareza.app.models.games.LottoSystem;
import de.brareza.app.models.games.NextDrawInfo;
import de.brareza.app.models.games.Product;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.utilities.price.LottoTeilSystemModel;
import de.brareza.app.utilities.price.LottoVollSystemModel;
import de.brareza.app.views.ActionItem;
import de.brareza.app.views.BoardView;
import de.brareza.app.views.CheckableButton;
import de.brareza.app.views.GameSystemSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class is container for SystemGame category. These games are:
 * - Lotto Vollsysteme
 * - Lotto Teilsysteme
 */
public abstract class SystemGameWrapperFragment extends GameWrapperFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, TextView.OnEditorActionListener {
	/**
	 * Loader ids passed to restartLoaders and matched in onCreateLoader and onLoadFinished. They
	 * share a value space with the price-model ids below, not with the activity request codes.
	 */
	private static final int NEXT_DRAW_LOTTO = 257;
	private static final int LOTTO_JACKPOT = 258;

	/**
	 * Activity request codes for startActivityForResult. They are matched only in
	 * onActivityResult, so ACTION_LUCKY_TICKET sharing 258 with the loader id LOTTO_JACKPOT does
	 * not collide.
	 */
	private static final int ACTION_LUCKY_TICKET = 258;
	private static final int ACTION_BOARD = 259;
	private static final int ACTION_SEND_TICKET = 260;

	/**
	 * Action ids for the tablet system selector. They are negative so they never match a system
	 * index, which runs from 1 upward.
	 */
	public static final int ID_CLEAR = -1;
	public static final int ID_CANCEL = -2;

	/**
	 * Jackpot text built in onLoadFinished. It is shown as the activity subtitle and passed to the
	 * board screen as "Jackpot"; it stays null until jackpot data arrives.
	 */
	private String subtitle;
	/**
	 * Parallel to boardIds and systemListeners: index i of each array belongs to the same board,
	 * so all three must keep length 3 and the same order.
	 */
	private final int[] boardWrappersId = new int[] { R.id.board_wrapper_1, R.id.board_wrapper_2,
			R.id.board_wrapper_3 };
	protected int[] boardIds = new int[] { R.id.board1, R.id.board2, R.id.board3 };

	/**
	 * Last loaded next-draw info, used to set cut-off times when a draw button is clicked. It is
	 * null until the NEXT_DRAW_LOTTO loader finishes.
	 */
	private NextDrawInfo nextDrawLotto;

	/**
	 * Price model shared by all option handlers. Its games, draw term and interval are updated
	 * before each price recalculation.
	 */
	protected LottoModel model;

	/**
	 * One listener per board. Each holds that board's selected system, which is read when saving
	 * state, checking completeness and building the ticket.
	 */
	protected SystemChooseListener[] systemListeners = new SystemChooseListener[3];

	/**
	 * Dialog shown when 'Change' button is clicked
	 */
	public Dialog dialog;

	/**
	 * Allowed systems
	 */
	private final LottoSystem[] systems;

	/**
	 * Loader ids for the price model, chosen by game mode in the constructor.
	 */
	public static final int PRICE_MODEL_LOTTO_VOLLSYSTEM = 769;
	public static final int PRICE_MODEL_LOTTO_TEILSYSTEM = 771;

	/**
	 * Loader ids restarted on every onResume.
	 */
	private final int[] allLoaders;

	/**
	 * Passed to the board screen as "GAME_MODE". A value of 2 also selects the Vollsystem model
	 * and systems in the constructor.
	 */
	private final int gameMode;

	/**
	 * Picks the price model, the loader set and the allowed system list once from gameMode. For
	 * example, mode 2 yields LottoVollSystemModel, PRICE_MODEL_LOTTO_VOLLSYSTEM and
	 * LottoSystem.VOLLSYSTEMS.
	 */
	public SystemGameWrapperFragment(int layoutResourceId, int gameNameResourceId, int gameMode) {
		super(layoutResourceId, gameNameResourceId);
		this.gameMode = gameMode;

		// game mode 2 is the Vollsystem, every other mode the Teilsystem
		if (gameMode == 2) {
			model = new LottoVollSystemModel();

			allLoaders = new int[] { NEXT_DRAW_LOTTO, PRICE_MODEL_LOTTO_VOLLSYSTEM, LOTTO_JACKPOT };
			systems = LottoSystem.VOLLSYSTEMS;
		} else {
			model = new LottoTeilSystemModel();

			allLoaders = new int[] { NEXT_DRAW_LOTTO, PRICE_MODEL_LOTTO_TEILSYSTEM, LOTTO_JACKPOT };
			systems = LottoSystem.TEILSYSTEMS;
		}
	}

	/**
	 * Calculates price to show depending on current choice.
	 */
	abstract void calculatePrice();

	/**
	 * Receive information about currently selected draws
	 *
	 * @return string representation of played draws
	 */
	public String getDrawCycle() {
		// drawingCheck1 is the Wednesday-and-Saturday button, drawingCheck2 Wednesday only and
		// drawingCheck3 Saturday only, matching the Ziehung values used in onClick.
		final CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
		final CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
		final CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

		String s;
		// The checks run in a fixed order, so if several buttons are checked Wednesday wins, then
		// Saturday, then both. With none checked it throws; onClick only reaches sendTicket after
		// isZiehungSet has confirmed a choice.
		if (ziehungMi.isChecked()) {
			s = "wednesday";
		} else if (ziehungSa.isChecked()) {
			s = "saturday";
		} else if (ziehungMiSa.isChecked()) {
			s = "both";
		} else {
			throw new IllegalStateException("At least one draw should be checked");
		}

		return s;
	}

	@Override
	public void initViews(View rootView) {
		SystemGameWrapperFragment.SystemChooseListener onClickListener;
		// Pairs wrapper i with board i, so listener i serves both that board's system button and
		// the board view itself.
		for (int i = 0; i < systemListeners.length; i++) {
			onClickListener = setListenerForButton(rootView.findViewById(boardWrappersId[i]),
					rootView.findViewById(boardIds[i]));
			systemListeners[i] = onClickListener;
		}

		final Button changeNumberButton = (Button) rootView.findViewById(R.id.btn_change_number);
		changeNumberButton.setOnClickListener(this);

		// Fills the ticket-number fields with a fresh random Lotto ticket number when the views
		// are first set up.
		setTicketRandomNumber(RandomTicket.LOTTO_TEIL_VOLL_SYSTEMS, rootView,
				RandomProvider.GenerateMode.LOTTO_TICKET_NUMBER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results arrive by request code; ACTION_LUCKY_TICKET has no case and is ignored here.
		switch (requestCode) {
			case ACTION_BOARD:
				if (resultCode == Activity.RESULT_OK) {
					// The board screen returns the view id it was opened with; if the extra is
					// missing, the first board receives the numbers.
					final int boardId = data.getIntExtra("BOARD_ID", boardIds[0]);
					// The numbers are read back under "board1", the same key startBoardActivity
					// uses for any board, because the board screen only ever works with one board.
					setBoard(data.getExtras(), boardId, "board1");
					refreshSystemsForPrice();
				}
				break;

			case ACTION_SEND_TICKET:
				// Runs whatever resultCode the quick-tipp screen returns: the boards, system
				// choices, options and ticket number are reset after any visit.
				clearAllBoards();
				resetLayout();
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.drawingCheck1:
				((CheckableButton) view).onClick(view);
				handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.MI_SA, model);
				// The cut-off time shown follows the draw days of the checked option, based on the
				// loaded next-draw info.
				setCutOffTimeForCheckedView(nextDrawLotto, Day.WEDNESDAY, Day.SATURDAY);
				break;

			case R.id.drawingCheck2:
				((CheckableButton) view).onClick(view);
				handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.MI, model);
				setCutOffTimeForCheckedView(nextDrawLotto, Day.WEDNESDAY);
				break;

			case R.id.drawingCheck3:
				((CheckableButton) view).onClick(view);
				handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.SA, model);
				setCutOffTimeForCheckedView(nextDrawLotto, Day.SATURDAY);

				break;

			case R.id.spiel77CheckBox:
				handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.SPIEL_77, model);
				break;

			case R.id.super6CheckBox:
				handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.SUPER_6, model);
				break;

			case R.id.btnSendTicket:
				// Sending needs at least one complete board, meaning a system is chosen and
				// exactly its number count is selected, and a chosen draw day. Each missing piece
				// shows its own dialog.
				if (!isFilledAtLeastOneField()) {
					DialogUtils.displayLottoDialog(getActivity(), getResources().getString(R.string.please_fill_in_at_least_one_field_of), null);
				} else if (!isZiehungSet()) {
					DialogUtils.displayLottoDialog(getActivity(), getResources().getString(R.string.txt_dialog_body_set_ziehung), null);
				} else {
					sendTicket();
				}
				break;

			case R.id.spiralOfLuckCheckBox:
				handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.GLUCKSPIRRALE, model);
				break;

			case R.id.btn_change_number:
				// Kept in the field so that onEditorAction can pass the same dialog to the
				// inherited handler.
				dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				onChangeNumberButtonClick(dialog, this, this);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showOnboarding = false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;

		switch (id) {
			case NEXT_DRAW_LOTTO:
				cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/36"), null, null, null, null);
				break;

			case LOTTO_JACKPOT:
				cursorLoader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/25"), null, null, null, null);
				break;
		}

		return cursorLoader;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Forwards editor actions from the change-number dialog to the inherited overload,
		// together with that dialog.
		return onEditorAction(dialog, textView, actionId);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader id decides how the cursor is parsed. The cursor stays owned by the loader, so
		// it is not closed here.
		final int id = loader.getId();

		switch (id) {
			case NEXT_DRAW_LOTTO: {
				// The cursor is parsed into a model object first. It stays owned by the loader,
				// which closes it.
				final NextDrawInfo lotto = NextDrawInfo.fromCursor(cursor,
						LottoStorage.SimpleRESTRequestType.CURRENT_DRAWS_LOTTO);
				nextDrawLotto = lotto;
				// Shows the cut-off time of the first upcoming Lotto draw from the freshly loaded
				// info.
				setCutOffTime(Product.LOTTO, getFirstDraw(lotto));
				break;
			}

			case LOTTO_JACKPOT: {
				Jackpot lottoJackpot = Jackpot.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.JACKPOT_LOTTO);

				// The subtitle only changes when usable jackpot data came back; otherwise the
				// earlier subtitle, or none, remains.
				if (Jackpot.isJackpotDataAvailible(lottoJackpot)) {
					// Combines the localized "jackpot" label with the tier-1 amount formatted by
					// TextUtils.getMIOJackpot.
					subtitle = getString(R.string.jackpot) + " " +
							TextUtils.getMIOJackpot(lottoJackpot.getGk1());

					LottoActivity activity = (LottoActivity) getActivity();
					activity.setSubtitle(subtitle);
				}

				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts all loaders of this game mode each time the screen resumes, so the draw and
		// jackpot data are fetched again.
		restartLoaders(allLoaders, null, this, false, loadingObserver);

		// Builds an image view whose click opens the lucky-ticket chooser with the current boards,
		// add-on games and draw term.
		final ImageView v = new ImageView(getActivity());
		v.setImageResource(R.drawable.lucky_with_margin);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CheckBox gluecksSpirale = (CheckBox) getView()
						.findViewById(R.id.spiralOfLuckCheckBox);
				final CheckBox spielSiebenSieben = (CheckBox) getView().findViewById(R.id.spiel77CheckBox);
				final CheckBox superSix = (CheckBox) getView().findViewById(R.id.super6CheckBox);

				final CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(
						R.id.drawingCheck1);
				final CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
				final CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

				final Bundle bundle = bundleFromViews();

				bundle.putBoolean("glucksspirale", gluecksSpirale.isChecked());
				bundle.putBoolean("spiel77", spielSiebenSieben.isChecked());
				bundle.putBoolean("super6", superSix.isChecked());

				// Encodes the draw choice as "mi", "sa" or "mi|sa", or an empty string when
				// nothing is checked, using the same precedence as getDrawCycle.
				if (ziehungMi.isChecked()) {
					bundle.putString("term", "mi");
				} else if (ziehungSa.isChecked()) {
					bundle.putString("term", "sa");
				} else if (ziehungMiSa.isChecked()) {
					bundle.putString("term", "mi|sa");
				} else {
					bundle.putString("term", "");
				}

				final Intent intent = new Intent(getActivity(), LuckyTicketChooserActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, ACTION_LUCKY_TICKET);
			}
		});

		// The host activity must be a LottoActivity; its right menu item is hidden while this
		// screen is shown.
		final LottoActivity activity = (LottoActivity) getActivity();
		activity.setRightMenuItemViewVisibility(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores each board's system as its enum ordinal, in board order. onViewStateRestored maps
		// the ordinals back through LottoSystem.values(), so the enum order must stay stable
		// between saving and restoring.
		int[] systemsSelected = new int[systemListeners.length];
		for (int i = 0; i < systemListeners.length; i++) {
			SystemChooseListener systemListener = systemListeners[i];
			systemsSelected[i] = systemListener.enumSelected.ordinal();
		}

		outState.putIntArray("Lotto systems", systemsSelected);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binds the option buttons and brings the model in line with their current checked state
		// each time the fragment starts, including after a restore.
		handleButtons(getView());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (null != savedInstanceState) {
			// A missing array means nothing was saved, and the system choices stay at their
			// defaults.
			int[] systemsSelected = savedInstanceState.getIntArray("Lotto systems");
			if (null != systemsSelected) {
				LottoSystem[] lottoSystems = LottoSystem.values();
				for (int i = 0; i < systemListeners.length; i++) {
					SystemChooseListener systemListener = systemListeners[i];
					// The ordinal indexes the full LottoSystem enum, not this mode's systems
					// array. For example, a saved 0 yields the enum's first constant.
					LottoSystem lottoSystem = lottoSystems[systemsSelected[i]];

					// Boards saved with no system keep their default labels; only chosen systems
					// update the counts and button text.
					if (lottoSystem != LottoSystem.NONE) {
						View wrapper = getView().findViewById(boardWrappersId[i]);
						Button button = (Button) wrapper.findViewById(R.id.system_choose_button);

						systemListener.updateViewsForSystem(lottoSystem, button);
					}
				}
				// Recomputes the price once after all three boards are restored, instead of once
				// per board.
				refreshSystemsForPrice();
			}
		}
	}

	abstract void refreshSystemsForPrice();

	/**
	 * Binds the buttons and sets correct price calculation logic.
	 *
	 * @param viewRoot Current fragment view as root
	 */
	protected void handleButtons(View viewRoot) {
		// Binds the inherited interval buttons before the game and draw buttons.
		handleIntervalButtons(viewRoot);

		final CheckBox spielSiebenSieben = (CheckBox) viewRoot.findViewById(R.id.spiel77CheckBox);
		final CheckBox superSix = (CheckBox) viewRoot.findViewById(R.id.super6CheckBox);
		final CheckBox gls = (CheckBox) viewRoot.findViewById(R.id.spiralOfLuckCheckBox);

		final CheckableButton ziehungMiSa = (CheckableButton) viewRoot.findViewById(R.id.drawingCheck1);
		final CheckableButton ziehungMi = (CheckableButton) viewRoot.findViewById(R.id.drawingCheck2);
		final CheckableButton ziehungSa = (CheckableButton) viewRoot.findViewById(R.id.drawingCheck3);

		View[] views = new View[]{spielSiebenSieben, superSix, ziehungMiSa,
				ziehungMi, ziehungSa, gls};

		// All six buttons send clicks to this fragment's onClick, which updates the model and
		// recalculates the price.
		for (View view : views) {
			view.setOnClickListener(this);
		}

		// Each call copies one button's current state into the model and recalculates, so the
		// price is computed six times here and ends up matching all the buttons.
		handleGameTypeChkForPrice(spielSiebenSieben, LottoModel.Games.SPIEL_77, model);
		handleGameTypeChkForPrice(superSix, LottoModel.Games.SUPER_6, model);
		handleGameTypeChkForPrice(gls, LottoModel.Games.GLUCKSPIRRALE, model);

		handleZiehungChkForPrice(ziehungMiSa, LottoModel.Ziehung.MI_SA, model);
		handleZiehungChkForPrice(ziehungMi, LottoModel.Ziehung.MI, model);
		handleZiehungChkForPrice(ziehungSa, LottoModel.Ziehung.SA, model);
	}

	/**
	 * Sets price calculation logic for games checkables.
	 *
	 * @param view Checkable for pice calculation
	 * @param game Game enum to add/remove from model of current game
	 * @param model Current model of game for which price is calculating
	 */
	protected void handleGameTypeChkForPrice(Checkable view, LottoModel.Games game, LottoModel model) {
		// Unchecked games are removed, so the model always matches the checkbox. This lets
		// resetLayout clear games just by unchecking and calling this again.
		if (view.isChecked()) {
			model.addGame(game);
		} else {
			model.removeGame(game);
		}
		calculatePrice();
	}

	/**
	 * Sets price calculation logic for interval checkables.
	 *
	 * @param view Checkable for pice calculation
	 * @param interval Changes to this interval when new checkbox is chosen
	 */
	@Override
	protected void handleIntervalChkForPrice(CheckableButton view, int interval) {
		// Only a checked button changes the interval; unchecking leaves the model as it was, but
		// the price is still recalculated.
		if (view.isChecked()) {
			model.setInterval(interval);
		}
		calculatePrice();
	}

	/**
	 * Binds buttons to refresh price calculation logic.
	 *
	 * @param view Checkable for pice calculation
	 * @param term Changes game model <code>term</code> when new checkbox is chosen
	 * @param model Game model
	 */
	protected void handleZiehungChkForPrice(CheckableButton view, LottoModel.Ziehung term,
											LottoModel model) {
		// As with intervals, only a checked button sets the term; an unchecked one leaves the
		// previous term in the model.
		if (view.isChecked()) {
			model.setZiehung(term);
		}
		calculatePrice();
	}

	/**
	 * Sets listeners for system choose and profiles.
	 *
	 * @param systemButtonWrapper Button container to bind button and drop profiles from
	 * @param boardWrapper Board view which opens the board screen when clicked
	 * @return Generated listener
	 */

	protected SystemChooseListener setListenerForButton(View systemButtonWrapper, View boardWrapper) {
		// The numbers and fields labels live inside the wrapper; the listener writes the chosen
		// system's counts into them.
		final TextView numbers = (TextView) systemButtonWrapper.findViewById(R.id.numbers);
		final TextView fields = (TextView) systemButtonWrapper.findViewById(R.id.fields);

		// The same listener handles the system button and the board. onClick tells them apart by
		// whether the clicked view is a TextView.
		SystemChooseListener onClickListener = new SystemChooseListener(fields, numbers);
		Button button = (Button) systemButtonWrapper.findViewById(R.id.system_choose_button);
		button.setOnClickListener(onClickListener);
		boardWrapper.setOnClickListener(onClickListener);

		return onClickListener;
	}

	/**
	 * Appends data from already tipped profiles into tipp parameters builder.
	 *
	 * @param paramsBuilder Tipp parameters builder with partial filled data
	 */
	private void appendBlocks(QuickTippParamsBuilder paramsBuilder) {
		// Board i becomes block i + 1. Empty boards are skipped but keep their numbering, so
		// numbers on boards 1 and 3 give blocks 1 and 3.
		for (int i = 0; i < boardIds.length; i++) {
			final BoardView boardView = (BoardView) getView().findViewById(boardIds[i]);

			// Only empty boards are skipped here; unlike the completeness check done before
			// sending, a partly filled board is still added.
			if (boardView.getSelectedNumbersSet().isEmpty()) {
				continue;
			}

			final StringBuilder sb = new StringBuilder();
			// Joins the numbers with "|" in the set's iteration order. For example {3, 17, 42}
			// becomes "3|17|42"; the empty check keeps a separator from appearing before the first
			// number.
			for (final int number : boardView.getSelectedNumbersSet()) {
				if (android.text.TextUtils.isEmpty(sb)) {
					sb.append(String.valueOf(number));
				} else {
					sb.append("|").append(String.valueOf(number));
				}
			}

			LottoSystem selectedSystem = systemListeners[i].enumSelected;

			// Each block carries the URL type of its board's system, taken from the listener at
			// the same index.
			paramsBuilder.addSystemBlock(i + 1, sb.toString(), selectedSystem.getUrlType());
		}
	}

	/**
	 * Retrives the product prefix for tipp parameters builder.
	 *
	 * @return The product prefix, which depends on lotto game type.
	 */
	protected abstract QuickTippParamsBuilder.ProductPrefix getProductUrlPrefix();

	/**
	 * Generates a Bundle object with values from current view.
	 *
	 * @return Filled bundle
	 */
	private Bundle bundleFromViews() {
		final Bundle bundle = new Bundle();

		// The game name is the same fixed value in both game modes.
		bundle.putString("GAME_NAME", "LOTTO_VOLLSYSTEM");
		// The ticket number typed or generated on the bet slip goes in as the special board.
		bundle.putSerializable("special_board", createSerializableFromTicketNumber());

		bundle.putSerializable("board1", getSet(R.id.board1));
		bundle.putSerializable("board2", getSet(R.id.board2));
		bundle.putSerializable("board3", getSet(R.id.board3));

		// System names are stored with enum name(), one per board, in board order.
		bundle.putString("board1_type", systemListeners[0].enumSelected.name());
		bundle.putString("board2_type", systemListeners[1].enumSelected.name());
		bundle.putString("board3_type", systemListeners[2].enumSelected.name());

		return bundle;
	}

	/**
	 * Sets default values when screen re-loads (returns from other activity/fragment).
	 */
	private void clearAllBoards() {
		// Resets every board wrapper's labels to the not-selected state and empties its board
		// view.
		for (int aBoardWrappersId : boardWrappersId) {
			final LinearLayout aBoardWrapper = (LinearLayout) getView().findViewById(aBoardWrappersId);
			final TextView numbers = (TextView) aBoardWrapper.findViewById(R.id.numbers);
			final TextView fields = (TextView) aBoardWrapper.findViewById(R.id.fields);
			final Button button = (Button) aBoardWrapper.findViewById(R.id.system_choose_button);

			clearBoard(numbers);
			button.setText(getString(R.string.system_auswahlen));

			fields.setText(R.string.system_not_selected_indicator);
			numbers.setText(R.string.system_not_selected_indicator);
		}

		int i = 0;
		// Replaces each listener with a new one, which starts at LottoSystem.NONE, so old system
		// choices are dropped along with the labels.
		for (int wrapperId : boardWrappersId) {
			systemListeners[i] = this
					.setListenerForButton(getView().findViewById(wrapperId), getView().findViewById(boardIds[i]));
			i++;
		}
	}

	/**
	 * Clears the board with view of supplied text view.
	 *
	 * @param numbers Text view elements with counter.
	 */
	private void clearBoard(TextView numbers) {
		// The board view is the second child of the numbers label's great-grandparent layout, so
		// this depends on that layout nesting.
		final ViewGroup layout = (ViewGroup) numbers.getParent().getParent().getParent();

		if (null != layout) {
			final BoardView v = (BoardView) layout.getChildAt(1);

			if (null != v) {
				// Boards that are already empty are left untouched; others get an empty number set
				// and the orange40 overlay.
				if (v.getSelectedNumbersSet().size() > 0) {
					v.setSelectedNumbersSet(new HashSet<Integer>());
					v.setOverlayColor(getResources().getColor(R.color.orange40));
				}
			}
		}
	}

	/**
	 * Counts the supplied profiles (boards) which are filled by user.
	 * If means that the data is valid.
	 *
	 * @return Number of filled profiles (0..3)
	 */
	private int countFilledBoards() {
		// Example: boards 1 and 3 complete and board 2 empty gives 2, which sendTicket turns into
		// a quick-tipp field count.
		List<Boolean> list = getBoardsStatuses();
		int sum = 0;

		for (Boolean status : list) {
			if (status) {
				sum++;
			}
		}

		return sum;
	}

	/**
	 * Generates a String representation of supplied lotto number on bet slip (view).
	 *
	 * @return Generated string
	 */
	private String createStringFromTicketNumber() {
		String number = "";
		// Concatenates the text of the inherited ticket-number views in the order of textViewIds;
		// empty views add nothing.
		for (final int id : textViewIds) {
			final TextView tv = (TextView) getView().findViewById(id);
			number += tv.getText().toString();
		}

		return number;
	}

	/**
	 * Checks for each profile whether a system is selected and all its numbers are supplied.
	 *
	 * @return ArrayList with one value per profile, true if the profile is completely filled
	 */
	private ArrayList<Boolean> getBoardsStatuses() {
		final ArrayList<Boolean> list = new ArrayList<>(boardIds.length);
		LottoSystem selectedSystem;

		// A board counts as complete only when its selected count equals the system's number
		// count. For example, a system needing 8 numbers with 7 selected gives false, and no
		// system always gives false.
		for (int i = 0; i < boardIds.length; i++) {
			selectedSystem = systemListeners[i].enumSelected;

			if (selectedSystem == LottoSystem.NONE) {
				list.add(false);
			} else {
				list.add(getSet(boardIds[i]).size() == selectedSystem.getNumbersToSelect());
			}
		}

		return list;
	}

	/**
	 * Checks whether the user supplied at least one profile completely.
	 *
	 * @return True, if at least one profile has a system selected and all its numbers supplied.
	 */
	private boolean isFilledAtLeastOneField() {
		boolean isFilled = false;

		// Stops at the first complete board; if none is complete, the initial false is returned.
		for (int i = 0; i < boardIds.length; i++) {
			LottoSystem selectedSystem = systemListeners[i].enumSelected;

			if (selectedSystem != LottoSystem.NONE) {
				if (getSet(boardIds[i]).size() == selectedSystem.getNumbersToSelect()) {
					return true;
				}
			}
		}

		return isFilled;
	}

	/**
	 * Checks whether a draws date is checked.
	 *
	 * @return True if user checked at least of of three buttons simulation draw date.
	 */
	private boolean isZiehungSet() {
		CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
		CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
		CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

		// Any one of the three draw buttons being checked is enough.
		return (ziehungMi.isChecked() || ziehungMiSa.isChecked() || ziehungSa.isChecked());
	}

	/**
	 * Once user sent tipp, clear up the view and set it in predefine state.
	 */
	private void resetLayout() {
		final ScrollView sv = (ScrollView) getView().findViewById(R.id.ticket_scroll_view);
		// Scrolls back to the top before the fields are reset.
		sv.fullScroll(ScrollView.FOCUS_UP);

		View viewRoot = getView();

		((CheckBox) viewRoot.findViewById(R.id.spiralOfLuckCheckBox)).setChecked(false);
		((CheckBox) viewRoot.findViewById(R.id.spiel77CheckBox)).setChecked(false);
		((CheckBox) viewRoot.findViewById(R.id.super6CheckBox)).setChecked(false);
		// Unchecking first and then running the game handler removes each add-on game from the
		// model and recalculates the price.
		handleGameTypeChkForPrice((CheckBox) viewRoot.findViewById(R.id.spiralOfLuckCheckBox), LottoModel.Games.GLUCKSPIRRALE, model);
		handleGameTypeChkForPrice((CheckBox) viewRoot.findViewById(R.id.spiel77CheckBox), LottoModel.Games.SPIEL_77, model);
		handleGameTypeChkForPrice((CheckBox) viewRoot.findViewById(R.id.super6CheckBox), LottoModel.Games.SUPER_6, model);
		((CheckableButton) viewRoot.findViewById(R.id.drawingCheck1)).setChecked(false);
		((CheckableButton) viewRoot.findViewById(R.id.drawingCheck2)).setChecked(false);
		((CheckableButton) viewRoot.findViewById(R.id.drawingCheck3)).setChecked(false);
		// The inherited duration and week options go back to their defaults.
		resetDurationAndWeekCheckable(viewRoot);

		// Lets the subclass recompute the system price now that the boards and options are reset.
		refreshSystemsForPrice();

		// A new random ticket number replaces the one just sent.
		setTicketRandomNumber(RandomTicket.LOTTO_TEIL_VOLL_SYSTEMS, viewRoot,
				RandomProvider.GenerateMode.LOTTO_TICKET_NUMBER);
	}

	/**
	 * Generates quick tipp url and sends user to specified url screen.
	 */
	private void sendTicket() {
		final CheckBox gluecksSpirale = (CheckBox) getView().findViewById(R.id.spiralOfLuckCheckBox);
		final CheckBox spielSiebenSieben = (CheckBox) getView().findViewById(R.id.spiel77CheckBox);
		final CheckBox superSix = (CheckBox) getView().findViewById(R.id.super6CheckBox);
		final CheckableButton submission = (CheckableButton) getView().findViewById(R.id.ticketDurationCheck);

		// The outer URI asks for a web view showing the quick-tipp content as a sub-screen; the
		// quick-tipp parameters go inside it as "params.url".
		Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
		uriBuilder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
		uriBuilder.addQueryParameter("content", Lotto24Screen.QUICKTIPP.getName());
		uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

		// The field count comes from countFilledBoards, so it covers only complete boards, while
		// appendBlocks below also adds partly filled ones.
		final QuickTippParamsBuilder paramsBuilder = new QuickTippParamsBuilder(getProductUrlPrefix(),
				QuickTippParamsBuilder.QuicktippFields.getQuicktippField(countFilledBoards()),
				QuickTippParamsBuilder.Target.BASKET);

		paramsBuilder.addLottoTicketNumber(createStringFromTicketNumber())
				.addSpiel77(spielSiebenSieben.isChecked()).addSuper6(superSix.isChecked())
				.addSubscription(submission.isChecked()).addDuration(getDuration())
				.addDrawCycle(getDrawCycle());

		// Glücksspirale reuses the same ticket number, subscription flag and duration as the Lotto
		// part.
		if (gluecksSpirale.isChecked()) {
			paramsBuilder.addGluecksSpiraleTicket(createStringFromTicketNumber())
					.addGluecksSpiraleSubscription(submission.isChecked())
					.addGluecksSpiraleDuration(getDuration());
		}

		// The target is appended before the board blocks, matching the order in which the builder
		// receives them.
		paramsBuilder.appendTarget();
		appendBlocks(paramsBuilder);

		uriBuilder.addQueryParameter("params.url", paramsBuilder.build());

		final Uri uri = uriBuilder.build();
		L.d("URI to open is: " + uri);

		final Intent sendTicket = new Intent(getActivity(), LottoSubactivity.class);

		final Bundle bundle = new Bundle();
		bundle.putString("url.extra", uri.toString());
		sendTicket.putExtras(bundle);

		// Uses ACTION_SEND_TICKET, so returning from this screen resets the layout in
		// onActivityResult.
		startActivityForResult(sendTicket, ACTION_SEND_TICKET);
	}

	/**
	 * Opens the board activity with specified data.
	 *
	 * @param boardNum View id of the board to edit
	 * @param numbersPerBoardToSet Count of numbers to select on the board
	 * @param subtitle Title shown on the board screen
	 */
	private void startBoardActivity(int boardNum, int numbersPerBoardToSet, String subtitle) {
		final Bundle bundle = new Bundle();
		bundle.putString("GAME_NAME", "LOTTO_6_OF_49");
		// The board's numbers always go under "board1", whichever board is edited; BOARD_ID tells
		// onActivityResult where to put the result.
		bundle.putSerializable("board1", getSet(boardNum));
		bundle.putString("screen_mode_extra",
				Lotto24ScreenMode.SUB_SCREEN.getName());
		// The jackpot field is passed here; the subtitle parameter, which shadows it, is sent
		// separately as "TITLE".
		bundle.putString("Jackpot", this.subtitle);
		bundle.putString("TITLE", subtitle);
		bundle.putInt("GAME_MODE", gameMode);
		bundle.putInt("BOARD_ID", boardNum);
		bundle.putInt("NUMBERS_TO_SELECT", numbersPerBoardToSet);

		final Intent intent = new Intent(getActivity(), Lotto6of49BoardActivity.class);
		intent.putExtras(bundle);
		// Uses ACTION_BOARD, so the edited numbers come back through onActivityResult.
		startActivityForResult(intent, ACTION_BOARD);
	}

	/**
	 * Holds one board's system choice. It opens the system chooser from the button and the board
	 * screen from the board, and keeps the fields and numbers labels in line with the choice.
	 */
	private class SystemChooseListener implements View.OnClickListener {
		/**
		 * NONE means no system is chosen. A new listener always starts here, which is how
		 * clearAllBoards resets the choices.
		 */
		private LottoSystem enumSelected = LottoSystem.NONE;
		/**
		 * Toggle buttons of the phone chooser. Entry i - 1 belongs to systems[i], because index 0
		 * is handled by the no-system button.
		 */
		private ToggleButton[] buttonsArray;
		private Dialog systemChooseDialog;
		TextView fields;
		TextView numbers;

		SystemChooseListener(TextView fields, TextView numbers) {
			this.fields = fields;
			this.numbers = numbers;
		}

		@Override
		public void onClick(View view) {
			// Button extends TextView, so system button clicks take this branch. Board clicks take
			// the other branch, which casts the view to BoardView.
			if (view instanceof TextView) {
				if (Utils.isTablet(getActivity())) {
					createSystemChooseDialogForTablets((TextView) view);
				} else {
					Dialog d = createSystemChooseDialog((TextView) view);
					d.show();
				}
			} else {
				// A board cannot be edited before its system is chosen, because the system decides
				// how many numbers to select.
				if (LottoSystem.NONE == enumSelected) {
					DialogUtils.displayLottoDialog(getActivity(),
							getString(R.string.please_select_system_first));
				} else {
					ViewGroup group = (ViewGroup) view.getParent();
					TextView numbersView = (TextView) group.findViewById(R.id.numbers);
					String numbersNum = (String) numbersView.getText();

					// The title puts the board's overlay number, parsed as an integer, into the
					// board title format with 3 as the board total.
					String subtitle = String.format(getString(R.string.game_board_title),
							Integer.parseInt(((BoardView) view).getOverlayText()), 3);

					startBoardActivity(view.getId(), enumSelected.getNumbersToSelect(), subtitle);
				}
			}
		}

		protected Dialog createSystemChooseDialog(final TextView textView) {
			systemChooseDialog = new Dialog(getActivity(), R.style.SystemChooseDialog);
			systemChooseDialog.setContentView(R.layout.system_chooser);

			LayoutInflater layoutInflater = systemChooseDialog.getLayoutInflater();
			ViewGroup linearLayout = (ViewGroup) systemChooseDialog.findViewById(R.id.system_chooser_dialog);

			Button noSystem = (Button) linearLayout.findViewById(R.id.no_system);

			// The no-system button is hidden while nothing is chosen. When shown, it passes index
			// 0, which resets the board through updateViewsAndDismissDialog.
			if (LottoSystem.NONE == enumSelected) {
				noSystem.setVisibility(View.GONE);
			} else {
				noSystem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateViewsAndDismissDialog(0, textView);
						textView.setText(getString(R.string.system_auswahlen));

						refreshSystemsForPrice();
					}
				});
			}

			final Button cancel = (Button) linearLayout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					systemChooseDialog.dismiss();
				}
			});

			// Index 0 of systems gets no toggle, since that case is handled by the no-system
			// button; the array is therefore one entry shorter than systems.
			buttonsArray = new ToggleButton[systems.length - 1];

			for (int i = 1; i < systems.length; i++) {
				final ToggleButton systemButton = (ToggleButton) layoutInflater.inflate(
						R.layout.system_chooser_button, linearLayout, false);
				final String systemName = getString(systems[i].getNameResourceId());
				systemButton.setTextOn(systemName);
				systemButton.setTextOff(systemName);

				final int finalIndex = i;
				systemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateViewsAndDismissDialog(finalIndex, textView);
						textView.setText(systemName);

						refreshSystemsForPrice();
						launchBoardActivityIfNeeded();
					}
				});

				// Pre-checks the toggle of the currently chosen system, so reopening the dialog
				// shows the current choice.
				systemButton.setChecked(enumSelected == systems[i]);

				// Inserts at position i, so the system toggles follow the first child of the
				// dialog layout in system order.
				linearLayout.addView(systemButton, i);

				buttonsArray[i - 1] = systemButton;
			}

			return systemChooseDialog;
		}

		private void createSystemChooseDialogForTablets(final TextView textView) {
			GameSystemSelector gameSystemSelector = new GameSystemSelector(getView().getContext());
			gameSystemSelector.setAnimStyle(R.anim.grow_from_top);

			// The clear item is offered only when a system is already chosen, matching the phone
			// dialog.
			if (LottoSystem.NONE != enumSelected) {
				ActionItem noSystemItem = new ActionItem(ID_CLEAR, getString(R.string.no_system), ActionItem.ActionType.BUTTON);

				gameSystemSelector.addActionItem(noSystemItem);
			}

			for (int i = 1; i < systems.length; i++) {
				String systemName = getString(systems[i].getNameResourceId());

				// The item's action id is the system's index in systems, so the default branch of
				// the click handler can use it directly as an index.
				ActionItem item = new ActionItem(i, getString(systems[i].getNameResourceId()),
						ActionItem.ActionType.TOOGLE_BUTTON);
				item.setSelected(enumSelected == systems[i]);

				gameSystemSelector.addActionItem(item);
			}

			gameSystemSelector.addActionItem(new ActionItem(ID_CANCEL, getString(R.string.cancel),
					ActionItem.ActionType.BUTTON));

			gameSystemSelector.setOnActionItemClickListener(new GameSystemSelector.OnActionItemClickListener() {
				@Override
				public void onItemClick(GameSystemSelector source, int position, int actionId) {
					ActionItem item = source.getActionItem(position);

					L.e("onItemClick " + actionId);

					switch (actionId) {
						case ID_CANCEL:
							source.dismiss();
							break;

						case ID_CLEAR:
							// Index 0 goes through the same path as the phone no-system button:
							// the labels are reset and the board is emptied.
							updateViewsForTablets(0, textView);
							textView.setText(getString(R.string.system_auswahlen_tablet));

							refreshSystemsForPrice();

							source.dismiss();
							break;

						default:
							// Stores the chosen system and updates the labels, then may open the
							// board screen, as the phone toggles do.
							updateViewsForTablets(item.getActionId(), textView);
							textView.setText(item.getTitle());

							refreshSystemsForPrice();
							launchBoardActivityIfNeeded();

							source.dismiss();
							break;
					}
				}
			});

			gameSystemSelector.show(textView);
		}

		private void launchBoardActivityIfNeeded() {
			// The board is found through the numbers label's great-grandparent, the same nesting
			// clearBoard uses.
			final ViewGroup layout = (ViewGroup) numbers.getParent().getParent().getParent();

			if (null != layout) {
				String numbersNum = numbers.getText().toString();
				BoardView v = (BoardView) layout.getChildAt(1);

				if (null != v) {
					// The board screen opens only when the board already holds numbers, so the
					// user can adjust them to the new system's count.
					if (v.getSelectedNumbersSet().size() > 0) {
						int boardNum = Integer.parseInt(v.getOverlayText());
						String subtitle = String.format(getString(R.string.game_board_title), boardNum, 3);

						// The number count is read back from the numbers label, which the update
						// step has just set. For example, a label of "8" asks for 8 numbers.
						startBoardActivity(layout.getChildAt(1).getId(), Integer.parseInt(numbersNum), subtitle);
					}
				}
			}
		}

		private void updateViewsAndDismissDialog(int index, TextView textView) {
			// Index 0 is the one the clear paths pass. The reset branch below runs only if
			// systems[0] is NONE.
			enumSelected = systems[index];

			if (enumSelected != LottoSystem.NONE) {
				// Unchecks every toggle except the chosen one. For example, index 3 keeps
				// buttonsArray[2] checked and clears the rest.
				for (int i = 0; i < buttonsArray.length; i++) {
					if (i + 1 != index) {
						buttonsArray[i].setChecked(false);
					}
				}

				fields.setText(String.valueOf(enumSelected.getFieldNum()));
				numbers.setText(String.valueOf(enumSelected.getNumbersToSelect()));
				textView.setText(getString(enumSelected.getNameResourceId()));
			} else {
				fields.setText(R.string.system_not_selected_indicator);
				numbers.setText(R.string.system_not_selected_indicator);
				textView.setText(getString(R.string.system_auswahlen));

				// Dropping the system also empties the board, so no numbers remain without a count
				// to check them against.
				clearBoard(numbers);
			}

			systemChooseDialog.dismiss();
		}

		/**
		 * Used when restoring saved state: it sets the choice and the labels without touching
		 * toggles, dialogs or the board's numbers.
		 */
		private void updateViewsForSystem(LottoSystem lottoSystem, TextView textView) {
			enumSelected = lottoSystem;

			fields.setText(String.valueOf(enumSelected.getFieldNum()));
			numbers.setText(String.valueOf(enumSelected.getNumbersToSelect()));
			textView.setText(getString(enumSelected.getNameResourceId()));
		}

		/**
		 * Same as updateViewsAndDismissDialog but for the tablet selector, which has no toggle
		 * array and dismisses itself in its click handler.
		 */
		private void updateViewsForTablets(int index, TextView textView) {
			enumSelected = systems[index];

			if (enumSelected != LottoSystem.NONE) {
				fields.setText(String.valueOf(enumSelected.getFieldNum()));
				numbers.setText(String.valueOf(enumSelected.getNumbersToSelect()));
				textView.setText(getString(enumSelected.getNameResourceId()));
			} else {
				fields.setText(R.string.system_not_selected_indicator);
				numbers.setText(R.string.system_not_selected_indicator);
				textView.setText(getString(R.string.system_auswahlen));

				clearBoard(numbers);
			}
		}
	}
}
