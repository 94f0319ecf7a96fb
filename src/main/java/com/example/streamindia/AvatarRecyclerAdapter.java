/*
 * Shows a list of avatar image URLs as circle-cropped images and keeps one selected position,
 * drawn as a visible ring. A tap moves the selection, redraws only the old and the new row, and
 * reports the tapped URL to the listener, which keeps the choice itself.
 */
package com.example.streamindia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/** The preset avatars of the edit-profile dialog; the chosen one carries a ring. */
public class AvatarRecyclerAdapter extends RecyclerView.Adapter<AvatarRecyclerAdapter.VH> {

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(String url);
    }

    private final Context context;
    private final List<String> urls;
    private final OnAvatarSelectedListener listener;
    /**
     * NO_POSITION until the first tap, so no ring shows at first; the adapter never preselects.
     */
    private int selected = RecyclerView.NO_POSITION;

    public AvatarRecyclerAdapter(Context context, List<String> urls, OnAvatarSelectedListener listener) {
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        String url = urls.get(position);
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.drawable.ic_profile).into(holder.image);
        // INVISIBLE rather than GONE keeps the ring's space, so a row is the same size whether it
        // is selected or not.
        holder.ring.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int previous = selected;
            // Read at click time rather than taken from the bound position, since rows can move
            // after binding.
            selected = holder.getAdapterPosition();
            // Both rows rebind, so the old ring hides and the new one shows; the URL passed on is
            // the one captured at bind.
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            listener.onAvatarSelected(url);
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView image;
        final View ring;

        VH(View view) {
            super(view);
            image = view.findViewById(R.id.avatarImage);
            ring = view.findViewById(R.id.selectedRing);
        }
    }
}
