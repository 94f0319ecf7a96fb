/*
 * Binds the activity's result list to item_search_result rows. LiveMatch and UpcomingMatch items
 * get different labels, badge backgrounds and image sources, and tapping a row opens a detail
 * screen. The list is read by reference, so the activity's in-place edits appear once it calls
 * notifyDataSetChanged.
 */
package com.example.streamindia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * The list passed in by the caller; the adapter keeps the same instance rather than a copy.
     */
    private final List<Object> dataList;

    public SearchAdapter(List<Object> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = dataList.get(position);
        if (item instanceof LiveMatch) {
            LiveMatch match = (LiveMatch) item;
            holder.txtTitle.setText(match.getTitle());
            holder.txtSubtitle.setText(match.getSport() + " • Live Now");
            holder.txtStatus.setText("LIVE");
            holder.txtStatus.setBackgroundResource(R.drawable.bg_live_badge);

            // Glide shows ic_search_empty until the thumbnail loads into the row's image view.
            Glide.with(holder.itemView.getContext())
                    .load(match.getThumbnail())
                    .placeholder(R.drawable.ic_search_empty)
                    .into(holder.imgThumbnail);

            // Live rows ask the match itself for the launch intent through detailIntent.
            holder.itemView.setOnClickListener(v -> v.getContext().startActivity(match.detailIntent(v.getContext())));
        } else if (item instanceof UpcomingMatch) {
            UpcomingMatch match = (UpcomingMatch) item;
            holder.txtTitle.setText(match.matchName);
            holder.txtSubtitle.setText(match.sport + " • " + match.eventName);
            holder.txtStatus.setText("UPCOMING");
            holder.txtStatus.setBackgroundResource(R.drawable.bg_upcoming_badge);

            Glide.with(holder.itemView.getContext())
                    .load(match.imageSrc)
                    .placeholder(R.drawable.ic_search_empty)
                    .into(holder.imgThumbnail);

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), UpcomingMatchDetailActivity.class);
                // The UpcomingMatch goes in as the "match" extra, which requires it to be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("match", match);
                v.getContext().startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the four row views once per inflated row so that binding a recycled row does no
     * view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        TextView txtTitle, txtSubtitle, txtStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSubtitle = itemView.findViewById(R.id.txtSubtitle);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }
}
