package com.zenleren.sdk;

/**
 * A channel to use instead of the default one for the tracking calls.
 */
public class D360Channel {

    /**
     * The name of the network
     */
    private String mName;

    /**
     * True if the user wants to opt-in,  false the other way around
     */
    private boolean mOptIn;

    /**
     * The private constructor
     *
     * @param name
     */
    private D360Channel(String name){
        this.mName = name;
    }

    /**
     * @return the push specific channel
     */
    public static D360Channel getPushChannel(){
        return new D360Channel("push");
    }

    /**
     * @return the name of the current channel<br>
     */
    public String getName() {
        return mName;
    }

    /**
     * @return true in case we opted-in for this channel, false otherwise
     */
    public boolean getOptIn() {
        return mOptIn;
    }

    /**
     * If you want the SDK to request a specific opt-in/opt-out for this channel.
     *
     * @param mOptIn true to opt in, false to opt out
     */
    public void setOptIn(boolean mOptIn) {
        this.mOptIn = mOptIn;
    }
}
