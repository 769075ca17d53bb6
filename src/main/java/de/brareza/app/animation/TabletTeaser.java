/*
 * Swaps a content block for the teaser image plus a small companion view on tablets, using appear
 * and disappear animations loaded from resources. init binds the three views and both animations,
 * and must run first. Every view access except the image load goes through setVisibility and
 * startAnimation helpers that skip null views, so layouts that lack a view still work. As on
 * phones, each transition waits for Picasso to load the current teaser image, chosen from the
 * "android" resource map by density plus orientation postfix. The shared hide animation gets a
 * fresh listener on each call.
 */
package de.brareza.app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.brareza.app.R;
import de.brareza.app.utilities.DeviceUtils;

import java.util.HashMap;

public class TabletTeaser extends TeaserAnimation {

    private Animation hide;
    private View hideContent;
    private View lottoSmall;
    private Animation show;

    /**
     * Null-tolerant wrapper: a view that is absent from the layout is simply skipped.
     */
    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void startAnimation(View view, Animation animation) {
        if (view != null) {
            view.startAnimation(animation);
        }
    }

    @Override
    public void dismissTeaser() {
        setVisibility(hideContent, View.VISIBLE);
        setVisibility(lottoSmall, View.GONE);
        setVisibility(teaser, View.GONE);
    }

    @Override
    public void init(View rootView) {
        hideContent = rootView.findViewById(R.id.lotto6aus49);
        lottoSmall = rootView.findViewById(R.id.lotto_small);
        teaser = (ImageView) rootView.findViewById(R.id.dynamic_teaser);

        hide = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.disappear);
        show = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.appear);
    }

    @Override
    public void fadeIn() {
        // Both teaser views start hidden so they can appear together once the content has gone.
        setVisibility(teaser, View.GONE);
        setVisibility(lottoSmall, View.GONE);

        loadTeaserImage(new Runnable() {
            @Override
            public void run() {
                // Chained: the content disappears first, and the teaser views appear only when
                // that animation ends.
                hide.setAnimationListener(new SimpleAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(hideContent, View.GONE);

                        startAnimation(teaser, show);
                        startAnimation(lottoSmall, show);

                        setVisibility(teaser, View.VISIBLE);
                        setVisibility(lottoSmall, View.VISIBLE);
                    }
                });
                startAnimation(hideContent, hide);
            }
        });
    }

    @Override
    public void fadeOutAndIn() {
        // Only the teaser image is swapped here: it disappears, the next image loads, then it
        // appears again; visibility flags are left unchanged.
        hide.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadTeaserImage(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(teaser, show);
                    }
                });
            }
        });

        startAnimation(teaser, hide);
    }

    @Override
    public void fadeOut() {
        hide.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(lottoSmall, View.GONE);
                setVisibility(teaser, View.GONE);

                setVisibility(hideContent, View.VISIBLE);
                // Clears any listener left on show so the content's reappearance triggers nothing
                // further.
                show.setAnimationListener(null);
                startAnimation(hideContent, show);
            }
        });
        // One hide animation object runs on both views, and its listener does the swap back to the
        // content.
        startAnimation(lottoSmall, hide);
        startAnimation(teaser, hide);
    }

    @Override
    public void resetTeaser() {
        if (teaserInfo.getCurrentTeaser() == null) {
            setVisibility(hideContent, View.VISIBLE);
            setVisibility(teaser, View.GONE);
            setVisibility(lottoSmall, View.GONE);
        } else {
            // Visibility flips only after the image loads, so the content stays shown if loading
            // fails.
            loadTeaserImage(new Runnable() {
                @Override
                public void run() {
                    setVisibility(teaser, View.VISIBLE);
                    setVisibility(lottoSmall, View.VISIBLE);
                    setVisibility(hideContent, View.GONE);
                }
            });
        }
    }

    /**
     * Unlike the helpers, this calls teaser.getContext() directly, so both teaser and the current
     * teaser must be non-null. doOnSuccess runs only after a successful load.
     */
    public void loadTeaserImage(final Runnable doOnSuccess) {
        HashMap androidResources =
                (HashMap) teaserInfo.getCurrentTeaser().getResources().get("android");
        String tabletImage = (String) androidResources.get(
                DeviceUtils.getDensity(teaser.getContext()) +
                DeviceUtils.getOrientationPostfix(teaser.getContext()));

        Picasso.with(teaser.getContext())
            .load(tabletImage).into(teaser, new Callback() {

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
}
