/*
 * Shows a list of Movie objects in a RecyclerView. Each row is inflated from movie_item and shows
 * the title, plus a poster that Glide loads with a loading placeholder. A click on a row starts
 * ActivityMovieDetail with the movie's id under "movie_id". The adapter reads whatever list it
 * currently holds, and setMovies only swaps that reference, so redrawing is left to the caller.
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

import java.util.List;

/**
 * Poster grid of ActivityMovie; clicking a poster opens the movie detail screen with its id.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    private final Context context;
    private List<Movie> movies;

    public MovieAdapter(Context context, List<Movie> movies) {
        this.context = context;
        this.movies = movies;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller must notify
     * before the grid shows the new items.
     */
    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        Movie movie = movies.get(position);
        holder.movieTitle.setText(movie.getTitle());
        Glide.with(context)
                .load(movie.getPosterUrl())
                .placeholder(R.drawable.loading)
                .into(holder.movieImage);
        // The listener is set again on every bind and captures this position's Movie, so a
        // recycled row opens the movie now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityMovieDetail.class);
                intent.putExtra("movie_id", movie.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        final ImageView movieImage;
        final TextView movieTitle;

        MovieViewHolder(@NonNull View itemView) {
            super(itemView);
            movieImage = itemView.findViewById(R.id.movieImage);
            movieTitle = itemView.findViewById(R.id.movieTitle);
        }
    }
}
