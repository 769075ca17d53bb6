/*
 * Shows three ticket tabs on one screen: a row of toggle buttons works as a tab bar, and clicking
 * one checks only that button and swaps the matching child fragment into the container. Once the
 * view exists, setTabs wires the buttons, builds the child fragments and selects the first tab.
 * The checked button's view id is saved with the instance state and clicked again on restore. When
 * a details screen returns, its request code picks the tab to reopen.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import de.brareza.app.R;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.utilities.ApptentiveAnalytics;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.Utils;

public class AllLuckyTicketsFragment extends Lotto24Fragment {

	private LottoTabFragment lottoTabFragment;
	private EuroJackpotTabFragment euroJackpotTabFragment;
	private GlucksspiraleTabFragment glucksspiraleTabFragment;

	/**
	 * Holds the three buttons in order so setChecked and getSelectedTabId can loop over them; it
	 * is filled by setTabs, so both need setTabs to have run first.
	 */
	private ToggleButton[] btns;
	private ToggleButton l6of49Btn;
	private ToggleButton ejpBtn;
	private ToggleButton glsBtn;
	
	/**
	 * Request codes that onActivityResult maps back to the tab of the game whose details screen
	 * returned.
	 */
	static final int ACTION_DETAILS_LOTTO = 256;
	static final int ACTION_DETAILS_EJP = 257;
	static final int ACTION_DETAILS_GLS = 258;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code leaves the current tab unchanged.
		switch (requestCode) {
		case ACTION_DETAILS_LOTTO:
			l6of49Btn.performClick();
			break;
		case ACTION_DETAILS_EJP:
			ejpBtn.performClick();
			break;
		case ACTION_DETAILS_GLS:
			glsBtn.performClick();
			break;
		}

		// Result code 2: the ticket was deleted
		if (resultCode == Lotto24Constants.RESULT_DELETED) {
			// The deleted-ticket notice is shown only on tablets.
			if(Utils.isTablet(getActivity())) {
				DialogUtils.displayLottoDialog(getActivity(), getString(R.string.ticket_deleted));		
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_lucky_tickets_fragent, container,
				false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		showBasketIcon();
		GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the checked button's view id, or 0 when none is checked; onViewStateRestored
		// reads it under the same key.
		outState.putInt("Tab selected", getSelectedTabId());
	}

	@Override
	public void onStart() {
		super.onStart();

		final Handler handler = new Handler();
		// The Apptentive calls run 500 ms later, and the fragment may be detached by then, hence
		// the null check on getActivity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity != null) {
					ApptentiveAnalytics.send(activity, ApptentiveAnalytics.Event.LUCKY_TICKETS);
					ApptentiveAnalytics.showSurvey(activity, ApptentiveAnalytics.Event.LUCKY_TICKETS);
				}
			}
		}, 500);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTabs(view);
		getActivity().setTitle(R.string.glucksscheine);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null) {
			int btnId = savedInstanceState.getInt("Tab selected");
			// 0 means no tab was saved. Clicking the restored button goes through its listener and
			// overrides the first tab that setTabs selected in onViewCreated, which runs before
			// this method.
			if(btnId != 0) {
				ToggleButton btn = (ToggleButton) getView().findViewById(btnId);
				if(btn != null) {
					btn.performClick();
				}
			}
		}
	}

	private View.OnClickListener lottoTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openTabFragment(lottoTabFragment, (ToggleButton) v);
		}
	};

	private View.OnClickListener ejpTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openTabFragment(euroJackpotTabFragment, (ToggleButton) v);
		}
	};

	private View.OnClickListener glsTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openTabFragment(glucksspiraleTabFragment, (ToggleButton) v);
		}
	};

	protected void setTabs(View view) {
		l6of49Btn = (ToggleButton) view.findViewById(R.id.l6of49Btn);
		ejpBtn = (ToggleButton) view.findViewById(R.id.ejpBtn);
		glsBtn = (ToggleButton) view.findViewById(R.id.glsBtn);

		btns = new ToggleButton[] { l6of49Btn, ejpBtn, glsBtn };

		l6of49Btn.setOnClickListener(lottoTabListener);
		ejpBtn.setOnClickListener(ejpTabListener);
		glsBtn.setOnClickListener(glsTabListener);

		// New child instances are made each time the view is created, so none is added yet and the
		// first click always replaces the container.
		lottoTabFragment = new LottoTabFragment();
		lottoTabFragment.setScreenMode(Lotto24ScreenMode.TOP_SCREEN);

		euroJackpotTabFragment = new EuroJackpotTabFragment();
		euroJackpotTabFragment.setScreenMode(Lotto24ScreenMode.TOP_SCREEN);

		glucksspiraleTabFragment = new GlucksspiraleTabFragment();
		glucksspiraleTabFragment.setScreenMode(Lotto24ScreenMode.TOP_SCREEN);

		// The default selection; performClick runs lottoTabListener exactly as a user tap would.
		l6of49Btn.performClick();
	}
	
	/**
	 * Returns the id of the first checked button; setChecked keeps at most one checked.
	 */
	private int getSelectedTabId() {
		int i = 0;
		for (ToggleButton btn : btns) {
			if(btn.isChecked()) {
				i = btn.getId();
				break;
			}
		}
		return i;
	}

	private void openTabFragment(Lotto24Fragment fragment, ToggleButton tabButton) {
		// A tap toggles a ToggleButton, so re-tapping the active tab would uncheck it; setChecked
		// forces it back on.
		setChecked(tabButton);
		// isAdded skips the replace when this fragment is already showing, for example when the
		// active tab is tapped again.
		if (fragment != null && !fragment.isAdded()) {

			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		}
	}

	/**
	 * Compares by reference, checks only activeBtn and unchecks the rest.
	 */
	private void setChecked(ToggleButton activeBtn) {
		for (ToggleButton btn : btns) {
			if (activeBtn == btn) {
				btn.setChecked(true);
			} else {
				btn.setChecked(false);
			}
		}
	}
}
