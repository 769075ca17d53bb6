package de.brareza.app.utilities;

import android.content.Context;
import android.content.Intent;

import de.brareza.app.activities.MainActivity;

/**
 * Helper class for intent creation.
 */
public class LottoIntentHelper {

	public static final String DIALOG_TITLE = "dialog.title";
	public static final String DIALOG_TEXT = "dialog.text";
	public static final String DIALOG_URL = "dialog.url";

	/**
	 * @param context nonNull
	 * @return an Intent starting the Main Activity with FLAG_ACTIVITY_CLEAR_TOP,
	 * so activities above an existing Main Activity are cleared.
	 */
	public static Intent createStartMainActivityIntent(final Context context) {
		final Intent result = new Intent(context, MainActivity.class);
		// When a MainActivity already exists in the task, the activities above it are finished and
		// it is brought back to the front.
		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return result;
	}

}
