package com.example.streamindia;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An event of the schedule with its matches. */
public class UpcomingEvent {
    public final String eventName;
    public final List<UpcomingMatch> matches = new ArrayList<>();

    public UpcomingEvent(JSONObject json) {
        eventName = json.optString("eventName");
        JSONArray array = json.optJSONArray("matches");
        for (int i = 0; array != null && i < array.length(); i++) {
            matches.add(new UpcomingMatch(array.optJSONObject(i)));
        }
    }
}
