package net.selsavik.android.lib.gcm.tasks;

/**
 * Can be used to react on the response of a TsuchiCall
 *
 */
public interface TsuchiCallback {

	/**
	 * A callback to react on successful HttpPost requests
	 */
	public void onRegister();

	/**
	 * A callback to react on successful HttpPut requests
	 */
	public void onUpdate();

	/**
	 * A callback to react on successful HttpDelete requests
	 */
	public void onUnregister();

	/**
	 * A callback to react on failed requests
	 */
	public void onFailure();
}
