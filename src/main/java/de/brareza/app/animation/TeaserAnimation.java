/*
 * Base for teaser animators such as PhoneTeaser and TabletTeaser. The constructor takes the shared
 * TeaserInfo instance, and animate() calls one of three fade methods chosen by that instance's
 * animation type.
 */
package de.brareza.app.animation;

import android.view.View;
import android.widget.ImageView;

import de.brareza.app.models.teaser.TeaserInfo;

public abstract class TeaserAnimation {
    public ImageView teaser;
    public TeaserInfo teaserInfo;

    public TeaserAnimation() {
        this.teaserInfo = TeaserInfo.getInstance();
    }

    public abstract void dismissTeaser();

    public abstract void init(View rootView);

    public abstract void resetTeaser();

    public abstract void fadeIn();

    public abstract void fadeOutAndIn();

    public abstract void fadeOut();

    /**
     * NONE has no case here, so it does nothing; a null type would throw when switched on.
     */
    public void animate() {
        switch (teaserInfo.getAnimationType()) {
            case IN:
                fadeIn();
                break;
            case OUT_AND_IN:
                fadeOutAndIn();
                break;
            case OUT:
                fadeOut();
                break;
        }
    }
}
