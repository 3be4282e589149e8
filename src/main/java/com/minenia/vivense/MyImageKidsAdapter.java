/*
 * Shows posters like the other image adapters, but it inflates the kids item layout and shows a
 * placeholder drawable while each Glide load is pending. Each position pairs imageUrls[i] with
 * ids[i]. A tap releases ActivityMovieDetail's static player, opens the movie or series detail
 * screen chosen by type, and logs the id it passed.
 */
package com.minenia.vivense;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyImageKidsAdapter extends RecyclerView.Adapter<MyImageKidsAdapter.ViewHolder> {

    public static final String EXTRA_MOVIE_ID = "id";
    private List<String> imageUrls;
    private List<String> ids;
    private Context context;
    private String type;

    /**
     * Lists are kept by reference, not copied. getItemCount reads imageUrls, so ids must have at
     * least that many entries. NovelasActivity builds new result lists on each search and passes
     * them here.
     */
    public MyImageKidsAdapter(Context context, List<String> imageUrls, List<String> ids, String type) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ids = ids;
        this.type = type;
    }

    @NonNull
    @Override
    public MyImageKidsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item_kids, parent, false);
        return new MyImageKidsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyImageKidsAdapter.ViewHolder holder, int position) {
        String id = ids.get(position); // Obtém o ID do filme
        Glide.with(context)
                .load(imageUrls.get(position))
                .placeholder(R.drawable.personal_history_more_bg)  // Adicionar um placeholder enquanto a imagem carrega
                .into(holder.imageView);

        // Adiciona o foreground selector como padrão
        int selectorId = R.drawable.orange_selected;
        holder.itemView.setForeground(ContextCompat.getDrawable(context, selectorId));

        // The listener is set again on each bind, so a recycled row carries the id of its current
        // position, not a previous one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityMovieDetail.player != null) {
                    ActivityMovieDetail.player.release();
                    ActivityMovieDetail.player = null;
                }
                Intent intent;
                // Only "MOVIE" exactly picks ActivityMovieDetail2. Everything else, null included,
                // goes to ActivitySeriesDetail2, which is the path for the "SERIES" type that
                // NovelasActivity passes.
                if ("MOVIE".equals(type)) {
                    intent = new Intent(context, ActivityMovieDetail2.class);
                } else {
                    intent = new Intent(context, ActivitySeriesDetail2.class);
                }

                // The extra is sent under the literal key "EXTRA_MOVIE_ID", not under the value
                // "id" held by this class's EXTRA_MOVIE_ID constant.
                intent.putExtra("EXTRA_MOVIE_ID", id);
                context.startActivity(intent);
                Log.d("MyImageAdapter", "Passando ID: " + id);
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
