/*
 * Slides a block of content down to reveal a dynamic teaser image on phones, and back up to hide
 * it. init binds the views and builds two one-second vertical translations whose distance is the
 * teaser height plus the edge margin. Each fade method starts its animation only after Picasso has
 * loaded the current teaser image into the ImageView. The image URL comes from the current
 * teaser's "android" resource map, keyed by screen density followed by an orientation postfix.
 * init must run before any other method, because the views and animations stay null until then.
 */
package de.brareza.app.animation;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.brareza.app.R;
import de.brareza.app.utilities.DeviceUtils;

import java.util.HashMap;

public class PhoneTeaser extends TeaserAnimation {

    private View slidingContent;

    private TranslateAnimation fadeOut;
    private TranslateAnimation fadeIn;

    @Override
    public void dismissTeaser() {
        teaser.setVisibility(View.GONE);
    }

    @Override
    public void init(View rootView) {
        teaser = (ImageView) rootView.findViewById(R.id.dynamic_teaser);
        slidingContent = rootView.findViewById(R.id.sliding_content);

        setupAnimation();
    }

    private void setupAnimation() {
        final Resources resources = teaser.getContext().getResources();
        // The distance covers the teaser plus its margin so the content clears it fully; for
        // example, a 120px teaser with a 16px margin gives 136px.
        float slideDistance = resources.getDimension(R.dimen.teaser_height)
            + resources.getDimension(R.dimen.margin_from_the_edge_of_the_screen);

        // Slides the content down from -slideDistance to its normal position over one second; only the Y
        // axis moves.
        fadeIn = new TranslateAnimation(0, 0, -slideDistance, 0);
        fadeIn.setDuration(1000);

        // Mirror of fadeIn: moves the content from its normal place up by slideDistance.
        fadeOut = new TranslateAnimation(0, 0, 0, -slideDistance);
        fadeOut.setDuration(1000);
    }

    @Override
    public void fadeIn() {
        loadTeaserImage(new Runnable() {
            @Override
            public void run() {
                slidingContent.startAnimation(fadeIn);
                teaser.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void fadeOutAndIn() {
        // The shared fadeOut animation gets a new listener on each call, replacing the one set by
        // fadeOut(), so its end starts the image load instead of hiding the teaser.
        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadTeaserImage(new Runnable() {
                    @Override
                    public void run() {
                        // fadeIn loads the image once more and only then slides the content down.
                        fadeIn();
                    }
                });
            }
        });

        slidingContent.startAnimation(fadeOut);
    }

    @Override
    public void fadeOut() {
        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                teaser.setVisibility(View.GONE);
            }
        });

        slidingContent.startAnimation(fadeOut);
        // The teaser stays visible while the content slides up over it, and is hidden only by the
        // listener once the slide ends.
        teaser.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetTeaser() {
        if (teaserInfo.getCurrentTeaser() == null) {
            teaser.setVisibility(View.GONE);
        } else {
            teaser.setVisibility(View.VISIBLE);
            // Without a callback the image is just refreshed and no animation runs.
            loadTeaserImage(null);
        }
    }

    /**
     * Runs doOnSuccess only after Picasso reports a successful load; on error nothing runs, so any
     * animation waiting on the image is skipped.
     */
    public void loadTeaserImage(final Runnable doOnSuccess) {
        String imageFileName = getTeaserUrl();

        Picasso.with(teaser.getContext())
            .load(imageFileName)
            .into(teaser, new Callback() {
                @Override
                public void onSuccess() {
                    if (doOnSuccess != null) {
                        doOnSuccess.run();
                    }
                }

                @Override
                public void onError() {
                }
            });

    }

    private String getTeaserUrl() {
        // Requires a current teaser, because getCurrentTeaser() is dereferenced without a null
        // check.
        HashMap androidResource =
                (HashMap) teaserInfo.getCurrentTeaser().getResources().get("android");
        return (String) androidResource.get(
                DeviceUtils.getDensity(teaser.getContext()) +
                DeviceUtils.getOrientationPostfix(teaser.getContext()));
    }
}
