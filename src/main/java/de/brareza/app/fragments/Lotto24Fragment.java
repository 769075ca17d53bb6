package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.tasks.BasketBadgeTask;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.network.ConnectionManager;
import de.brareza.app.views.BasketView;

import java.util.Arrays;

/**
 * Lotto24Fragment is a base for all fragments in application. It should be used as parent class for all Fragments classes.
 */

public class Lotto24Fragment extends Fragment {

	private static final String TAG = Lotto24Fragment.class.getSimpleName();

	public static final String SCREEN_MODE_PARAM = "screen_mode_extra";

	/**
	 * Lock duration in milliseconds: 60000 means the no-network notification is raised at most
	 * once a minute across all fragments.
	 */
	public static long NETWORK_DIALOG_WAIT = 60000L;

	/**
	 * Static, so the lock is shared by all fragments; while it is held, further fragments resumed
	 * offline do not notify the activity again.
	 */
	private static boolean NETWORK_DIALOG_LOCK = false;
	
	private static CountDownTimer noNetwork;
	
	private Lotto24ScreenMode screenMode;

	public onNetworkStatusChanged nCallback;

	/**
	 * Instance of LoadingObserver, protected so that every derived class can access it to set sub-loaders and control the
	 * loading indicator
	 */
	protected LoadingObserver loadingObserver = null;

	/**
	 * Interface to be implemented by hosting activity so the Fragments can tell the parent activity the status of their access to the
	 * internet.
	 */
	public interface onNetworkStatusChanged {

		void onNetworkStatusChanged(int status);
	}

	/**
	 * Method set an action for an Button click after TextChange action withing the EditText field
	 * 
	 * @param editText
	 *            The EditText which listen to TextChangeAction
	 * @param submitButton
	 *            The Button which action is fired by TextChange, Mainly it take a Submit Button object
	 */
	public static void setTextWatcherAction(EditText editText, final Button submitButton) {
		if (editText != null && submitButton != null) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Add button action
					submitButton.setEnabled(!TextUtils.isEmpty(s.toString()
							.trim()));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		} else {
			L.e("Null EditText or Button");

		}
	}

	/**
	 * @return the screenMode
	 */
	public Lotto24ScreenMode getScreenMode() {
		return screenMode;
	}

	/**
	 * @param screenMode
	 *            the screenMode to set
	 */
	public void setScreenMode(Lotto24ScreenMode screenMode) {
		this.screenMode = screenMode;
	}

	/**
	 * We define the loadingObserver here so all derived fragments have its instance and can hook their loadingIndicator
	 * 
	 * @param activity
	 *            the activity
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a LottoActivity. The shared observer is cleared on each
		// attach so loaders from a previous fragment do not keep the indicator running.
		loadingObserver = ((LottoActivity) getActivity()).getLoadingObserver();
		loadingObserver.clear();

		try {
			// The host must also implement onNetworkStatusChanged; failing that, attaching throws
			// with a message that names the host.
			nCallback = (onNetworkStatusChanged) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onNoNetworkStatusChanged");
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreenMode();
	}

	/**
	 * When the view is created.
	 * 
	 * @param view
	 *            The view
	 * @param savedInstanceState
	 *            The previous state
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().getActionBar()
				.setDisplayShowTitleEnabled(true);
		getActivity().getActionBar()
				.setDisplayShowCustomEnabled(false);
		((LottoActivity) getActivity()).setSubtitle(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		((LottoActivity) getActivity()).getLotto24FragmentManager()
				.setCurrentFragment(this);
		// Each resume runs the network check again, so a fragment that becomes visible while
		// offline can raise the notification.
		handleConnectionDialog();
	}

	/**
	 * Help method to easy and consistent in app restarting Loader or list of loader. Not override this method unless it is strictly necessary.
	 * 
	 * @param loaderId
	 *            loaders id or list of ids
	 * @param loaderCallback
	 *            LoaderCallBack to be implemented inside every fragment
	 * @param useObserver
	 *            indicate if global/local loading Indicator should be started on restarting the loader
	 * @param observer
	 *            observer for loadingIndicator
	 */
	public void restartLoaders(final int[] loaderId, final Bundle bundle, final LoaderManager.LoaderCallbacks loaderCallback,
			final boolean useObserver, final LoadingObserver observer) {
		L.d("Restarting loaders: " + Arrays.toString(loaderId));
		// getLoaderManager is only used when the fragment is added; otherwise the restart is
		// skipped and only an error is logged.
		if (isAdded()) {
			L.d("OK! Fragment is currently added.");
			for (final int loader : loaderId) {
				if (useObserver) {
					// When useObserver is true, the observer must not be null; each loader id is
					// registered before restarting so the indicator covers every loader.
					observer.loadingStarted(loader, true);
				}
				// forceLoad makes every restarted loader fetch again, even when it has cached
				// data.
				getLoaderManager().restartLoader(loader, bundle, loaderCallback)
						.forceLoad();
			}
		} else {
			L.e("BAD! Fragment is currently not added.");
		}
	}

	/**
	 * Internal helper method that checks if network is currently available. If not, the hosting activity is notified
	 * and a lock is held for {@link #NETWORK_DIALOG_WAIT} milliseconds so the notification is not repeated.
	 * <p>
	 * Returns <code>true</code> if there is no view, otherwise whether the lock is held and the network is connected.
	 */
	protected boolean handleConnectionDialog() {
		boolean isConnected = true;
		View v = getView();
		if (v != null) {

			Context ctx = v.getContext();
			if (ConnectionManager.getInstance(ctx)
					.isNetworkConnected()) {
				L.d("Network is already connected.");
			} else {
				// The lock is passed before it is taken, so only the first offline fragment within
				// the wait period triggers the callback.
				setNetworkCallbackForFragment(this, NETWORK_DIALOG_LOCK);

				if (!NETWORK_DIALOG_LOCK) {
					NETWORK_DIALOG_LOCK = true;
					// A tick every 10000 ms only logs; the lock is released in onFinish, after
					// NETWORK_DIALOG_WAIT.
					noNetwork = new CountDownTimer(NETWORK_DIALOG_WAIT, 10000L) {
						@Override
						public void onTick(long millisUntilFinished) {
							L.d("No Network. Lock for dialog loaded.");
						}

						@Override
						public void onFinish() {
							L.d("Lock for dialog loaded finished.");
							NETWORK_DIALOG_LOCK = false;
						}
					};
					noNetwork.start();

				}
			}
			isConnected = NETWORK_DIALOG_LOCK && ConnectionManager.getInstance(ctx)
					.isNetworkConnected();
		}
		return isConnected;
	}

	protected void setUpScreenMode() {
		final Bundle args = getArguments();
		if (args != null) {

			if (args.containsKey(SCREEN_MODE_PARAM)) {
				final Lotto24ScreenMode mode = Lotto24ScreenMode.fromString(args.getString(SCREEN_MODE_PARAM));
				setScreenMode(mode);
			} else {
				// When arguments are present but carry no mode, the fragment counts as a top
				// screen; with no arguments at all the mode stays null.
				setScreenMode(Lotto24ScreenMode.TOP_SCREEN);
			}
		}
	}

	protected void showBasketIcon() {
		BasketView v = BasketView.instance(getActivity());
		if (v == null) {
			((LottoActivity) getActivity()).setRightMenuItemView(v);
		} else {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context _context = getActivity();
					if (_context != null) {
						Intent screenIntent = new Intent(_context, LottoSubactivity.class);
						Bundle bundle = new Bundle();
						Lotto24UriBuilder buider = new Lotto24UriBuilder();
						buider.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
						buider.addQueryParameter("content", Lotto24Screen.BASKET.getName());
						buider.addQueryParameter(SCREEN_MODE_PARAM, Lotto24ScreenMode.SUB_SCREEN.getName());
						bundle.putString("url.extra", buider.build()
								.toString());
						screenIntent.putExtras(bundle);
						startActivity(screenIntent);
					}

				}
			});
			updateBasketBadge(v);
			((LottoActivity) getActivity()).setRightMenuItemView(v);
		}
	}

	protected void updateBasketBadge(BasketView v) {

		// The running badge task is kept in the view's tag, so a new refresh cancels the previous
		// one; false lets a running task finish its current work.
		BasketBadgeTask oldTask = (BasketBadgeTask) v.getTag();
		if (oldTask != null) {
			oldTask.cancel(false);
		}
		AppLog.d(TAG, "Adding basket badge task");
		BasketBadgeTask task = new BasketBadgeTask((LottoActivity) getActivity(), v);
		v.setTag(task);
		task.execute((Void[]) null);

	}

	private void setNetworkCallbackForFragment(final Lotto24Fragment fragment, final boolean lock) {
		if (!(fragment instanceof WebViewsFragment)) {
			// Status 3 is sent only by HomeScreenFragment and 0 by other fragments;
			// WebViewsFragment sends nothing, and nothing is sent while the lock is held.
			if (fragment instanceof HomeScreenFragment && !lock) {
				nCallback.onNetworkStatusChanged(3);
			} else if (!lock) {
				nCallback.onNetworkStatusChanged(0);
			}
		}
	}
}
