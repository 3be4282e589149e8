/*
 * Loads one movie's JSON with Volley, fills the text and poster, and starts the movie in an
 * ExoPlayer kept in the static player field, where the poster adapters can release it and the
 * watch button can read its position. Playback starts only when the response arrives, which is
 * also when the button becomes active. ActivityMovieDetail2 changes only the extra the id is read
 * from.
 */
package com.minenia.vivense;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Movie detail, opened with the movie id under "movie_id": title, overview, poster and duration
 * from cache/movie/{id}, the movie playing in the screen's player, and a button that hands its
 * address and the position reached to VideoPlayerActivity.
 */
public class ActivityMovieDetail extends AppCompatActivity {
    /** Released by the poster adapters before they open a detail screen. */
    public static SimpleExoPlayer player;

    private PlayerView playerView;
    /**
     * Set by play; null until the response arrives, which makes the button do nothing before then.
     */
    private String movieAddress;

    /** The intent extra that holds the movie id. */
    protected String movieIdExtra() {
        return "movie_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_detail);

        TextView titleTextView = findViewById(R.id.titleTextView);
        TextView overviewTextView = findViewById(R.id.overviewTextView);
        TextView durationTextView = findViewById(R.id.durationTextView);
        ImageView posterImageView = findViewById(R.id.posterImageView);
        playerView = findViewById(R.id.playerView);
        Button watchButton = findViewById(R.id.watchButton);

        watchButton.setOnClickListener(v -> {
            if (movieAddress == null) {
                return;
            }
            Intent intent = new Intent(ActivityMovieDetail.this, VideoPlayerActivity.class);
            intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_URL, movieAddress);
            // Position in milliseconds; 0 when no player exists yet, so the full player starts at
            // the beginning.
            intent.putExtra(VideoPlayerActivity.EXTRA_CURRENT_TIME, player != null ? player.getCurrentPosition() : 0L);
            if (player != null) {
                // Paused rather than released, so coming back here keeps this player.
                player.pause();
            }
            startActivity(intent);
        });

        String movieId = getIntent().getStringExtra(movieIdExtra());
        String url = "https://api1.catalog.example/cache/movie/" + movieId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, movie -> {
            try {
                titleTextView.setText(movie.getString("title"));
                overviewTextView.setText(movie.getString("overview"));
                // duration is taken as seconds and truncated to whole minutes: 5400 and 5459 both
                // give 90 min, and a missing key gives 0 min.
                long minutes = TimeUnit.SECONDS.toMinutes(movie.optLong("duration"));
                durationTextView.setText(minutes + " min");
                Glide.with(ActivityMovieDetail.this)
                        .load(movie.getString("poster"))
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(posterImageView);
                // getString throws on a missing key; views set before that keep their values, the
                // error is logged and nothing plays.
                play(movie.getString("phxAddress"));
            } catch (JSONException e) {
                Log.e("ActivityMovieDetail", "movie " + movieId, e);
            }
        }, error -> Log.e("ActivityMovieDetail", "Error: " + error));
        // Each screen builds its own request queue.
        Volley.newRequestQueue(this).add(request);
    }

    private void play(String address) {
        movieAddress = address;
        // A player already in the static field, from this or another detail screen, is released
        // before being replaced.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(address));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only while the field still holds this screen's player: a detail screen opened
        // later may have replaced it, and that player must keep running.
        if (player != null && playerView.getPlayer() == player) {
            player.release();
            player = null;
        }
    }
}
