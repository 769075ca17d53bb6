/*
 * Builds an AlertDialog whose whole body is an inflated custom layout instead of the platform's
 * own dialog parts. Construction inflates kw_dialog, looks up the icon, title, message, two
 * buttons, dividers and content holder, inflates kw_dialog_content into the holder, and passes the
 * layout to the builder through setView. The overridden setters write straight into those views.
 * The button setters and hide helpers keep countButtons, and setDivider turns that count into
 * which vertical dividers are visible.
 */
package com.selsavik.androidstdlib.views.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsavik.androidstdlib.R;

public class KwDialog extends Builder {
	/**
	 * Values for the type argument of setNegativeButton: SMALL shrinks the negative button's text
	 * and leaves it out of countButtons, and any other value counts it.
	 */
	public static final int NORMAL = 1;
	public static final int SMALL = 0;

	public static final int ICON_SMALL = 26;
	public static final int ICON_MEDIUM = 34;
	public static final int ICON_LARGE = 42;

	private static final int TWO_BUTTONS = 2;
	/**
	 * Equals 3, and setDivider shows both vertical dividers only when countButtons is exactly this
	 * value.
	 */
	private static final int MAX_BUTTONS = TWO_BUTTONS + 1;

	/**
	 * Below Honeycomb the untheme constructor is used, because the themed constructor and
	 * THEME_HOLO_DARK need API 11.
	 */
	public static KwDialog builder(Activity inActivity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return new KwDialog(inActivity);
		} else {
			return new KwDialog(inActivity, AlertDialog.THEME_HOLO_DARK);
		}
	}

	private AlertDialog dialog;
	private View dividerVerOne;
	private View dividerVerTwo;

	protected FrameLayout mContentHolder;

	/**
	 * Incremented by every setPositiveButton call and every non-SMALL setNegativeButton call,
	 * decremented by the hide helpers, and read only by setDivider.
	 */
	private int countButtons = 0;
	protected Activity activity;

	private View dialogView;

	protected ImageView mIcon;
	protected TextView mTitle;
	protected TextView mMessage;

	protected Button mButtonOne;
	protected Button mButtonTwo;

	protected ProgressBar mProgress;
	protected EditText mInput;

	public KwDialog(Activity inActivity) {
		super(inActivity);
		init(inActivity);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public KwDialog(Activity inActivity, int theme) {
		super(inActivity, theme);
		init(inActivity);
	}

	/**
	 * Creates the AlertDialog on the first call and returns that same instance afterwards.
	 */
	public AlertDialog dialog() {
		if (dialog == null) {
			dialog = super.create();
		}
		return dialog;
	}

	/**
	 * removeAllViews also drops the content added by setContentView, so mInput and mProgress are
	 * no longer in the layout after this.
	 */
	public void addCustomView(View customView) {
		if (mMessage != null) {
			mMessage.setVisibility(View.GONE);
		}
		mContentHolder.removeAllViews();
		mContentHolder.addView(customView);
	}

	/**
	 * Does nothing but return this when the layout has no icon view.
	 */
	@Override
	public Builder setIcon(Drawable iconDrawable) {
		if (mIcon != null) {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageDrawable(iconDrawable);
		}
		return this;
	}

	@Override
	public Builder setIcon(int drawable) {
		return setIcon(activity.getResources().getDrawable(drawable));
	}

	@Override
	public Builder setMessage(CharSequence message) {

		if (mMessage != null) {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(message);
		}
		return this;
	}

	public Builder setNegativeButton(View.OnClickListener onClick) {
		return setNegativeButton(
				activity.getString(R.string.btn_cancel), onClick);
	}

	public Builder setNegativeButton(CharSequence text,
			final View.OnClickListener onClick) {
		return setNegativeButton(text, NORMAL, onClick);
	}

	/**
	 * For example, a positive button plus a NORMAL negative gives a count of 2, which shows the
	 * first divider; with a SMALL negative the count stays 1, which hides both dividers.
	 */
	public Builder setNegativeButton(CharSequence text, int type,
			final View.OnClickListener onClick) {

		if (mButtonTwo != null) {
			mButtonTwo.setVisibility(View.VISIBLE);
			mButtonTwo.setText(text);

			if (type == SMALL) {
				mButtonTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				countButtons++;
			}

			// Runs after the count change so the dividers match the new count.
			setDivider();

			mButtonTwo.setOnClickListener(onClick);
		}
		return this;

	}

	/**
	 * Every call adds one to countButtons, also when the button is already shown.
	 */
	public Builder setPositiveButton(CharSequence text,
			final View.OnClickListener onClick) {

		if (mButtonOne != null) {
			mButtonOne.setVisibility(View.VISIBLE);
			mButtonOne.setText(text);
			mButtonOne.setOnClickListener(onClick);
			countButtons++;

			setDivider();
		}
		return this;

	}

	public Builder setPositiveButton(View.OnClickListener onClick) {
		return setPositiveButton(
				activity.getString(android.R.string.ok), onClick);
	}

	@Override
	public Builder setTitle(CharSequence title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
		return this;
	}

	@Override
	public Builder setTitle(int titleId) {
		return setTitle(activity.getResources().getString(titleId));
	}

	/**
	 * Throws when kw_dialog_content had no progress bar. Showing progress hides the positive
	 * button, which also lowers the button count.
	 */
	public ProgressBar showProgress() throws NullPointerException {

		if (mProgress == null) {
			throw new NullPointerException("Couldn't find a ProgressBar");
		}

		mProgress.setVisibility(View.VISIBLE);

		hidePositiveButton();

		return mProgress;
	}

	/**
	 * Throws when kw_dialog_content had no input field.
	 */
	public EditText useTextInput(String hint) throws NullPointerException {

		if (mInput == null) {
			throw new NullPointerException("Couldn't find an EditText!");
		}

		mInput.setVisibility(View.VISIBLE);
		mInput.setHint(hint);

		// show a "Done" action on the keyboard
		mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInput.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);

		// Hides the soft keyboard from the field's window once the field loses focus.
		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		return this.mInput;
	}

	private void hideNegativeButton() {
		if (mButtonTwo != null) {
			mButtonTwo.setVisibility(View.GONE);
			countButtons--;
			setDivider();
		}
	}

	/**
	 * Decrements the count without checking whether the button was counted. A call before
	 * setPositiveButton takes it below zero, which setDivider treats like fewer than two buttons.
	 */
	private void hidePositiveButton() {
		if (mButtonOne != null) {
			mButtonOne.setVisibility(View.GONE);
			countButtons--;
			setDivider();
		}
	}

	/**
	 * activity must be set before createView, because inflation and setContentView use it.
	 */
	private void init(Activity inActivity) {

		activity = inActivity;

		createView();
		setView(dialogView);
	}

	/**
	 * A count of 0 or 1 hides both dividers, 2 shows only the first, and 3 shows both. Any other
	 * value leaves them as they were.
	 */
	private void setDivider() {
		if (countButtons < TWO_BUTTONS) {
			dividerVerOne.setVisibility(View.GONE);
			dividerVerTwo.setVisibility(View.GONE);
		} else if (countButtons == TWO_BUTTONS) {
			dividerVerOne.setVisibility(View.VISIBLE);
			dividerVerTwo.setVisibility(View.GONE);
		} else if (countButtons == MAX_BUTTONS) {
			dividerVerOne.setVisibility(View.VISIBLE);
			dividerVerTwo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reuses an already inflated dialogView, so calling this again only repeats the lookups and
	 * adds a second content layout.
	 */
	protected void createView() {
		if (dialogView == null) {
			dialogView = View.inflate(activity, R.layout.kw_dialog, null);
		}

		mIcon = (ImageView) dialogView.findViewById(R.id.icon);
		mTitle = (TextView) dialogView.findViewById(android.R.id.title);
		mMessage = (TextView) dialogView.findViewById(R.id.message);
		mButtonOne = (Button) dialogView.findViewById(android.R.id.button1);
		dividerVerOne = dialogView.findViewById(R.id.divider_ver_one);
		mButtonTwo = (Button) dialogView.findViewById(android.R.id.button2);
		dividerVerTwo = dialogView.findViewById(R.id.divider_ver_two);

		mContentHolder = (FrameLayout) dialogView
				.findViewById(android.R.id.custom);

		setContentView();
	}

	/**
	 * mInput and mProgress stay null when the content layout lacks those ids, and showProgress and
	 * useTextInput check for that.
	 */
	protected void setContentView() {
		View contentView = View.inflate(activity, R.layout.kw_dialog_content, null);

		if (contentView != null) {
			mContentHolder.addView(contentView);

			mInput = (EditText) contentView.findViewById(R.id.dialog_input);
			mProgress = (ProgressBar) contentView
					.findViewById(R.id.dialog_progress);
		}
	}

	/**
	 * color is a resource id that is resolved to a colour value before it is applied to the title
	 * divider.
	 */
	protected void setDividerColor(int color) {
		if (dialogView != null) {
			color = this.activity.getResources().getColor(color);
			dialogView.findViewById(R.id.titleDivider).setBackgroundColor(color);
		}
	}

	/**
	 * Moves the button row out of the scroll view and replaces the scroll view with a vertical
	 * layout that holds the list above the buttons. buttons must be a direct child of the scroll
	 * view's first child, otherwise it keeps its parent and the later addView fails.
	 */
	protected void addBlankListView(ListView lv) {

		ScrollView sv  = (ScrollView) this.dialogView.findViewById(R.id.scrollView);
		View buttons = sv.findViewById(R.id.buttons);

		ViewGroup scrollContent = (ViewGroup) sv.getChildAt(0);
		scrollContent.removeView(buttons);

		ViewGroup parent = (ViewGroup) this.dialogView;
		parent.removeView(sv);

		LinearLayout newContent = new LinearLayout(this.activity);
		newContent.setOrientation(LinearLayout.VERTICAL);
		newContent.addView(lv);
		newContent.addView(buttons);

		parent.addView(newContent);
	}
}
