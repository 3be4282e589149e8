/*
 * Lists Quadro items as a name plus a Glide-loaded image; tapping a row opens ActivityMovieDetail
 * with the item's id. The adapter keeps one list object for its lifetime: a null list becomes an
 * empty one, and setQuadros refills that same object rather than replacing it.
 */
package com.minenia.vivense;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class QuadroAdapter extends RecyclerView.Adapter<QuadroAdapter.QuadroViewHolder> {

    private final List<Quadro> quadroList;
    private final Context context;
    private OnQuadroClickListener quadroClickListener;

    public QuadroAdapter(Context context, List<Quadro> quadroList) {
        this.context = context;
        // quadroList is final and never null, so getItemCount and setQuadros never have to handle
        // null.
        this.quadroList = quadroList != null ? quadroList : new ArrayList<Quadro>();
    }

    @NonNull
    @Override
    public QuadroViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quadro, parent, false);
        return new QuadroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuadroViewHolder holder, int position) {
        Quadro quadro = quadroList.get(position);
        holder.nomeTextView.setText(quadro.getNome());
        Glide.with(context).load(quadro.getImagemUrl()).into(holder.imagemImageView);
        // The listener is rebuilt on each bind and captures this position's quadro, so a recycled
        // row opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityMovieDetail.class);
                // The id is sent under "movie_id", a different key from the "EXTRA_MOVIE_ID" used
                // by the image adapters.
                intent.putExtra("movie_id", quadro.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return quadroList.size();
    }

    public void setOnQuadroClickListener(OnQuadroClickListener listener) {
        this.quadroClickListener = listener;
    }

    /**
     * The list passed to the constructor is cleared and refilled in place, so a caller holding
     * that list sees the change too; quadros is copied first, since it may be that same list.
     */
    public void setQuadros(List<Quadro> quadros) {
        quadros = new ArrayList<>(quadros);
        quadroList.clear();
        quadroList.addAll(quadros);
        // Every row is rebound, since the refill may change the item at any position.
        notifyDataSetChanged();
    }

    public interface OnQuadroClickListener {
        void onQuadroClick(Quadro quadro, String quadroId);
    }

    /**
     * Looks up its two views once, when the holder is created, so binding does no view searches.
     */
    static class QuadroViewHolder extends RecyclerView.ViewHolder {
        final TextView nomeTextView;
        final ImageView imagemImageView;

        QuadroViewHolder(@NonNull View itemView) {
            super(itemView);
            nomeTextView = itemView.findViewById(R.id.nomeTextView);
            imagemImageView = itemView.findViewById(R.id.imagemImageView);
        }
    }
}
