/*
 * Screen listing novelas: it wires the navigation bar to the other sections, reads two Remote
 * Config values and fills a RecyclerView from a JSON feed. After fetchAndActivate completes,
 * "novelas_dash" supplies a background image URL, used only when the fetch succeeded, and
 * "novelas" supplies the feed URL, which is fetched with Volley. populateTopMoviesAndSeries stores
 * each title, id and poster in three index-aligned lists and shows them. performSearch filters
 * those lists on each edit of the search box and swaps in an adapter that holds only the matches.
 */
package com.minenia.vivense;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelasActivity extends AppCompatActivity {

    /**
     * seriesNames, topSeriesIds and topSeriesImages are parallel: index i in each describes the
     * same novela, and performSearch relies on that alignment.
     */
    List<String> seriesNames = new ArrayList<>();
    List<String> topSeriesIds = new ArrayList<>();
    List<String> topSeriesImages = new ArrayList<>();
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novelas);

        TextView novelas = findViewById(R.id.novelas);
        // Gives initial focus to this screen's own tab in the navigation bar.
        novelas.requestFocus();

        TextView inicio = findViewById(R.id.inicio);
        TextView canais = findViewById(R.id.canais);
        TextView filmes = findViewById(R.id.filmes);
        TextView series = findViewById(R.id.series);
        ImageView kids = findViewById(R.id.kids);

        TextView esportes = findViewById(R.id.esportes);

        // Each tab starts its section's activity without finishing this one, so this screen stays
        // on the back stack.
        inicio.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, ActivityDash.class);
            startActivity(intent);
        });

        canais.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, MainActivity.class);
            startActivity(intent);
        });

        filmes.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, FilmesActivity.class);
            startActivity(intent);
        });

        series.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, ShowsActivity.class);
            startActivity(intent);
        });

        kids.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, KidsActivity.class);
            startActivity(intent);
        });

        esportes.setOnClickListener(v -> {
            Intent intent = new Intent(NovelasActivity.this, EsportesActivity.class);
            startActivity(intent);
        });

        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The search runs after every edit, deletions included, so an emptied box shows every
            // loaded novela again.
            @Override
            public void afterTextChanged(Editable editable) {
                performSearch();
            }
        });

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config values are fetched from the server at most once per hour; within that
        // window fetchAndActivate uses the cached values.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);

        Task<Boolean> fetch = remoteConfig.fetchAndActivate();
        fetch.addOnCompleteListener(this, task -> {
            // On a failed fetch no background is set, and the layout keeps its default one.
            if (task.isSuccessful()) {
                String backgroundImageUrl = remoteConfig.getString("novelas_dash");
                ConstraintLayout layout = findViewById(R.id.novelas_layout);
                Glide.with(NovelasActivity.this)
                        .load(backgroundImageUrl)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                layout.setBackground(resource);
                            }
                        });
            }
        });


        RequestQueue queue = Volley.newRequestQueue(this);
        // The URL is read once fetchAndActivate has finished, so a first run gets the fetched value.
        fetch.addOnCompleteListener(done -> {
        String novelasUrl = remoteConfig.getString("novelas");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                novelasUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MainActivity", "onResponse: Got response");
                        try {
                            // A JSONException, e.g. from a missing "novelas" array or an item
                            // without "poster", is only logged. Items parsed before it stay in the
                            // lists, but no adapter is set.
                            populateTopMoviesAndSeries(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("MainActivity", "onResponse: JSON exception", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the lists stay empty, so a
                        // search finds nothing.
                        Log.e("MainActivity", "Error: " + error.toString());
                    }
                });
        queue.add(jsonObjectRequest);
        });
    }

    /**
     * Filters by case-insensitive substring: typing "amor" matches "Amor Eterno" and "Meu Amor".
     * Because the term is quoted, characters such as "(" or "." match literally and cannot make
     * the pattern invalid. Before the feed has loaded the source lists are empty, so the result is
     * always an empty list.
     */
    private void performSearch() {
        String searchTerm = searchEditText.getText().toString();
        // O termo digitado é tratado como texto literal
        Pattern pattern = Pattern.compile(Pattern.quote(searchTerm), Pattern.CASE_INSENSITIVE);

        List<String> resultSeriesNames = new ArrayList<>();
        List<String> resultSeriesIds = new ArrayList<>();
        List<String> resultSeriesImages = new ArrayList<>();

        // The same index i is read from all three source lists, so each match keeps its id and
        // poster aligned with its name.
        for (int i = 0; i < seriesNames.size(); i++) {
            String showName = seriesNames.get(i);
            Matcher matcher = pattern.matcher(showName);
            if (matcher.find()) {
                resultSeriesNames.add(showName);
                resultSeriesIds.add(topSeriesIds.get(i));
                resultSeriesImages.add(topSeriesImages.get(i));
                Log.d("MainActivity", "Série encontrada: " + showName);
            }
        }

        RecyclerView seriesLayout = findViewById(R.id.topSeriesLayout);
        // Results go into the kids adapter rather than MyImageNovelasAdapter, so filtered rows use
        // the kids item layout and its placeholder. A new adapter is built on every keystroke.
        MyImageKidsAdapter seriesAdapter = new MyImageKidsAdapter(NovelasActivity.this, resultSeriesImages, resultSeriesIds, "SERIES");
        seriesLayout.setAdapter(seriesAdapter);

        Log.d("MainActivity", "Todas as séries encontradas: " + resultSeriesNames.toString());
    }

    /**
     * Appends one entry per element of the "novelas" array, reading "poster", "_id" and "title",
     * each required or a JSONException is thrown, then shows the full lists. It appends rather
     * than replaces, so a second call would add the same items again.
     */
    private void populateTopMoviesAndSeries(JSONObject movieResults) throws JSONException {
        JSONArray seriesJsonList = movieResults.getJSONArray("novelas");
        for (int i = 0; i < seriesJsonList.length(); i++) {
            JSONObject jsonObject = seriesJsonList.getJSONObject(i);
            String poster = jsonObject.getString("poster");
            String id = jsonObject.getString("_id");
            String showName = jsonObject.getString("title");

            topSeriesImages.add(poster);
            topSeriesIds.add(id);
            seriesNames.add(showName);
        }

        RecyclerView seriesLayout = findViewById(R.id.topSeriesLayout);
        MyImageNovelasAdapter seriesAdapter = new MyImageNovelasAdapter(NovelasActivity.this, topSeriesImages, topSeriesIds, "SERIES");
        seriesLayout.setAdapter(seriesAdapter);
    }

}
