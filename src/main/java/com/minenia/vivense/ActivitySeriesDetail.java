/*
 * Shows the detail screen for one series: it takes an id from the launching intent, downloads that
 * title's JSON on a background thread, then fills in the title, overview and poster and builds one
 * button per season and one per episode. The download result reaches the screen only through
 * FetchMovieDetailsTask.onPostExecute, which groups the episodes by season into episodesMap before
 * any button exists. Season buttons read that map on each click to rebuild the episode list, and
 * episode buttons open VideoPlayerActivity with the episode's video address.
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

public class ActivitySeriesDetail extends AppCompatActivity {

    /**
     * Intent extra key under which the launching screen must put the id as a String; it is read
     * with getStringExtra and appended to the request URL.
     */
    public static final String EXTRA_MOVIE_ID = "movie_id";
    private static final String TAG = "ActivitySeriesDetail";
    private String apiUrl;
    private ImageView backdropImageView;
    /**
     * Holds the raw episodes array from the last parsed response; numEpisodes is its length, set
     * at the same time.
     */
    private JSONArray episodesArray;
    private LinearLayout episodesLayout;
    private int numEpisodes;
    private TextView overviewTextView;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private LinearLayout seasonsContainer;
    private LinearLayout seasonsLayout;
    private TextView titleTextView;
    /**
     * Season string to episodes, keyed in the order each season first appears in the response, so
     * season buttons and the default season follow the server's episode order.
     */
    private LinkedHashMap<String, List<Episode>> episodesMap = new LinkedHashMap<>();
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById call below, or every lookup returns null.
    setContentView(R.layout.activity_series_detail);

    // Inicialize os Views de layout
    titleTextView = findViewById(R.id.titleTextView);
    overviewTextView = findViewById(R.id.overviewTextView);

    // Recuperar o id do intent
    String movieId = getIntent().getStringExtra(EXTRA_MOVIE_ID);
    
    // Montar a URL com o id do filme
    apiUrl = "https://api1.catalog.example/cache/movie/" + movieId;
    // Both containers are looked up before the task starts, because onPostExecute clears and fills
    // them and would fail on null fields.
    episodesLayout = findViewById(R.id.episodesLayout);
    seasonsLayout = findViewById(R.id.seasonsLayout);

    // Iniciar a tarefa assíncrona para buscar os detalhes do filme
    new FetchMovieDetailsTask().execute(apiUrl);
}


    /**
     * Splits whole seconds with integer division, dropping leftover seconds. For example 3900
     * gives 1 hour and 5 minutes, "1 hora e 5 minutos"; 3600 gives "1 hora"; 59 gives "0 minutos".
     */
    private String convertDurationToHoursMinutes(int durationInSeconds) {
        int hours = durationInSeconds / 3600;
        int minutes = (durationInSeconds % 3600) / 60;

        if (hours > 0 && minutes > 0) {
            return hours + " hora e " + minutes + " minutos";
        } else if (hours > 0) {
            return hours + " hora";
        } else {
            return minutes + " minutos";
        }
    }
/**
 * Replaces the episode list with one button per episode of the given season, in the order they
 * were added to episodesMap. The season string must be a key filled by onPostExecute.
 */
private void showEpisodesForSeason(String selectedSeason) {
    // Clearing first keeps a previous season's buttons from staying under the new ones.
    episodesLayout.removeAllViews();

    List<ActivitySeriesDetail.Episode> episodesList = episodesMap.get(selectedSeason);

    for (ActivitySeriesDetail.Episode episode : episodesList) {
        String title = episode.title;
        int durationInSeconds = episode.durationInSeconds;
        String phxAddress = episode.phxAddress;
        String episodeNumber = episode.episodeNumber;
        String formattedDuration = convertDurationToHoursMinutes(durationInSeconds);

        // Only the episode number appears on the button; the other fields read above are not
        // shown.
        Button episodeButton = new Button(this);
        episodeButton.setText("Episódio " + episodeNumber);
        // A StateListDrawable uses the first entry whose states match, so focus wins over pressed,
        // and the empty state set goes last as the fallback for every other state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable defaultBackground = new GradientDrawable();
        defaultBackground.setColor(Color.parseColor("#475443"));
        defaultBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
        GradientDrawable selectedBackground = new GradientDrawable();
        selectedBackground.setColor(Color.parseColor("#475443"));
        selectedBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
        selectedBackground.setStroke(6, Color.rgb(0xFF, 0xA5, 0x00)); // Contorno laranja
        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setColor(Color.parseColor("#475443"));
        pressedBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
        pressedBackground.setStroke(6, Color.rgb(0xFF, 0xA5, 0x00)); // Contorno laranja
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedBackground);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        stateListDrawable.addState(new int[]{}, defaultBackground);
        episodeButton.setPadding(0, 0, 0, 0);
        episodeButton.setBackground(stateListDrawable);
        episodeButton.setTextColor(Color.WHITE);
        episodeButton.setTextSize(16); // Definir o tamanho do texto para 16sp
        // This later call replaces the zero padding set before the background, so the final
        // padding is 20 at the top only.
        episodeButton.setPadding(0, 20, 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        episodeButton.setLayoutParams(params);
        // The margin still applies because params is the same object already attached to the
        // button and the button is not laid out yet.
        params.setMargins(0, 0, 0, 16); // Ajustar a margem inferior conforme necessário

        // Each listener captures its own episode's phxAddress from this loop pass, so every button
        // opens its own video.
        episodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ao clicar em um episódio, iniciar a VideoPlayerActivity com a URL do episódio
                Intent videoIntent = new Intent(ActivitySeriesDetail.this, VideoPlayerActivity.class);
                // VideoPlayerActivity reads the address under the key "video_url"; both sides must
                // use the same key.
                videoIntent.putExtra("video_url", phxAddress); // Passa a URL do vídeo do episódio
                startActivity(videoIntent);
            }
        });

        episodesLayout.addView(episodeButton);
    }
}



    /**
     * Throws JSONException when the text is not a JSON object, and that exception is caught in
     * onPostExecute.
     */
    private JSONObject parseMovieJson(String jsonResponse) throws JSONException {
        return new JSONObject(jsonResponse);
    }

    /**
     * Does a blocking GET and returns the whole body with each line followed by "\n". It returns
     * null on an IOException, a null stream or an empty body, so callers must treat null as
     * "nothing loaded".
     */
    private String fetchJSONFromURL(String urlString) {
        String result = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // The status code is not checked here; for error statuses
            // HttpURLConnection.getInputStream throws IOException, which ends in a null result.
            urlConnection.getResponseCode();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            if (buffer.length() == 0) {
                return null;
            }
            result = buffer.toString();
        } catch (IOException e) {
        } finally {
            // Runs on success and failure alike, so the connection and reader are released even
            // when an early return or exception leaves the method.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * AsyncTask that runs the download on a worker thread and delivers the body, or null, to
     * onPostExecute on the main thread.
     */
    private class FetchMovieDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; execute is called with exactly one URL.
            String apiUrl = params[0];
            return fetchJSONFromURL(apiUrl);
        }

@Override
protected void onPostExecute(String jsonResponse) {
    // A null response leaves the screen blank, with no message shown; a screen already destroyed
    // takes no result.
    if (jsonResponse != null && !isDestroyed()) {
        try {
            JSONObject movieJson = parseMovieJson(jsonResponse);
            if (movieJson != null) {
                // Obter dados da resposta
                String title = movieJson.getString("title");
                String overview = movieJson.getString("overview");
                String poster = movieJson.getString("poster");
                String backdrop = movieJson.getString("backdrop");

                // Every top-level key is read before any view is changed, so a missing title,
                // overview, poster, backdrop or episodes key throws to the catch below and leaves
                // the screen untouched.
                episodesArray = movieJson.getJSONArray("episodes");
                numEpisodes = episodesArray.length(); // Obtém o número de episódios corretamente

                // Atualiza os TextViews com os dados obtidos
                titleTextView.setText(title);
                overviewTextView.setText(overview);

                // Carrega a imagem do pôster usando Glide
                ImageView posterImageView = findViewById(R.id.posterImageView);
                // The loading drawable serves as both placeholder and error image, so a failed
                // poster load still shows it.
                Glide.with(ActivitySeriesDetail.this)
                        .load(poster)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(posterImageView);

                // Limpar os layouts antes de adicionar novos botões
                episodesLayout.removeAllViews();
                seasonsLayout.removeAllViews();
                // Emptying the map along with both layouts makes sure the screen holds only this
                // response's seasons and episodes.
                episodesMap.clear();

                // Preencher o mapa com os episódios organizados por temporada
                for (int i = 0; i < episodesArray.length(); i++) {
                    // A malformed episode (a missing key or a duration that is not a number) is
                    // skipped silently; the other episodes still load.
                    try {
                        JSONObject episodeObj = episodesArray.getJSONObject(i);

                        // Obtenha os dados do episódio
                        String season = episodeObj.getString("season");
                        String epTitle = episodeObj.getString("title");
                        // The duration arrives as a string and is cut to whole seconds, so "12.5"
                        // gives 12.
                        int duration = (int) episodeObj.getDouble("duration");
                        String phxAddress = episodeObj.getString("phxAddress");
                        String episodeNumber = episodeObj.getString("episode");

                        Episode episode = new Episode(season, epTitle, duration, phxAddress, episodeNumber);

                        // The first episode of a season creates its list; later ones append, so
                        // episodes keep their order in the array.
                        if (!episodesMap.containsKey(season)) {
                            episodesMap.put(season, new ArrayList<>());
                        }

                        List<Episode> episodesList = episodesMap.get(season);
                        episodesList.add(episode);
                    } catch (JSONException e) {
                    }
                }

                // Cria os botões das temporadas
                Set<String> seasons = episodesMap.keySet();
                // The final season variable gives each click listener its own season key.
                for (final String season : seasons) {
                    Button seasonButton = new Button(ActivitySeriesDetail.this);
                    // The season key is shown as received; a season "2" reads "2º  Temporada".
                    seasonButton.setText(season + "º  Temporada");

                    // Set text properties
                    seasonButton.setTextColor(Color.WHITE);
                    seasonButton.setTextSize(16);
                    seasonButton.setPadding(0, 20, 0, 0);

                    // Usar LayoutParams específicos para LinearLayout
                    LinearLayout.LayoutParams seasonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    seasonLayoutParams.setMargins(0, 0, 0, 16); // Definir margem se necessário
                    seasonButton.setLayoutParams(seasonLayoutParams);

                    // StateListDrawable para os botões
                    StateListDrawable stateListDrawable = new StateListDrawable();

                    GradientDrawable defaultBackground = new GradientDrawable();
                    defaultBackground.setColor(Color.parseColor("#475443"));
                    defaultBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
                    GradientDrawable selectedBackground = new GradientDrawable();
                    selectedBackground.setColor(Color.parseColor("#475443"));
                    selectedBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
                    selectedBackground.setStroke(6, Color.rgb(0xFF, 0xA5, 0x00)); // Contorno laranja
                    GradientDrawable pressedBackground = new GradientDrawable();
                    pressedBackground.setColor(Color.parseColor("#475443"));
                    pressedBackground.setCornerRadius(10); // Define a curvatura dos cantos como 10
                    pressedBackground.setStroke(6, Color.rgb(0xFF, 0xA5, 0x00)); // Contorno laranja

                    stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedBackground);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
                    stateListDrawable.addState(new int[]{}, defaultBackground);

                    // Resets the padding set above, so season buttons end with no padding, unlike
                    // episode buttons.
                    seasonButton.setPadding(0, 0, 0, 0);
                    seasonButton.setBackground(stateListDrawable);

                    seasonButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mostrar os episódios da temporada selecionada
                            showEpisodesForSeason(season);
                        }
                    });

                    seasonsLayout.addView(seasonButton);
                }

                // Configurar foco dos botões de temporada
                for (int i = 0; i < seasonsLayout.getChildCount(); i++) {
                    View seasonView = seasonsLayout.getChildAt(i);
                    // Making the buttons focusable lets the focused state of the drawable show the
                    // orange outline when navigating by keys.
                    seasonView.setFocusable(true);
                    seasonView.setFocusableInTouchMode(true);
                    // NO_ID leaves each direction to the system's default nearest-view focus
                    // search.
                    seasonView.setNextFocusDownId(View.NO_ID);
                    seasonView.setNextFocusUpId(View.NO_ID);
                    seasonView.setNextFocusLeftId(View.NO_ID);
                    seasonView.setNextFocusRightId(View.NO_ID);
                }

                // Definir foco inicial no primeiro botão de temporada
                if (seasonsLayout.getChildCount() > 0) {
                    // Child 0 and the first key of seasons are the same season, because the
                    // buttons were added in the map's key order.
                    View firstSeasonView = seasonsLayout.getChildAt(0);
                    firstSeasonView.requestFocus(); // Define o foco programaticamente
                    // Mostrar episódios da primeira temporada ao carregar
                    showEpisodesForSeason(seasons.iterator().next());
                }
            }
        } catch (JSONException e) {
            // Only a missing or malformed top-level field lands here; bad single episodes were
            // already skipped inside the loop.
            Log.e(TAG, "onPostExecute: JSON exception", e);
        }
    }
}
    }

  /**
   * Plain holder for one episode from the response, created once per valid JSON episode and stored
   * in episodesMap under its season.
   */
  private static class Episode {
        String season;
        String title;
        int durationInSeconds;
        String phxAddress;
        String episodeNumber;

        /**
         * Stores the values as given; the duration is already whole seconds, cut from the response
         * value in onPostExecute.
         */
        Episode(String season, String title, int durationInSeconds, String phxAddress, String episodeNumber) {
            this.season = season;
            this.title = title;
            this.durationInSeconds = durationInSeconds;
            this.phxAddress = phxAddress;
            this.episodeNumber = episodeNumber; // Inicializa o número do episódio
        }
    }
}
