package net.selsavik.android.lib.gcm.models;

import java.util.ArrayList;

import net.selsavik.android.lib.gcm.GCMConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consumer implements GCMConstants {
    private String client;
    private String platform;
    private String token;
    private ArrayList<Channel> channels;
    private String consumerId;
    private String customId;

    public Consumer(JSONObject fetchedData) {
        channels = new ArrayList<Channel>();
        try {

            // The casts throw ClassCastException, not JSONException, if a field is not a string;
            // that exception is not caught here.
            client = (String) fetchedData.get(CLIENT_ID);
            platform = (String) fetchedData.get(PLATFORM);
            token = (String) fetchedData.get(REGISTRATION_ID);
            consumerId = (String) fetchedData.get(CONSUMER_ID);
            if (fetchedData.has(CUSTOM_ID))
                try{
                    customId = (String) fetchedData.get(CUSTOM_ID);
                }catch(ClassCastException e){

                }


            // A missing channels array stops parsing and leaves the list empty; channels read
            // earlier remain.
            JSONArray jsonChannels = fetchedData.getJSONArray(CHANNELS);
            for (int i = 0; i < jsonChannels.length(); i++) {
                channels.add(new Channel(jsonChannels.getJSONObject(i)));
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Get channels that the consumer currently holds
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    /**
     * Get the current clientId
     */
    public String getClient() {
        return client;
    }

    /**
     * Get the consumer ID provided by tsuchi
     */
    public String getConsumerId() {
        return consumerId;
    }

    /**
     * Get the consumer's custom Id (if provided during registration)
     */
    public String getCustomId() {
        return customId;
    }

    /**
     * Get the current platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * The registered token for the current device
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns true if customId is set.
     */
    public boolean usesCustomId() {
        // The literal "null" is also treated as unset, in case the field arrived as that text.
        return customId != null && !"".equals(customId) && !"null".equals(customId);
    }
}
