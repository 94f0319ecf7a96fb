/*
 * Binds a shared list of items to poster cards with a title, a type label and a remove button, and
 * leaves subclasses to say how each field is read from T. Screens attach an item-click listener
 * and a remove-click listener. The remove click only reports the item and its position; the screen
 * then calls removeItem or updateData to change what is shown. Because items is the caller's own
 * list, every change here changes the caller's list too.
 */
package com.example.streamindia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The two-column content cards of the watchlist and favorites screens (item_content_card). It
 * works on the very list its screen holds, so removals here are seen there.
 */
abstract class ContentCardAdapter<T> extends RecyclerView.Adapter<ContentCardAdapter.VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface OnRemoveClickListener<T> {
        void onRemoveClick(T item, int position);
    }

    private final Context context;
    private final List<T> items;
    private OnItemClickListener<T> itemClickListener;
    private OnRemoveClickListener<T> removeClickListener;

    ContentCardAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * These four readers are the only way the base class sees inside T, and contentId is also what
     * removeItem matches on.
     */
    abstract String title(T item);

    abstract String poster(T item);

    abstract String type(T item);

    abstract String contentId(T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener<T> listener) {
        removeClickListener = listener;
    }

    /** Shows data; the screens hand in the list this adapter already holds. */
    public void updateData(List<T> data) {
        // When the held list itself is passed, the copy is skipped, since clearing it first would
        // also empty the source. Any other list replaces the contents.
        if (data != items) {
            items.clear();
            items.addAll(data);
        }
        // A full refresh loses row animations but shows any mix of changes.
        notifyDataSetChanged();
    }

    /** Removes the card of this content wherever the list now holds it. */
    public void removeItem(String contentId) {
        // Only the first card with a matching id is removed, and a duplicate later in the list
        // stays. With no match, the list and the view are left untouched.
        for (int i = 0; i < items.size(); i++) {
            if (contentId(items.get(i)).equals(contentId)) {
                items.remove(i);
                // Notifying at the same index keeps the RecyclerView's rows in step with the list
                // after remove shifts the later items down by one.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_content_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T item = items.get(position);
        holder.title.setText(title(item));
        holder.type.setText(type(item));
        Glide.with(context).load(poster(item)).placeholder(R.drawable.placeholder_poster)
                .error(R.drawable.placeholder_poster).into(holder.image);
        // The click hands over the item bound to this row, while the remove click below reads the
        // list at the row's current position.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(item);
        });
        holder.remove.setOnClickListener(v -> {
            // NO_POSITION means the row is being removed or the data just changed, so the click is
            // dropped.
            int at = holder.getAdapterPosition();
            if (removeClickListener != null && at != RecyclerView.NO_POSITION) {
                removeClickListener.onRemoveClick(items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, type;
        final View remove;

        VH(View view) {
            super(view);
            image = view.findViewById(R.id.contentImage);
            title = view.findViewById(R.id.contentTitle);
            type = view.findViewById(R.id.txtContentType);
            remove = view.findViewById(R.id.btnRemove);
        }
    }
}
