/*
 * Bundles one Environment, one Device and a list of events into a single JSON object sent as a
 * batch. Environment and device are written once and shared by every event in it.
 */
package com.zenleren.sdk.network.d360.event.model;

import com.zenleren.sdk.network.models.Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBatch {

  private Environment mEnvironment;
  private Device mDevice;
  private ArrayList<Event> mEvents;

  public Environment getEnvironment() {
    return mEnvironment;
  }

  public EventBatch setEnvironment(Environment environment) {
    mEnvironment = environment;
    return this;
  }

  public Device getDevice() {
    return mDevice;
  }

  public EventBatch setDevice(Device device) {
    mDevice = device;
    return this;
  }

  public ArrayList<Event> getEvents() {
    return mEvents;
  }

  public EventBatch setEvents(ArrayList<Event> events) {
    mEvents = events;
    return this;
  }

  /**
   * All three parts must be set before calling, or a NullPointerException is thrown. Events keep
   * their list order, and an empty list gives an empty events array.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject eventsNetworkJson = new JSONObject();
    JSONObject environmentJson = getEnvironment().toJson();
    eventsNetworkJson.put("environment", environmentJson);
    JSONObject deviceJson = getDevice().toJson();
    eventsNetworkJson.put("device", deviceJson);
    JSONArray eventsJson = new JSONArray();
    for (Event event : getEvents()) {
      JSONObject eventJson = event.toSendableJson();
      eventsJson.put(eventJson);
    }
    eventsNetworkJson.put("events", eventsJson);
    return eventsNetworkJson;
  }
}
