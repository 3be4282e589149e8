/*
 * Backs NovelasActivity's full list of novelas. It inflates the novelas item layout, loads each
 * poster with Glide behind a placeholder, and pairs position i of imageUrls with ids[i]. A tap
 * frees ActivityMovieDetail's static player, then starts the detail screen picked by type, with
 * the id as an extra.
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

public class MyImageNovelasAdapter extends RecyclerView.Adapter<MyImageNovelasAdapter.ViewHolder> {

    public static final String EXTRA_MOVIE_ID = "id";
    private List<String> imageUrls;
    private List<String> ids;
    private Context context;
    private String type;

    /**
     * Stores the caller's lists without copying; NovelasActivity passes the very lists it filled
     * while parsing. imageUrls decides the count, so ids must be at least as long.
     */
    public MyImageNovelasAdapter(Context context, List<String> imageUrls, List<String> ids, String type) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ids = ids;
        this.type = type;
    }

    @NonNull
    @Override
    public MyImageNovelasAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item_novelas, parent, false);
        return new MyImageNovelasAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyImageNovelasAdapter.ViewHolder holder, int position) {
        String id = ids.get(position); // Obtém o ID do filme
        Glide.with(context)
                .load(imageUrls.get(position))
                .placeholder(R.drawable.personal_history_more_bg)  // Adicionar um placeholder enquanto a imagem carrega
                .into(holder.imageView);

        // Adiciona o foreground selector como padrão
        int selectorId = R.drawable.orange_selected;
        holder.itemView.setForeground(ContextCompat.getDrawable(context, selectorId));

        // The listener is assigned on every bind, so a recycled row opens the item now at its
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing and nulling the shared player first means the detail screen opened
                // next never finds an earlier player still held.
                if (ActivityMovieDetail.player != null) {
                    ActivityMovieDetail.player.release();
                    ActivityMovieDetail.player = null;
                }
                Intent intent;
                // Type "MOVIE" opens ActivityMovieDetail2; the "SERIES" passed by NovelasActivity,
                // or any other value, opens ActivitySeriesDetail2.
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
