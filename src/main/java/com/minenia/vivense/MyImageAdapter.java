/*
 * Shows a list of poster images loaded with Glide, pairing the image URL at each position with the
 * id at the same index of a parallel list. Tapping a poster releases the player held statically by
 * ActivityMovieDetail. It then opens the movie or series detail screen, chosen by type, and passes
 * that id.
 */
package com.minenia.vivense;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyImageAdapter extends RecyclerView.Adapter<MyImageAdapter.ViewHolder> {

    public static final String EXTRA_MOVIE_ID = "id";
    private List<String> imageUrls;
    private List<String> ids;
    private Context context;
    private String type;

    /**
     * The lists are stored by reference, not copied. imageUrls sets the item count, so ids must be
     * at least as long or binding throws IndexOutOfBoundsException.
     */
    public MyImageAdapter(Context context, List<String> imageUrls, List<String> ids, String type) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ids = ids;
        this.type = type;
    }

    @NonNull
    @Override
    public MyImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item, parent, false);
        return new MyImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyImageAdapter.ViewHolder holder, int position) {
        String id = ids.get(position); // Obtém o ID do filme
        Glide.with(context)
                .load(imageUrls.get(position))
                .into(holder.imageView);

        // Adiciona o foreground selector como padrão
        int selectorId = R.drawable.orange_selected;
        holder.itemView.setForeground(ContextCompat.getDrawable(context, selectorId));

        // The listener is set again on every bind, so a recycled row always opens the id of the
        // item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing and nulling the shared player before navigating means the detail
                // screen opened next never finds an earlier player still held.
                if (ActivityMovieDetail.player != null) {
                    ActivityMovieDetail.player.release();
                    ActivityMovieDetail.player = null;
                }
                Intent intent;
                // Only the exact string "MOVIE" selects the movie screen; any other type, null
                // included, opens the series screen, e.g. "SERIES" leads to ActivitySeriesDetail2.
                if ("MOVIE".equals(type)) {
                    intent = new Intent(context, ActivityMovieDetail2.class);
                } else {
                    intent = new Intent(context, ActivitySeriesDetail2.class);
                }

                intent.putExtra("EXTRA_MOVIE_ID", id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.my_image_view);
        }
    }

}
