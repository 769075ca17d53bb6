/*
 * Turns a settings switch into a channel subscription change: the button id is mapped back to its
 * channel name, the new state is saved to preferences, and then it is logged to the 360 SDK. None
 * of this runs until the returned Observable is subscribed. If either step throws, the saved
 * preference is set to the opposite state and the error is passed to the subscriber.
 */
package de.brareza.app.push;

import android.content.Context;

import com.zenleren.sdk.D360;

import rx.Observable;
import rx.Subscriber;

public class PushController {

    private static PushController pushController;

    /**
     * A single lazily created instance is shared by all callers; the context argument is used only
     * on the first call, and the constructor ignores it.
     */
    public static PushController getPushController(final Context context) {
        if (pushController == null) {
            pushController = new PushController(context);
        }
        return pushController;
    }

    private PushController(final Context context) {
    }

    public Observable<Void> changeChannelSubscription(final int btnId, final boolean isSubscribed) {
        // The channel is looked up when the Observable is created, not when it is subscribed.
        final String channel = PushUtils.CHANNEL_TO_BUTTON_MAPPING.getReverse(btnId);
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                try {
                    PushUtils.setChannelSubscription(channel, isSubscribed);
                    subscribeChannelTo360(channel, isSubscribed);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Undoes the preference write so the stored state matches the state before the
                    // toggle.
                    PushUtils.setChannelSubscription(channel, !isSubscribed);
                    subscriber.onError(e);
                }
            }
        });
    }

    // 360 subscription status: -1 means on, 0 means off
    private final int getSubscriptionInteger(final boolean isSubscribed) {
        return isSubscribed ? -1 : 0;
    }

    private void subscribeChannelTo360(final String channel, final boolean isSubscribed) {
        D360.events().logSubscriptionToContent(channel,
                PushUtils.getChannelContentString(channel),
                getSubscriptionInteger(isSubscribed), null);
    }
}
