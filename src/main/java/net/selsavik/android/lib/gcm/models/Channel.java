package net.selsavik.android.lib.gcm.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    private String name;
    private boolean enabled;


    public Channel(JSONObject jsonObject) {
        try {
            // Reads the channel name from the "channels" key, not a "name" key.
            name = jsonObject.getString("channels");
            enabled = jsonObject.getBoolean("on");
        } catch (JSONException e) {

        }
    }

    /**
     * Get the channel's name
     */
    public String getName() {
        return name;
    }

    /**
     * Whether the channel is currently active or not. If false, it is equal to
     * beeing unsubscribed and this channel will be ignored.
     *
     * @return true if channel is enabeled, false if not
     */
    public boolean isEnabled() {
        return enabled;
    }
}
