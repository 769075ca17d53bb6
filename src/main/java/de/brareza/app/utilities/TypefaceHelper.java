/*
 * Loads one typeface from the app's assets and applies it to text views. getInstance caches the
 * first instance it creates, while the public constructor loads the font again on each direct
 * call.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * This class provides TypeFace helpers. Use it to apply the
 * fonts/HelveticaNeueLTStd-BdCn.otf font in code.
 */
public class TypefaceHelper {

    private static final String HELVETICA_NEUEL = "fonts/HelveticaNeueLTStd-BdCn.otf";
    private static TypefaceHelper instance;
    private Typeface font;

    public static TypefaceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceHelper(context);
        }

        return instance;
    }

    public TypefaceHelper(Context context) {
        Context ctx = context.getApplicationContext();
        font = Typeface.createFromAsset(ctx.getAssets(), HELVETICA_NEUEL);
    }

    public void setFont(TextView textView) {
        // Does nothing when either the view or the font is null.
        if (null != textView && null != font) {
            textView.setTypeface(font);
        }
    }
}
