package com.example.streamindia;

import android.content.Context;

import java.util.List;

/** The watchlist's cards. */
public class WatchlistAdapter extends ContentCardAdapter<WatchlistManager.WatchlistItem> {

    public WatchlistAdapter(Context context, List<WatchlistManager.WatchlistItem> items) {
        super(context, items);
    }

    @Override
    String title(WatchlistManager.WatchlistItem item) {
        return item.getContentTitle();
    }

    @Override
    String poster(WatchlistManager.WatchlistItem item) {
        return item.getContentPoster();
    }

    @Override
    String type(WatchlistManager.WatchlistItem item) {
        return item.getContentType();
    }

    @Override
    String contentId(WatchlistManager.WatchlistItem item) {
        return item.getContentId();
    }
}
