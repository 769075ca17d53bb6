/*
 * Entry screen that offers login, registration and push-notification settings, each opened in
 * LottoSubactivity through a built action URI passed as a sub-screen. Login and push open native
 * screens by "name", while registration opens a web screen by "content". The shared static
 * isClicked flag lets only one of these navigations start until the next onResume clears it.
 * onResume also shows the basket icon and, when user info and stored credentials are both present,
 * sends the user back to MainActivity.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.log.L;

/**
 * Fragment which shows options login profile which are: login, create new account or push notifications.
 * 
 */

public class LoginRegisterFragment extends Lotto24Fragment {

	private Button loginButton;

	private Button registerButton;

	private Button pushNotificationsButton;

	/**
	 * Captured in onCreate; used only for the Play Services availability check.
	 */
	private Activity activity;

	/**
	 * The flag is static, so it is shared by every instance. A click sets it, so a second quick tap
	 * opens nothing, and onResume clears it again.
	 */
	private static boolean isClicked = false;

	private final View.OnClickListener loginButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isClicked) {
				Lotto24UriBuilder builder = new Lotto24UriBuilder();
				builder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
						.addQueryParameter("name", Lotto24Screen.LOGIN.getName())
						.addQueryParameter(SCREEN_MODE_PARAM, Lotto24ScreenMode.SUB_SCREEN.getName());
				Intent screen = new Intent(getActivity(), LottoSubactivity.class);
				Bundle bundle = new Bundle();
				Intent startingIntent = getActivity().getIntent();
				// The flag is forwarded only when present and true, so LoginFragment's success
				// path can skip opening the profile screen.
				if (startingIntent != null && startingIntent.getBooleanExtra("opened_from_webview", false)) {
					bundle.putBoolean("opened_from_webview",
							startingIntent.getBooleanExtra("opened_from_webview", false));
				}
				bundle.putString("url.extra", builder.build()
						.toString());
				screen.putExtras(bundle);
				startActivity(screen);
				// The flag is set after startActivity, so any further tap on any of the three
				// buttons does nothing until onResume runs again.
				isClicked = true;
			}
		}
	};

	private final View.OnClickListener registerButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isClicked) {
				Lotto24UriBuilder builder = new Lotto24UriBuilder();
				builder.setAction(Lotto24UriAction.OPEN_WEB_VIEW)
						.addQueryParameter("content", Lotto24Screen.REGISTER.getName())
						.addQueryParameter(SCREEN_MODE_PARAM, Lotto24ScreenMode.SUB_SCREEN.getName());
				Intent screen = new Intent(getActivity(), LottoSubactivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url.extra", builder.build()
						.toString());
				screen.putExtras(bundle);
				startActivity(screen);
				isClicked = true;
			}
		}
	};

	private final View.OnClickListener pushButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The availability check runs before the click guard, so without Play Services the
			// dialog appears on every tap and isClicked stays unchanged.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
				DialogUtils.displayLottoDialog(getActivity(), getString(R.string.dialog_no_google_services));
			} else {
				if (!isClicked) {
					Intent screen = new Intent(getActivity(), LottoSubactivity.class);
					Bundle bundle = new Bundle();
					Lotto24UriBuilder builder = new Lotto24UriBuilder();
					builder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW);
					builder.addQueryParameter("name", Lotto24Screen.PUSH_NOTIFICATIONS.getName());
					builder.addQueryParameter(SCREEN_MODE_PARAM, Lotto24ScreenMode.SUB_SCREEN.getName());
					bundle.putString("url.extra", builder.build()
							.toString());
					// Only the push screen passes an explicit title along with its URI.
					bundle.putString("title.extra", getString(R.string.push_notifications));
					screen.putExtras(bundle);
					startActivity(screen);
					isClicked = true;
				}
			}

		}
	};

	/**
	 * When the fragment is created.
	 * 
	 * @param savedInstanceState
	 *            The previous state.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is already attached when onCreate runs, so getActivity returns the host
		// here.
		activity = getActivity();
	}

	/**
	 * Create the view for the login / register screen.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_register_screen, null, false);
		setUpWidgets(view);
		return view;
	}

	/**
	 * When the fragment is resumed
	 */
	@Override
	public void onResume() {
		L.d("### LoginRegisterFragment onResume");
		super.onResume();
		// Cleared on every resume, so returning from any sub-screen makes the buttons work again.
		isClicked = false;
		showBasketIcon();
		GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.PROFIL);
		((LottoActivity) getActivity()).resetTitle();

		// If the keystore check throws, hasCredentials stays false and the redirect below is
		// skipped.
		boolean hasCredentials = false;
		try {
			hasCredentials = LoginManager.hasUserCredentialsStored();
		} catch (KeyStoreHandlerException e) {
 		}

		// user info and stored credentials present: return to the main screen
		if (UserInfo.getInstance()
				.hasData() && hasCredentials) {
			L.d("LoginRegisterFragment starts MainActivity with CLEAR_TOP FLAG");
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// finished instead of a new instance being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Sets up the clickable widget.
	 * 
	 * @param view
	 *            A view
	 */
	private void setUpWidgets(final View view) {
		loginButton = (Button) view.findViewById(R.id.login_btn);
		registerButton = (Button) view.findViewById(R.id.register_btn);
		pushNotificationsButton = (Button) view.findViewById(R.id.push_btn);
		loginButton.setOnClickListener(loginButtonClickListener);
		registerButton.setOnClickListener(registerButtonClickListener);
		pushNotificationsButton.setOnClickListener(pushButtonClickListener);

	}
}
