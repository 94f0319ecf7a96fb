package com.example.streamindia;

import java.util.ArrayList;
import java.util.List;

/**
 * What Home and Schedule loaded last, for SearchActivity. Each list is replaced whole, under its
 * own lock, on every load.
 */
public final class SearchCache {
    public static final List<LiveMatch> liveMatches = new ArrayList<>();
    public static final List<UpcomingEvent> upcomingEvents = new ArrayList<>();

    private SearchCache() {}
}
