/*
 * Reads one match object from the live-matches reply into fields and turns it into the Intent for
 * the detail screen. MainActivity builds these objects from the reply's data array and puts the
 * same objects into SearchCache.liveMatches.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A live match as /api/live-matches gives it. Text fields are never null (missing ones are empty).
 */
public class LiveMatch {
    /**
     * The fields are public and final and set once from the JSON; MainActivity's adapter reads
     * them directly.
     */
    public final String matchId, provider, title, sport, eventName;
    public final String team1Name, team2Name, team1Flag, team2Flag, thumbnail;

    public LiveMatch(JSONObject json) {
        // optString gives an empty string for a missing key where getString would throw, so one
        // incomplete match does not fail the whole list.
        matchId = json.optString("matchId");
        provider = json.optString("provider");
        title = json.optString("title");
        sport = json.optString("sport");
        eventName = json.optString("eventName");
        team1Name = json.optString("team1Name");
        team2Name = json.optString("team2Name");
        team1Flag = json.optString("team1Flag");
        team2Flag = json.optString("team2Flag");
        thumbnail = json.optString("thumbnail");
    }

    public String getTitle() {
        return title;
    }

    public String getSport() {
        return sport;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** Opens LiveMatchDetailActivity with the extras it reads; Home and Search both start it so. */
    Intent detailIntent(Context context) {
        // These extra keys must match the ones LiveMatchDetailActivity reads; renaming a key on
        // one side alone leaves that field empty on the detail screen.
        return new Intent(context, LiveMatchDetailActivity.class)
                .putExtra("MATCH_ID", matchId)
                .putExtra("PROVIDER", provider)
                .putExtra("TEAM_1", team1Name)
                .putExtra("TEAM_2", team2Name)
                .putExtra("TEAM_1_FLAG", team1Flag)
                .putExtra("TEAM_2_FLAG", team2Flag)
                .putExtra("SPORT", sport);
    }
}
