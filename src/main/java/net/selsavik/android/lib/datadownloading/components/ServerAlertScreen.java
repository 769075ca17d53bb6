/*
 * Base activity that shows a server alert passed in through an intent, with up to three buttons.
 * The static showServerAlert starts a given subclass with the alert under the "ServerAlert" extra.
 * When that activity calls setContentView, the alert is read back, its title and message fill the
 * standard title and message views, and the subclass's setErrorMode handles the rest. A static
 * isVisible flag blocks a second alert while one is showing: onCreate sets it, and finish or back
 * clears it.
 */
package net.selsavik.android.lib.datadownloading.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.IntentUtils;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public abstract class ServerAlertScreen extends Activity {

	/**
	 * When false, setExtraButton calls are ignored, so setExtraButtonEnabled(false) must come
	 * before them to keep the extra button hidden.
	 */
	private boolean extraButtonEnabled = true;

	/**
	 * Flag which allows to disable showing the same alert if already there one.
	 */
	public static boolean isVisible = false;

	/**
	 * Forwards only when the event's result is a ServerAlert; any other result is dropped without
	 * a log.
	 */
	public static void showServerAlert(Context context, Class<?> alertClazz, CommunicationEvent ev, boolean shouldBeFinished) {
		if (ev.getResult() instanceof ServerAlert) {
			showServerAlert(context, alertClazz, (ServerAlert) ev.getResult(), shouldBeFinished);
		}
	}

	@SuppressLint("InlinedApi")
	public static void showServerAlert(Context context, Class<?> alertClazz, ServerAlert result, boolean shouldBeFinished) {
		if (!isVisible) {

			Intent intent = new Intent(context, alertClazz);
			intent.putExtra("ServerAlert", result);

			// NEW_TASK lets a non-activity context start the screen, and with CLEAR_TOP an
			// existing alertClazz instance in the task is brought forward with the activities
			// above it removed.
			if (shouldBeFinished) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			// CLEAR_TASK exists from API 11, so it is added only there, and for every launch
			// regardless of shouldBeFinished.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			try {
				context.startActivity(intent);

				// The calling activity is finished only after startActivity succeeded, so a failed
				// launch leaves it on screen.
				if (context instanceof Activity && shouldBeFinished) {
					((Activity) context).finish();
				}
			} catch (ActivityNotFoundException e) {
				DebugingUtils.e(alertClazz.getSimpleName(), e.getMessage(), e);
			} catch (ClassCastException e) {
				DebugingUtils.e(alertClazz.getSimpleName(), e.getMessage(), e);
			}
		}
	}

	public void finish() {
		isVisible = false;
		super.finish();
	}

	public void onBackPressed() {
		isVisible = false;
		super.onBackPressed();
	}

	protected abstract void setErrorMode(ServerAlert alert);

	/**
	 * Setup hangs on setContentView because fillViews looks up views in the inflated layout, so
	 * subclasses must use this int overload for the alert to be filled.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setupServerAlert();
	}

	private void setButton(String label, View.OnClickListener listener, int id) {
		TextView button = (TextView) findViewById(id);
		button.setVisibility(View.VISIBLE);

		// A null listener keeps whatever listener the view already had; only text and visibility
		// change.
		if (listener != null) {
			button.setOnClickListener(listener);
		}
		button.setText(label);
	}

	protected void fillViews(ServerAlert alert) {
		if (alert != null) {
			TextView txtTitle = (TextView) findViewById(android.R.id.title);
			txtTitle.setText(alert.getTitle());

			TextView txtMessage = (TextView) findViewById(android.R.id.message);
			txtMessage.setText(alert.getMessage());
		}
	}

	/**
	 * Returns null when there is no intent, no extras or no "ServerAlert" key; fillViews then does
	 * nothing, while setErrorMode still receives the null.
	 */
	protected ServerAlert getDataFromBundle() {
		ServerAlert alert = null;

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();

			if (bundle != null && bundle.containsKey("ServerAlert")) {
				alert = (ServerAlert) bundle.getSerializable("ServerAlert");
			}
		}

		return alert;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVisible = true;
	}

	protected void openPlayStore() {
		startActivity(IntentUtils.createPlayStoreIntent(this));
	}

	protected void setExtraButton(int textId, View.OnClickListener listener) {
		setExtraButton(getString(textId), listener);
	}

	protected void setExtraButton(String label, View.OnClickListener listener) {
		if (extraButtonEnabled) {
			setButton(label, listener, android.R.id.button2);
		}
	}

	protected void setExtraButtonEnabled(boolean enabled) {
		extraButtonEnabled = enabled;
	}

	protected void setNegativeButton(int textId, View.OnClickListener listener) {
		setNegativeButton(getString(textId), listener);
	}

	protected void setNegativeButton(String label, View.OnClickListener listener) {
		setButton(label, listener, android.R.id.button3);
	}

	protected void setPositiveButton(int textId, View.OnClickListener listener) {
		setPositiveButton(getString(textId), listener);
	}

	protected void setPositiveButton(String label, View.OnClickListener listener) {
		setButton(label, listener, android.R.id.button1);
	}

	protected void setupServerAlert() {
		ServerAlert alert = getDataFromBundle();

		fillViews(alert);
		setErrorMode(alert);
	}
}
