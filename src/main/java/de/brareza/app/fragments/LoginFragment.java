/*
 * Collects a login and a password, stores them as user credentials and asks the hosting
 * LottoActivity to run the login task, then reacts to the task's outcome. A click on the login
 * button disables it, checks that both fields are non-empty, saves the credentials and starts the
 * login with a listener. On failure or error, the listener re-enables the button and wipes the
 * stored credentials and user info. On success it shows a dialog whose OK opens the profile
 * sub-screen (unless the activity came from a web view) and finishes the activity with RESULT_OK.
 * The reset-password link and goToScreen both build an action URI and hand it to LottoSubactivity
 * under "url.extra".
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.screens.Lotto24ScreenType;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.tasks.LoginTask;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;

/**
 * Login fragment. It shows every action connected with login proccess.
 */
public class LoginFragment extends Lotto24Fragment {

	private static final String TAG = LoginFragment.class.getSimpleName();

	private EditText loginText;

	private EditText passwordText;

	private Button loginButton;

	private TextView resetPasswordText;

	private MenuItem loadingMenuItem;

	private final View.OnClickListener loginButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling first blocks a double submission. The button is enabled again only by
			// invalid input below or by the task's onFail or onError; on success the activity
			// finishes instead.
			v.setEnabled(false);
			if (inputIsValid()) {
				triggerLoginProcedure();
				Utils.hideSoftKeyboard(getActivity());

			} else {
				v.setEnabled(true);
				showInvalidInputInfo();
			}
		}
	};
	private final View.OnClickListener resetPasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// reset password
			final Lotto24UriBuilder buider = new Lotto24UriBuilder();
			// The reset-password page is a web screen, so the URI uses the web-view action with
			// the screen name in "content" and opens it as a sub-screen.
			buider.setAction(Lotto24UriAction.OPEN_WEB_VIEW)
					.addQueryParameter("content",	Lotto24Screen.RESET_PASSWORD.getName()).addQueryParameter(SCREEN_MODE_PARAM,
							Lotto24ScreenMode.SUB_SCREEN.getName());
			final Intent screenIntent = new Intent(getActivity(), LottoSubactivity.class);
			final Bundle bundle = new Bundle();
			// LottoSubactivity receives the whole built URI as one string under "url.extra".
			bundle.putString("url.extra", buider.build()
					.toString());
			screenIntent.putExtras(bundle);
			startActivity(screenIntent);
		}
	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// onActivityCreated runs after onCreateView, so loginText has already been set by
		// setUpControls here.
		Utils.showSoftKeyboard(getActivity(), loginText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LottoActivity) getActivity()).setTitle(Lotto24Application.getStaticApplicationContext()
				.getString(R.string.log_in));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_home_screen, menu);
		// The loading item comes from the home-screen menu and starts hidden; the inherited
		// loadingObserver receives it so that it can show and hide the item itself.
		loadingMenuItem = menu.findItem(R.id.action_loading);
		loadingMenuItem.setVisible(false);
		loadingObserver.setMenuItem(loadingMenuItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_screen, null, false);
		setUpControls(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LOGIN);
	}

	/**
	 * Simple method to go to other screen.
	 * 
	 * @param screen
	 *            Lotto24Screen object
	 */
	private void goToScreen(Lotto24Screen screen) {

		Lotto24UriBuilder buider = new Lotto24UriBuilder();
		// Native screens get OPEN_NATIVE_VIEW with their name in "name", while web screens get
		// OPEN_WEB_VIEW with it in "content"; both are opened as sub-screens.
		buider.setAction(screen.getType()
				.equals(Lotto24ScreenType.NATIVE) ? Lotto24UriAction.OPEN_NATIVE_VIEW
						: Lotto24UriAction.OPEN_WEB_VIEW);
		buider.addQueryParameter(screen.getType()
				.equals(Lotto24ScreenType.NATIVE) ? "name" : "content",
				screen.getName());
		buider.addQueryParameter(SCREEN_MODE_PARAM, Lotto24ScreenMode.SUB_SCREEN.getName());
		Intent screenIntent = new Intent(getActivity(), LottoSubactivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url.extra", buider.build()
				.toString());
		screenIntent.putExtras(bundle);
		startActivity(screenIntent);
	}

	private boolean inputIsValid() {
		boolean isInputValid = false;
		// Only the length is checked, so whitespace counts: a password of a single space passes.
		if (loginText.getText().length() > 0 && passwordText.getText().length() > 0)
			isInputValid = true;
		return isInputValid;

	}

	private void saveCredentialsToKeystore() {
		String login = loginText.getText().toString();
		String password = passwordText.getText().toString();
		try {
			// The credentials come from the current field text. If saving throws, a toast is
			// shown, but triggerLoginProcedure still goes on to start the login.
			LoginManager.saveCredentials(new UserCredentials(login, password));
		} catch (KeyStoreHandlerException e) {
			AppLog.d(TAG, "Problems with saving kredentials to keystore");
			Toast.makeText(getActivity(), getActivity().getString(R.string.saving_credentials_problem), Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void setUpControls(View view) {
		loginText = (EditText) view.findViewById(R.id.loginText);
		passwordText = (EditText) view.findViewById(R.id.passwordText);
		loginButton = (Button) view.findViewById(R.id.login_btn);
		resetPasswordText = (TextView) view.findViewById(R.id.reset_password);
		loginButton.setOnClickListener(loginButtonClickListener);
		resetPasswordText.setOnClickListener(resetPasswordClickListener);
		loginText.requestFocus();
	}

	private void showInvalidInputInfo() {
		DialogUtils.displayLottoDialog(getActivity(), getString(R.string.login_failed), new DialogUtils.OkClickListener() {

			@Override
			public void onOkClick() {
				loginText.requestFocus();
			}
		});
	}

	/**
	 * The listener handed to triggerLogin decides what happens after the login task ends; each of
	 * its callbacks uses getActivity and the fields of this fragment.
	 */
	private void startLoginProcedure() {

		// Set listeners for given task. The task reports its result to them: onSuccess, onFail, onError
		((LottoActivity) getActivity()).triggerLogin(new LoginTask.LoginTaskListener() {

			@Override
			public void onError(Throwable t) {
				AppLog.d(TAG, "login error");
				loginButton.setEnabled(true);
				DialogUtils.displayLottoDialog(getActivity(), getString(R.string.network_error_handling_popup_title), null);
				// Failed and erroneous attempts both overwrite the stored credentials with a
				// UserCredentials of nulls and reset the UserInfo singleton, so no login state is
				// left behind.
				clearUserCredentials();
				UserInfo.getInstance()
						.reset();
			}

			@Override
			public void onFail() {
				AppLog.d(TAG, "login fail");
				loginButton.setEnabled(true);
				DialogUtils.displayLottoDialog(getActivity(), getString(R.string.login_failed), null);
				clearUserCredentials();
				UserInfo.getInstance()
						.reset();
			}

			@Override
			public void onSuccess() {
				AppLog.d(TAG, "login succes");
				DialogUtils.displayLottoDialog(getActivity(), getString(R.string.login_ok), new DialogUtils.OkClickListener() {

					@Override
					public void onOkClick() {
						// LoginRegisterFragment puts "opened_from_webview" into the intent it
						// starts only when it is true; when the extra is absent, the default false
						// sends the user on to the profile screen.
						boolean fromWeb = getActivity().getIntent()
								.getBooleanExtra("opened_from_webview", false);
						AppLog.d(TAG, "Login opened from web: " + fromWeb);

						// after login we pass from this fragment into the profile screen, unless opened from a web view.
						if (!fromWeb)
							goToScreen(Lotto24Screen.PROFILE);
						// RESULT_OK is what a caller that started this activity for a result
						// receives; finish then closes the login sub-screen.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});
			}

			private void clearUserCredentials() {
				try {
					LoginManager.saveCredentials(new UserCredentials(null, null, null));
				} catch (KeyStoreHandlerException e) {
				}
			}
		});
	}

	/**
	 * Trigger whole login procedure which includes: <br>
	 * - storing user credentials in keystore<br>
	 * - starting the login task<br>
	 */
	private void triggerLoginProcedure() {
		// The credentials are stored before triggerLogin is called, so they are already in the
		// keystore when the task starts.
		saveCredentialsToKeystore();

		startLoginProcedure();
	}
}
