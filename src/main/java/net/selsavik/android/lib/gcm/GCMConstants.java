/*
 * Constants for a push registration client: a retry limit, an expected HTTP status, header and
 * method names, the endpoint URL and the JSON keys that Consumer uses when parsing a consumer
 * record.
 */
package net.selsavik.android.lib.gcm;

/**
 * A class holding all constant strings needed for communication with tsuchi
 */
public interface GCMConstants {
    int MAX_ATTEMPTS = 5;
    int HTTP_STATUS_200 = 200;
    char DOT = '.';
    /**
     * A String plus the char DOT concatenates the character, so the prefix is "android_gcm.".
     */
    String ANDROID = "android_gcm" + DOT;
    String CONTENT_TYPE = "Content-type";
    String ACCEPT = "Accept";
    String PROD = "https://push.example/api/v1/consumer.json";

    String TSUCHI_URL = "https://push.example/api/v1/consumer.json";

    String TIMEZONE = "timezone";
    String TIMESTAMP = "timestamp";
    String OS = "os";
    String PLATFORM = "platform";
    String REGISTRATION_ID = "token";
    String TSUCHI_CLIENT_ID = "client";
    /**
     * Consumer reads the client field with this key.
     */
    String CLIENT_ID = "client";
    String CHANNELS = "channels";
    String CHANNELS_TO_ADD = "add";
    String CHANNELS_TO_REMOVE = "reset";
    String CHANNELS_TO_UNSUBSCRIBE = "remove";
    String CUSTOM_ID = "custom_id";
    String CONSUMER_ID = "consumer_id";


    String PUT = "PUT";
    String POST = "POST";
    String DELETE = "DELETE";

    String CONTENT_TYPE_JSON = "application/json";

}
