/*
 * Shows a full-screen, semi-transparent tip overlay that explains the board controls. It comes in
 * a Lotto or an EJP layout, chosen by the type given to newInstance. Callers check shouldShow
 * first: it returns false on a phone in landscape, and otherwise returns true until the
 * "BOARD_DETAIL_TIP_SHOWN" flag is set in the "pref" preferences. Tapping the tip container sets
 * that flag and dismisses the dialog. onCreateDialog supplies the empty full-screen window.
 * onCreateView then inflates the chosen layout, colours its header controls orange and white, and
 * pushes the header down below the activity's action bar and title view with a computed top
 * margin.
 */
package de.brareza.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.utilities.Utils;

import org.jetbrains.annotations.NotNull;

public class TipDialogFragment extends DialogFragment {

    /**
     * Argument key for the overlay type; any stored value other than TYPE_LOTTO selects the EJP
     * layout.
     */
    private static final String TYPE_KEY = "type_key";
    public static final int TYPE_LOTTO = 0;
    public static final int TYPE_EJP = 1;
    public static final String TAG = TipDialogFragment.class.getSimpleName();

    /**
     * Puts the type into the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static TipDialogFragment newInstance(int type) {
        TipDialogFragment fragment = new TipDialogFragment();
        Bundle args = new Bundle();

        args.putInt(TYPE_KEY, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A phone in portrait with the flag unset gives true. A phone in landscape gives false
     * whatever the flag says. A tablet in any orientation depends only on the flag.
     */
    public static boolean shouldShow(Context context) {

        //Do not show the tip in landscape mode on phones
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
            || Utils.isTablet(context)) {
            SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            return !sharedPref.getBoolean("BOARD_DETAIL_TIP_SHOWN", false);
        }

        return false;
    }

    /**
     * A null context is ignored; apply() writes the flag without blocking the caller.
     */
    private static void saveToPreferences(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("BOARD_DETAIL_TIP_SHOWN", true);
            editor.apply();
        }
    }

    /**
     * The dialog has no title, and both the window and the root fill the screen. The translucent
     * black background is set on the window, so everything outside the inflated content is dimmed.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Root view of the dialog content, created at runtime
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent_80percent_black));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Only a tap on the tip container records the flag. Any other dismissal leaves it unset, so
     * shouldShow keeps returning true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main = inflateLayout(inflater, container);

        View tipContainer = main.findViewById(R.id.tip_container);
        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToPreferences(getActivity());
                TipDialogFragment.this.dismiss();
            }
        });

        return main;
    }

    /**
     * Walks the whole view tree below parent. Each TextView, which includes Buttons as a subclass,
     * is recoloured, nested groups are searched depth-first, and null children are skipped.
     */
    private void changeTextColorRecursive(@NotNull ViewGroup parent, int color) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (child != null) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(color);
                } else if (child instanceof ViewGroup) {
                    changeTextColorRecursive((ViewGroup) child, color);
                }
            }
        }
    }

    /**
     * With a non-null container, this two-argument inflate attaches the layout to the container
     * and returns the container. The styling lookups then search from there, which still finds the
     * inflated views.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View mainDialogView;

        if (getArguments().getInt(TYPE_KEY) == TYPE_LOTTO) {
            mainDialogView = inflater.inflate(R.layout.ticket_detail_overlay, container);
            styleDialogLotto(mainDialogView);
        } else {
            mainDialogView = inflater.inflate(R.layout.ticket_detail_overlay_ejp, container);
            styleDialogEJP(mainDialogView);
        }

        return mainDialogView;
    }

    private void styleDialogEJP(View main) {
        /*
         Style the EJP specific elements for the overlay.
         styleDialogLotto does the same for the Lotto overlay, with minor differences.
         */
        View overlayHeader = main.findViewById(R.id.header_overlay);
        // The header may be missing from the layout; in that case only the description texts below
        // are set.
        if (overlayHeader != null) {
            //Roll the numbers button
            Button randomBtn = (Button) overlayHeader.findViewById(R.id.ejp_random_button);
            //Clear all selections button
            Button clearBtn = (Button) overlayHeader.findViewById(R.id.ejp_deselect_all);
            //Layout holding the Numbers section
            ViewGroup numbers = (ViewGroup) overlayHeader.findViewById(R.id.header_info_numbers);
            //Layout holding the Stars section
            ViewGroup stars = (ViewGroup) overlayHeader.findViewById(R.id.header_info_stars);
            ViewGroup vg = (ViewGroup) overlayHeader.findViewById(R.id.header_info_ejp);

            randomBtn.setBackgroundResource(R.color.orange);
            clearBtn.setBackgroundResource(R.color.orange);
            stars.setBackgroundResource(R.color.orange);
            numbers.setBackgroundResource(R.color.orange);

            changeTextColorRecursive(numbers, Color.WHITE);
            changeTextColorRecursive(stars, Color.WHITE);

            // Top margin = action bar height + title height, if the title view is present, + the
            // form margin dimen. For example, 56 + 40 + 8 = 104 px, with 8 px on each side. Unlike
            // the Lotto variant there is no theme fallback here, so the activity must have an
            // action bar.
            int totalTopMargin = getActivity().getActionBar().getHeight();
            View title = getActivity().findViewById(R.id.title);
            if (title != null) {
                totalTopMargin += title.getHeight();
            }

            int marginInPx = getActivity().getResources().getDimensionPixelSize(R.dimen.ticket_form_detail_margin);
            totalTopMargin += marginInPx;

            ViewGroup.LayoutParams headerParams = overlayHeader.getLayoutParams();
            // Copies the header's width and height into new RelativeLayout params so the margins
            // can be set on them.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(headerParams);
            p.topMargin = totalTopMargin;
            p.rightMargin = marginInPx;
            p.leftMargin = marginInPx;

            overlayHeader.setLayoutParams(p);

            // Only on phones does the EJP info group also get the orange background.
            if (!Utils.isTablet(getActivity()) && vg != null) {
                vg.setBackgroundResource(R.color.orange);
            }
        }

        // These four texts are stored as HTML and parsed, so markup in the string resources is
        // rendered; the EJP and Lotto variants share all four strings.
        TextView msg = (TextView) main.findViewById(R.id.ticket_overlay_msg);
        msg.setText(Html.fromHtml(getActivity().getString(R.string.random_clear_buttons_description)), TextView.BufferType.SPANNABLE);
        TextView statusMsg = (TextView) main.findViewById(R.id.status_desc);
        statusMsg.setText(Html.fromHtml(getActivity().getString(R.string.status_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView swypeDesc = (TextView) main.findViewById(R.id.swype_desc);
        swypeDesc.setText(Html.fromHtml(getActivity().getString(R.string.swype_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView backDesc = (TextView) main.findViewById(R.id.back_overlay_desc);
        backDesc.setText(Html.fromHtml(getActivity().getString(R.string.back_overlay_desc)), TextView.BufferType.SPANNABLE);
    }

    /**
     * Lotto variant of styleDialogEJP. It colours the header buttons and the selected-count group,
     * resets the count to "0", and positions the header with a different top margin rule.
     */
    private void styleDialogLotto(View main) {
        LinearLayout overlayHeader = (LinearLayout) main.findViewById(R.id.header_overlay);
        if (overlayHeader != null) {
            Button randomBtn = (Button) overlayHeader.findViewById(R.id.lotto_random_button);
            Button clearBtn = (Button) overlayHeader.findViewById(R.id.lotto_deselect_all);

            // These four labels are set to white individually rather than through
            // changeTextColorRecursive.
            ViewGroup vg = (ViewGroup) overlayHeader.findViewById(R.id.selected_items);//Layout holding textviews that display how many/out of how many numbers are selected

            randomBtn.setBackgroundResource(R.color.orange);
            clearBtn.setBackgroundResource(R.color.orange);
            vg.setBackgroundResource(R.color.orange);

            TextView selected = (TextView) overlayHeader.findViewById(R.id.current_selected);
            TextView von = (TextView) overlayHeader.findViewById(R.id.x_of_y);
            TextView maxNumbers = (TextView) overlayHeader.findViewById(R.id.max_number);
            TextView selectedDesc = (TextView) overlayHeader.findViewById(R.id.selected_numbers_label);

            selected.setTextColor(Color.WHITE);
            von.setTextColor(Color.WHITE);
            maxNumbers.setTextColor(Color.WHITE);
            selectedDesc.setTextColor(Color.WHITE);
            selected.setText("0");

            // The action bar height is taken from the live action bar, or from the theme's
            // actionBarSize attribute if there is none, or is 0 if that attribute cannot be
            // resolved.
            int totalTopMargin = 0;
            if (getActivity().getActionBar() != null) {
                totalTopMargin = getActivity().getActionBar().getHeight();
            } else {
                TypedValue tv = new TypedValue();
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    totalTopMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
            }

            View title = getActivity().findViewById(R.id.title);

            if (title != null) {
                totalTopMargin += title.getHeight();
            }

            // A fixed 2 dp is added here instead of the form margin dimen; for example, 56 + 40 +
            // 2 dp gives 102 px at density 2.
            totalTopMargin += Utils.dp2px(getActivity(), 2);


            ViewGroup.LayoutParams headerParams = overlayHeader.getLayoutParams();
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(headerParams);

            p.topMargin = totalTopMargin;

            int marginInPx = getActivity().getResources().getDimensionPixelSize(R.dimen.ticket_form_detail_margin);
            // The left and right margins are both the form margin, so the header is inset equally
            // from both sides.
            p.rightMargin = p.leftMargin = marginInPx;
            overlayHeader.setLayoutParams(p);
            // Centres the header's children horizontally within the narrowed header.
            overlayHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        TextView msg = (TextView) main.findViewById(R.id.ticket_overlay_msg);
        msg.setText(Html.fromHtml(getActivity().getString(R.string.random_clear_buttons_description)), TextView.BufferType.SPANNABLE);
        TextView statusMsg = (TextView) main.findViewById(R.id.status_desc);
        statusMsg.setText(Html.fromHtml(getActivity().getString(R.string.status_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView swypeDesc = (TextView) main.findViewById(R.id.swype_desc);
        swypeDesc.setText(Html.fromHtml(getActivity().getString(R.string.swype_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView backDesc = (TextView) main.findViewById(R.id.back_overlay_desc);
        backDesc.setText(Html.fromHtml(getActivity().getString(R.string.back_overlay_desc)), TextView.BufferType.SPANNABLE);
    }

}
