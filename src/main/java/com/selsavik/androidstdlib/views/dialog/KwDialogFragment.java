/*
 * Holds one KwDialog that is created on the first builder() call from the activity given to
 * setActivity. It uses the Holo dark theme from Honeycomb on. setActivity must therefore come
 * first, and setBuilder replaces the cached builder.
 */
package com.selsavik.androidstdlib.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.support.v4.app.Fragment;

public class KwDialogFragment extends Fragment {

    private KwDialog mBuilder;
    private Activity activity;

    public KwDialogFragment() {

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public KwDialog builder() {

        if (mBuilder == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mBuilder = new KwDialog(activity);
            } else {
                mBuilder = new KwDialog(activity, AlertDialog.THEME_HOLO_DARK);
            }
        }

        return mBuilder;
    }

    public void setBuilder(KwDialog builder) {
        mBuilder = builder;
    }
}
