/*
 * Tracks a set of registered loader ids and drives loading UI from their state: an optional
 * overlay, a progress bar and a rotating menu item. loadingStarted marks a loader as working and
 * shows the UI. loadingFinished marks it done and, once no registered id is still working, fades
 * and hides the UI and reports success to the listener. Views, menu item and listener are injected
 * through setters and may be set at any time, and each UI step checks them for null before use.
 */
package de.brareza.app.utilities;

import android.support.v4.view.MenuItemCompat;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.brareza.app.R;
import de.brareza.app.utilities.log.AppLog;

import java.util.Arrays;

public class LoadingObserver {
	/**
	 * updateLoadingState checks only these registered ids, so a loader that was started but never
	 * registered does not keep loading open.
	 */
	private int[] loaderIds = new int[0];

	private boolean loading = false;

	private MenuItem menuItem;
	private ObjectAnimator menuAnimator;

	private View overlay;

	private ProgressBar progressBar;

	private OnLoadingFinishedListener listener;

	/**
	 * Working flag per id. Registered ids start as false, and loadingStarted can also add
	 * unregistered ids here.
	 */
	private SparseBooleanArray workingLoaders = new SparseBooleanArray();

	/**
	 * Registers every given id as idle. The array is stored as passed, and addLoaderId later
	 * replaces it with a grown copy.
	 */
	public LoadingObserver(int[] loadersIds) {
		this();
		this.loaderIds = loadersIds;
		for (int loadersId : loadersIds) {
			workingLoaders.put(loadersId, false);
		}
	}

	public LoadingObserver() {
	}

	/**
	 * A duplicate id is only logged. Otherwise the array grows by one and the new id starts as
	 * idle.
	 */
	public void addLoaderId(int id) {
		if (isLoaderAdded(id)) {
			AppLog.d(getClass().getSimpleName(), "Id '" + id + "' already added");
		} else {
			int[] list = Arrays.copyOf(loaderIds, loaderIds.length + 1);
			list[loaderIds.length] = id;
			loaderIds = list;

			workingLoaders.put(id, false);
		}
	}

	/**
	 * Drops all ids, reports an unsuccessful finish to the current listener and then detaches it.
	 * The loading flag and the views are left unchanged.
	 */
	public void clear() {
		this.loaderIds = new int[0];
		this.workingLoaders = new SparseBooleanArray();
		if (listener != null) {
			listener.onLoadingFinished(false);
		}
		setOnLoadingFinishedListener(null);
	}

	public void loadingFinished(int loaderId) {
		// Ids that were never registered or started are ignored.
		if (this.workingLoaders.indexOfKey(loaderId) >= 0) {
			this.workingLoaders.put(loaderId, false);
			updateLoadingState();

			// Teardown runs only when no registered id is still working. Calling this again for an
			// idle id repeats the teardown.
			if (!this.loading) {
				if (this.menuAnimator != null) {
					// Stops further repeats of the endless rotation instead of cancelling the
					// animation.
					this.menuAnimator.setRepeatCount(0);
				}

				if (this.menuItem != null) {
					this.menuItem.setVisible(false);
				}

				if (this.overlay != null) {
					// Fades the overlay over one second, and hides the overlay and the progress
					// bar only when the fade ends or is cancelled.
					ViewPropertyAnimator.animate(this.overlay).setDuration(1000).alpha(0f).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (LoadingObserver.this.overlay != null) {
								LoadingObserver.this.overlay.setVisibility(View.GONE);
							}
							if (LoadingObserver.this.progressBar != null) {
								LoadingObserver.this.progressBar.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							if (LoadingObserver.this.overlay != null) {
								LoadingObserver.this.overlay.setVisibility(View.GONE);
							}
							if (LoadingObserver.this.progressBar != null) {
								LoadingObserver.this.progressBar.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();
				}

				if (listener != null) {
					listener.onLoadingFinished(true);
				}

			}
		}
	}

	public void loadingStarted(int loaderId, boolean fadeScreen) {
		// Sets loading without checking registration, so only a registered id can later clear it.
		this.loading = true;
		this.workingLoaders.put(loaderId, true);

		if (fadeScreen) {
			if (this.overlay != null) {
				// Snaps the overlay to full opacity at once and attaches no listener, so this
				// animation hides nothing.
				ViewPropertyAnimator.animate(this.overlay).setDuration(0).alpha(1f).setListener(null).start();
				this.overlay.setVisibility(View.VISIBLE);
			}
		}

		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setMenuItem(MenuItem item) {
		// A menu item set while loading is shown and starts spinning at once; otherwise it is
		// hidden.
		if (item != null) {
			this.menuItem = item;

			this.menuItem.setVisible(loading);

			if (loading) {
				animateMenuItem();
			}
		}
	}

	public void setOnLoadingFinishedListener(OnLoadingFinishedListener listener) {
		this.listener = listener;
	}

	public void setOverlayView(View overlay) {
		this.overlay = overlay;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	private void animateMenuItem() {
		// The action view is cast to ImageView. It turns 360 degrees every 750 ms until
		// loadingFinished stops the repeats.
		ImageView view = (ImageView) MenuItemCompat.getActionView(this.menuItem);

		if (view != null) {
			view.setImageResource(R.drawable.ic_action_navigation_refresh);
			this.menuAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
			this.menuAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			this.menuAnimator.setDuration(750);
			this.menuAnimator.start();
		}
	}

	private boolean isLoaderAdded(int id) {
		boolean added = false;

		for (int loaderId : loaderIds) {
			if (id == loaderId) {
				added = true;
				break;
			}
		}

		return added;
	}

	private void updateLoadingState() {
		// Loading ends when no registered id is working, which is true at once when no ids are
		// registered. This method never sets loading back to true.
		boolean finished = true;

		for (int id : loaderIds) {
			if (this.workingLoaders.get(id)) {
				finished = false;
				break;
			}
		}

		if (finished) {
			this.loading = false;
		}
	}

	public interface OnLoadingFinishedListener {
		public void onLoadingFinished(boolean success);
	}
}
