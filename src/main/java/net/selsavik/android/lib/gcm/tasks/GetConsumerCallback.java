package net.selsavik.android.lib.gcm.tasks;

import net.selsavik.android.lib.gcm.models.Consumer;

/**
 * Can be used to react on the response of a HttpGet request
 *
 */
public interface GetConsumerCallback {

	/**
	 * A callback to react on successful HttpGet requests
	 */
	public void onSuccess(Consumer consumer);

	/**
	 * A callback to react on failed HttpGet requests
	 */
	public void onFailure();
}
