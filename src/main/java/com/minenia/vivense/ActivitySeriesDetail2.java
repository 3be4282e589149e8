/*
 * Shows the detail screen for one series. onCreate builds a catalog URL from the id in the intent
 * extra and starts FetchMovieDetailsTask, which downloads the JSON off the main thread through
 * fetchJSONFromURL and fills the screen in onPostExecute. The episodes are grouped by season into
 * episodesMap, one styled button per season is added to seasonsLayout, and the first season's
 * episodes are shown right away. A season button calls showEpisodesForSeason, which rebuilds
 * episodesLayout with one button per episode; an episode button opens VideoPlayerActivity with
 * that episode's address. episodesMap is shared between these steps and must be filled by
 * onPostExecute before showEpisodesForSeason runs.
 */
package com.minenia.vivense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySeriesDetail2 extends AppCompatActivity {
    private static final String TAG = "ActivitySeriesDetail";
    /**
     * Intent extra key read in onCreate; its value is appended to the catalog URL as the id of the
     * series to load.
     */
    public static final String EXTRA_MOVIE_ID = "EXTRA_MOVIE_ID";

    private TextView titleTextView;
    private TextView overviewTextView;
    private ImageView backdropImageView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private LinearLayout episodesLayout;
    private LinearLayout seasonsLayout;

    private String apiUrl;
    private JSONArray episodesArray;
    private int numEpisodes;
    private LinearLayout seasonsContainer;
    /**
     * Season label mapped to its episodes. A LinkedHashMap keeps seasons in the order they first
     * appear in the response, and that order sets both the season button order and the season
     * shown by default.
     */
    private LinkedHashMap<String, List<Episode>> episodesMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);

        titleTextView = findViewById(R.id.titleTextView);
        overviewTextView = findViewById(R.id.overviewTextView);

        Intent intent = getIntent();
        String movieId = intent.getStringExtra(EXTRA_MOVIE_ID);
        // The id is concatenated onto the path as is, so the request goes to the cache entry for
        // exactly that id.
        apiUrl = "https://api.catalog-service.example/cache/movie/" + movieId;

        // These layouts are looked up before the task starts, because onPostExecute clears and
        // fills them.
        episodesLayout = findViewById(R.id.episodesLayout);
        seasonsLayout = findViewById(R.id.seasonsLayout);

        // The download runs in doInBackground; the views are touched only in onPostExecute, back
        // on the main thread.
        new FetchMovieDetailsTask().execute(apiUrl);
    }
    /**
     * Splits seconds into whole hours and leftover minutes and drops any remaining seconds. For
     * example, 5400 gives "1 hora e 30 minutos", 3600 gives "1 hora" and 59 gives "0 minutos".
     */
    private String convertDurationToHoursMinutes(int durationInSeconds) {
        int hours = durationInSeconds / 3600;
        int minutes = (durationInSeconds % 3600) / 60;

        String durationFormatted;

        if (hours > 0 && minutes > 0) {
            durationFormatted = hours + " hora e " + minutes + " minutos";
        } else if (hours > 0) {
            durationFormatted = hours + " hora";
        } else {
            durationFormatted = minutes + " minutos";
        }

        return durationFormatted;
    }
    /**
     * Replaces the episode buttons with those of the given season, which must be a key already put
     * into episodesMap by onPostExecute. Each button gets a rounded background that draws an
     * orange stroke while focused or pressed.
     */
    private void showEpisodesForSeason(String season) {
        episodesLayout.removeAllViews(); // Limpa a lista de episódios atual

        List<Episode> episodes = episodesMap.get(season);
        for (Episode episode : episodes) {
            String episodeTitle = episode.title;
            String episodeDuration = convertDurationToHoursMinutes(episode.durationInSeconds);
            String episodeAddress = episode.phxAddress; // Obtém o link do episódio
            String episodeNumber = episode.episodeNumber;
            Button episodeButton = new Button(this);
            episodeButton.setText("Episódio " + episodeNumber);
            StateListDrawable stateListDrawable = new StateListDrawable();

// Define o fundo para o estado normal
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#475443"));
            drawable.setCornerRadius(10);

// Cria o drawable com foco
            GradientDrawable focusedDrawable = new GradientDrawable();
            focusedDrawable.setColor(Color.parseColor("#475443"));
            focusedDrawable.setCornerRadius(10);
            focusedDrawable.setStroke(6, Color.rgb(255, 165, 0));

// Cria o drawable pressionado
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(Color.parseColor("#475443"));
            pressedDrawable.setCornerRadius(10);
            pressedDrawable.setStroke(6, Color.rgb(255, 165, 0));

            // A StateListDrawable uses the first entry whose states match. The empty state set
            // therefore goes last as the fallback; placed first, it would match every state and
            // hide the stroke.
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
            stateListDrawable.addState(new int[]{}, drawable);

// Define o StateListDrawable como o fundo do botão
            episodeButton.setPadding(0,0, 0, 0);
            episodeButton.setBackground(stateListDrawable);
            episodeButton.setTextColor(Color.WHITE); // Define a cor do texto

            episodeButton.setTextSize(16); // Define o tamanho do texto
            int paddingTop = 20;

            // This runs after setBackground, so the final padding is this top padding of 20.
            episodeButton.setPadding(0, paddingTop, 0, 0); // Internal button padding
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            episodeButton.setLayoutParams(params);
            // The margins are set on the same params object already given to the button, so they
            // still apply when the button is added below.
            params.setMargins(0, 0, 0, 16);

            // episodeAddress is a fresh local on each loop pass, so each listener captures and
            // plays its own episode's address.
            episodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Abra a atividade do player de vídeo (VideoPlayerActivity)
                    Intent intent = new Intent(ActivitySeriesDetail2.this, VideoPlayerActivity.class);
                    intent.putExtra("video_url", episodeAddress); // Passe o link do episódio como extra
                    startActivity(intent);
                }
            });

            episodesLayout.addView(episodeButton);
        }
    }
    /**
     * Holds one parsed episode. The season and episode number stay as the strings read from the
     * JSON, and the season is the key used in episodesMap.
     */
    private static class Episode {
        String season;
        String title;
        int durationInSeconds;
        String phxAddress;

        String episodeNumber;
        Episode(String season, String title, int durationInSeconds, String phxAddress, String episodeNumber) {
            this.season = season;
            this.title = title;
            this.durationInSeconds = durationInSeconds;
            this.phxAddress = phxAddress;
            this.episodeNumber = episodeNumber;

        }
    }

    private JSONObject parseMovieJson(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }
    /**
     * Takes the URL as its only parameter and returns the response body as a string, or null when
     * fetchJSONFromURL gets nothing.
     */
    private class FetchMovieDetailsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return fetchJSONFromURL(urls[0]);
        }

        @Override
        protected void onPostExecute(String movieDetailsJSON) {
            // A null body means the request failed or returned nothing, and the screen is left as
            // it was; a screen already destroyed takes no result.
            if (movieDetailsJSON != null && !isDestroyed()) {
                try {
                    JSONObject jsonObject = parseMovieJson(movieDetailsJSON);

                    if (jsonObject != null) {
                        // A missing top-level key or a missing "episodes" array throws before any
                        // view is changed; the exception goes to the catch at the end and is
                        // logged.
                        String title = jsonObject.getString("title");
                        String synopsis = jsonObject.getString("overview");
                        String thumbnailUrl = jsonObject.getString("poster");
                        String backdropUrl = jsonObject.getString("backdrop");

                        episodesArray = jsonObject.getJSONArray("episodes");
                        numEpisodes = episodesArray.length();

                        titleTextView.setText(title);
                        overviewTextView.setText(synopsis);

                        ImageView posterImageView = findViewById(R.id.posterImageView);

                        Glide.with(ActivitySeriesDetail2.this)
                                .load(thumbnailUrl)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.loading)
                                .into(posterImageView);

                        // Both layouts and the map are emptied first, so they hold only the
                        // seasons and episodes from this response.
                        episodesLayout.removeAllViews();
                        seasonsLayout.removeAllViews();
                        episodesMap.clear();

                        // Groups episodes by season in array order. For example, seasons "1", "2",
                        // "1" give the keys "1" and "2", with two episodes under "1". An entry
                        // missing a field is skipped, and the other entries are still read.
                        for (int i = 0; i < episodesArray.length(); i++) {
                            try {
                                JSONObject episodeJSON = episodesArray.getJSONObject(i);
                                String season = episodeJSON.getString("season");
                                String episodeTitle = episodeJSON.getString("title");
                                // Duration arrives as a string of seconds, for example "2700",
                                // which shows as 45 minutes; a fraction is cut off.
                                int durationInSeconds = (int) episodeJSON.getDouble("duration");
                                String phxAddress = episodeJSON.getString("phxAddress");
                                String episodeNumber = episodeJSON.getString("episode");

                                Episode episode = new Episode(season, episodeTitle, durationInSeconds, phxAddress, episodeNumber);

                                // The first episode of a season creates that season's list; later
                                // episodes of the same season are appended to it.
                                if (!episodesMap.containsKey(season)) {
                                    episodesMap.put(season, new ArrayList<>());
                                }

                                List<Episode> seasonEpisodes = episodesMap.get(season);
                                seasonEpisodes.add(episode);
                            } catch (JSONException e) {
                                // Ignora episódios inválidos
                            }
                        }

                        // One button is created per distinct season, in first-seen order.
                        Set<String> seasons = episodesMap.keySet();
                        for (String season : seasons) {
                            Button seasonButton = new Button(ActivitySeriesDetail2.this);

                            // The season string is shown as read, for example "2" becomes "2º
                            // Temporada".
                            seasonButton.setText(season + "º  Temporada");
                            seasonButton.setTextColor(Color.WHITE);
                            seasonButton.setTextSize(16);
                            int paddingTop = 20;
                            seasonButton.setPadding(0, paddingTop, 0, 0);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            layoutParams.setMargins(0, 0, 0, 16);
                            seasonButton.setLayoutParams(layoutParams);

                            // Criação do drawable com cantos arredondados
                            StateListDrawable stateListDrawable = new StateListDrawable();

                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(Color.parseColor("#475443"));
                            drawable.setCornerRadius(10);

                            GradientDrawable focusedDrawable = new GradientDrawable();
                            focusedDrawable.setColor(Color.parseColor("#475443"));
                            focusedDrawable.setCornerRadius(10);
                            focusedDrawable.setStroke(6, Color.rgb(255, 165, 0));

                            GradientDrawable pressedDrawable = new GradientDrawable();
                            pressedDrawable.setColor(Color.parseColor("#475443"));
                            pressedDrawable.setCornerRadius(10);
                            pressedDrawable.setStroke(6, Color.rgb(255, 165, 0));

                            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
                            stateListDrawable.addState(new int[]{}, drawable);

                            // Define o fundo do botão da temporada
                            seasonButton.setPadding(0,0, 0, 0);
                            seasonButton.setBackground(stateListDrawable);

                            // season is the loop variable of an enhanced for, a new variable on
                            // each pass, so each button shows its own season.
                            seasonButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Exibe os episódios da season correspondente quando o botão é clicado
                                    showEpisodesForSeason(season);
                                }
                            });

                            seasonsLayout.addView(seasonButton);
                        }
                        // Configura o foco dos botões de temporada
                        for (int i = 0; i < seasonsLayout.getChildCount(); i++) {
                            View button = seasonsLayout.getChildAt(i);
                            button.setFocusable(true);
                            button.setFocusableInTouchMode(true);
                            button.setNextFocusDownId(View.NO_ID); // Remove o foco para baixo
                            button.setNextFocusUpId(View.NO_ID);   // Remove o foco para cima
                            button.setNextFocusLeftId(View.NO_ID);
                            button.setNextFocusRightId(View.NO_ID);
                        }

                        // Set focus to the first season button
                        if (seasonsLayout.getChildCount() > 0) {
                            seasonsLayout.getChildAt(0).requestFocus();
                            String defaultSeason = seasons.iterator().next();
                            showEpisodesForSeason(defaultSeason);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onPostExecute: JSON exception", e);
                }
            }
        }
    }
    /**
     * Runs on the background thread. It returns the whole body, or null when the request throws an
     * IOException or the body is empty.
     */
    private String fetchJSONFromURL(String urlString) {
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        String responseString = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            connection.getResponseCode();

            // For an HTTP error status, HttpURLConnection throws an IOException here, so the
            // method returns null.
            InputStream inputStream = connection.getInputStream();
            StringBuilder buffer = new StringBuilder();

            if (inputStream == null) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line is rejoined with "\n".
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return null;
            }

            responseString = buffer.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // The finally block also runs on the early returns, so the connection is disconnected
            // and the reader closed on every path.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignora falha ao fechar o leitor
                }
            }
        }

        return responseString;
    }
}
