/*
 * Maps the getters of FavoriteManager.FavoriteItem onto the four fields ContentCardAdapter reads.
 * The favorites screen thus gets the shared card layout, click handling and removal by content id.
 * The item list passed in is held by reference, not copied.
 */
package com.example.streamindia;

import android.content.Context;

import java.util.List;

/** The favorites' cards. */
public class FavoritesAdapter extends ContentCardAdapter<FavoriteManager.FavoriteItem> {

    public FavoritesAdapter(Context context, List<FavoriteManager.FavoriteItem> items) {
        super(context, items);
    }

    @Override
    String title(FavoriteManager.FavoriteItem item) {
        return item.getContentTitle();
    }

    @Override
    String poster(FavoriteManager.FavoriteItem item) {
        return item.getContentPoster();
    }

    @Override
    String type(FavoriteManager.FavoriteItem item) {
        return item.getContentType();
    }

    @Override
    String contentId(FavoriteManager.FavoriteItem item) {
        return item.getContentId();
    }
}
