/*
 * Implements every TsuchiCallback method as an empty no-op, so subclasses override only the
 * outcomes they handle.
 */
package net.selsavik.android.lib.gcm.tasks;

/**
 * Simple to extends if only one or some behaviours are needed
 *
 */
public class SimpleTsuchiCallback implements TsuchiCallback {

	@Override
	public void onRegister() {

	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onUnregister() {

	}

	@Override
	public void onUpdate() {

	}

}
