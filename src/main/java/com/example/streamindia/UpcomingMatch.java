package com.example.streamindia;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A scheduled match as /api/schedule gives it; Serializable so that it travels whole in an extra.
 * Text fields are never null (missing ones are empty).
 */
public class UpcomingMatch implements Serializable {
    public final String matchName, sport, eventName;
    public final String team1Name, team2Name, team1Flag, team2Flag, imageSrc;
    /** "yyyy-MM-dd HH:mm". */
    public final String startTime;

    public UpcomingMatch(JSONObject json) {
        matchName = json.optString("matchName");
        sport = json.optString("sport");
        eventName = json.optString("eventName");
        team1Name = json.optString("team1Name");
        team2Name = json.optString("team2Name");
        team1Flag = json.optString("team1Flag");
        team2Flag = json.optString("team2Flag");
        imageSrc = json.optString("imageSrc");
        startTime = json.optString("startTime");
    }
}
