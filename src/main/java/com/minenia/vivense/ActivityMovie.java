/*
 * Shows a browsable and searchable movie catalog. On create it starts FetchAllSubgroupsTask, which
 * in the background reads a JSON map of groups to subgroups, fetches each subgroup's movie list
 * and pools the movies. Its onPostExecute stores that pool in originalMovies for search, builds
 * the group buttons and hides the loading views. Clicking a group fills the subgroup row and
 * auto-clicks the first subgroup, which starts a FetchMoviesTask whose parsed list displayMovies
 * shows in a seven-column grid. Typing in the search box waits a second and then filters
 * originalMovies by title into the same grid.
 */
package com.minenia.vivense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tvbus.engine.TVService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMovie extends AppCompatActivity {
    private static final String TAG = "ActivityMovie";

    /**
     * Row that receives one button per group name from addGroupsToLayout.
     */
    private LinearLayout groupsLayout;
    /**
     * Row of subgroup buttons for the group last clicked; it is emptied before each refill.
     */
    private LinearLayout subgroupsLayout;
    private RecyclerView moviesRecyclerView;
    /**
     * Null until displayMovies first runs; performSearch checks it to choose between building the
     * grid and swapping the adapter's list.
     */
    private MovieAdapter movieAdapter;

    /**
     * Group name to its subgroups, replaced wholesale by parseJSON's result, so its iteration
     * order is that of the parsed map.
     */
    private Map<String, List<Subgroup>> groupsAndSubgroups;
    /**
     * The list currently in the grid; performSearch compares against it to skip results identical
     * to what is shown.
     */
    private List<Movie> movies;

    /**
     * Holds the first group button ever added, despite the name; it is never reset, so later calls
     * to addGroupsToLayout click that same button.
     */
    private Button firstSubgroupButton;
    /**
     * Most recent movie fetch; a new subgroup click cancels it, and a cancelled AsyncTask skips
     * onPostExecute, so a slower older response cannot replace the newer grid.
     */
    private FetchMoviesTask currentFetchTask;

    /**
     * Flat list of every subgroup across all groups, filled on the background thread.
     */
    private List<Subgroup> allSubgroups;
    /**
     * Keyed by subgroup name, not id, so two subgroups with the same name keep only the later list
     * and the earlier one's movies drop out of the search pool.
     */
    private Map<String, List<Movie>> moviesBySubgroup;
    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Created with the activity on the UI thread, so its delayed searches run there and may touch
     * views.
     */
    private Handler searchHandler = new Handler();

    /**
     * Search pool; empty until the catalog load finishes, so earlier searches find nothing.
     */
    private List<Movie> originalMovies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        movies = new ArrayList<>();
        groupsLayout = findViewById(R.id.groupsLayout);
        subgroupsLayout = findViewById(R.id.subgroupsLayout);
        moviesRecyclerView = findViewById(R.id.moviesRecyclerView);
        groupsAndSubgroups = new HashMap<>();

        allSubgroups = new ArrayList<>();
        moviesBySubgroup = new HashMap<>();
        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.loadingText);
        // The loading views stay visible until FetchAllSubgroupsTask finishes, whether or not the
        // load succeeded.
        progressBar.setVisibility(View.VISIBLE);

        // Loads the whole catalog once; the grid is filled later through the group and subgroup
        // auto-clicks.
        new FetchAllSubgroupsTask().execute("https://api1.catalog-host.example/cache/categoriasmovie");

        EditText searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchHandler.removeCallbacksAndMessages(null); // Cancelar qualquer pesquisa anterior
                searchHandler.postDelayed(() -> performSearch(editable.toString()), 1000); // Aguardar 1000ms antes de pesquisar
            }
        });
    }

    /**
     * Replaces the immediate back action with a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_exit_tv, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button btnSim = dialogView.findViewById(R.id.btnSim);
        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes stops the TVService before handing over to the default back handling, which
                // finishes the activity.
                Intent stopIntent = new Intent(ActivityMovie.this, TVService.class);
                stopService(stopIntent);
                ActivityMovie.super.onBackPressed();
                dialog.dismiss();
            }
        });

        Button btnNao = dialogView.findViewById(R.id.btnNao);
        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a rounded background that uses pressedColor when pressed or focused and normalColor
     * otherwise. The empty state set goes last because StateListDrawable picks the first matching
     * entry and an empty set matches every state.
     */
    private StateListDrawable createButtonDrawable(int normalColor, int pressedColor, int cornerRadius) {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(cornerRadius);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }

    /**
     * Adds one button per group in key order. A click looks the subgroups up again by the button's
     * text, so group names act as the keys.
     */
    private void addGroupsToLayout() {
        for (String groupName : groupsAndSubgroups.keySet()) {
            Button groupButton = new Button(this);
            groupButton.setText(groupName);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 15, 0);
            groupButton.setLayoutParams(layoutParams);
            groupButton.setPadding(10, 0, 10, 0);

            StateListDrawable backgroundDrawable = new StateListDrawable();

            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(Color.parseColor("#ff525b7a"));
            normalDrawable.setCornerRadius(10);

            GradientDrawable focusedDrawable = new GradientDrawable();
            focusedDrawable.setColor(Color.parseColor("#ff525b7a"));
            focusedDrawable.setCornerRadius(10);
            focusedDrawable.setStroke(2, Color.WHITE); // Borda branca

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(Color.parseColor("#ff525b7a"));
            pressedDrawable.setCornerRadius(10);
            pressedDrawable.setStroke(2, Color.WHITE); // Borda branca

            backgroundDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            backgroundDrawable.addState(new int[]{}, normalDrawable);

            groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subgroupsLayout.removeAllViews();
                    String groupName = ((Button) v).getText().toString();
                    List<Subgroup> subgroups = groupsAndSubgroups.get(groupName);
                    addSubgroupsToLayout(subgroups);
                }
            });

            groupsLayout.addView(groupButton);

            // Salvar a referência ao primeiro botão de grupo
            if (firstSubgroupButton == null) {
                firstSubgroupButton = groupButton;
            }
        }

        // Simular o clique no primeiro botão de grupo
        if (firstSubgroupButton != null) {
            // Opens the first group at startup; the buttons keep the order of the groups in the
            // feed.
            firstSubgroupButton.performClick();
        }

    }

    /**
     * Rebuilds the subgroup row for one group and clicks its first button, so choosing a group at
     * once loads that subgroup's movies. An empty list leaves the row empty and the grid
     * unchanged.
     */
    private void addSubgroupsToLayout(List<Subgroup> subgroups) {
        subgroupsLayout.removeAllViews();
        boolean firstButtonClicked = false; // Adicionar uma variável para acompanhar se o primeiro botão foi clicado

        for (Subgroup subgroup : subgroups) {
            Button subgroupButton = new Button(ActivityMovie.this);
            subgroupButton.setText(subgroup.getName());

            // Verificar se o botão está em um layout e removê-lo
            if (subgroupButton.getParent() != null) {
                ((ViewGroup) subgroupButton.getParent()).removeView(subgroupButton);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 15, 0); // espaçamento à direita do botão
            subgroupButton.setLayoutParams(layoutParams);
            subgroupButton.setPadding(10, 0, 10, 0); // espaçamento interno
            // Defina o fundo do botão
            StateListDrawable backgroundDrawable = new StateListDrawable();

            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(Color.parseColor("#ff525b7a"));
            normalDrawable.setCornerRadius(10);

            GradientDrawable focusedDrawable = new GradientDrawable();
            focusedDrawable.setColor(Color.parseColor("#ff525b7a"));
            focusedDrawable.setCornerRadius(10);
            // Focused and pressed states keep the same fill and add a white stroke, so focus is
            // visible without a colour change.
            focusedDrawable.setStroke(5, Color.WHITE); // Borda branca

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(Color.parseColor("#ff525b7a"));
            pressedDrawable.setCornerRadius(10);
            pressedDrawable.setStroke(5, Color.WHITE); // Borda branca

            // Focused is listed before pressed, so a button that is both shows the focused
            // drawable.
            backgroundDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            backgroundDrawable.addState(new int[]{}, normalDrawable);

            subgroupButton.setBackground(backgroundDrawable);

            // Adicione o botão ao layout
            subgroupsLayout.addView(subgroupButton);

            subgroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFetchTask != null) {
                        currentFetchTask.cancel(true);
                    }
                    currentFetchTask = new FetchMoviesTask();
                    // Fetches the subgroup again instead of reading moviesBySubgroup, so the grid
                    // shows the server's current list.
                    currentFetchTask.execute("https://api1.catalog-host.example/cache/category/" + subgroup.getId());
                }
            });

            // Se o primeiro botão ainda não foi clicado, clique nele
            if (!firstButtonClicked) {
                // performClick runs the listener at once, so the first subgroup's fetch starts
                // while the rest of the row is still being built.
                subgroupButton.performClick();
                firstButtonClicked = true; // Marque que o primeiro botão foi clicado
            }
        }
    }

    /**
     * Expects a top-level array of objects with _id, poster and title. A bad item stops parsing
     * there and keeps what was read: if the third of five items lacks a title, two movies come
     * back.
     */
    private List<Movie> parseMoviesJSON(String jsonResponse) {
        List<Movie> movies = new ArrayList<>();
        try {
            JSONArray root = new JSONArray(jsonResponse);
            for (int i = 0; i < root.length(); i++) {
                JSONObject movieObject = root.getJSONObject(i);
                String id = movieObject.getString("_id");
                String posterUrl = movieObject.getString("poster");
                String title = movieObject.getString("title");
                movies.add(new Movie(id, title, posterUrl));
            }
        } catch (JSONException e) {
        }
        return movies;
    }

    /**
     * Builds a new adapter and layout manager on every call and records the list in movies so
     * performSearch can compare against it.
     */
    private void displayMovies(List<Movie> movies) {
        movieAdapter = new MovieAdapter(ActivityMovie.this, movies);
        this.movies = movies;

        // Seven columns with each item one span wide: 15 movies fill two full rows and put one on
        // a third.
        GridLayoutManager layoutManager = new GridLayoutManager(ActivityMovie.this, 7);
        layoutManager.setSpanCount(7); // Define o número máximo de itens por linha

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1; // Cada item ocupa apenas uma coluna
            }
        });

        moviesRecyclerView.setLayoutManager(layoutManager);
        moviesRecyclerView.setAdapter(movieAdapter);
        // Moves focus into the grid after each load.
        moviesRecyclerView.requestFocus();
    }


    /**
     * Performs a blocking GET, so it is called from AsyncTask background methods. Returns the body
     * with each line ended by a newline, or null when the body is empty or an IOException occurs,
     * such as the one getInputStream throws for an HTTP error status.
     */
    private String fetchJSONFromURL(String urlString) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String jsonResponse = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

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
            jsonResponse = buffer.toString();

        } catch (IOException e) {
        } finally {
            // Runs on every path, including the early null returns inside the try.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return jsonResponse;
    }

    /**
     * Expects an object whose keys are group names and whose values are arrays of objects with _id
     * and name. On a JSONException the groups finished before it are returned and the failing
     * group is dropped whole, because it is put only after its loop completes.
     */
    private Map<String, List<Subgroup>> parseJSON(String jsonResponse) {
        Map<String, List<Subgroup>> mapGroupSubgroup = new LinkedHashMap<>();
        try {
            JSONObject root = new JSONObject(jsonResponse);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String groupName = keys.next();
                JSONArray subgroupsArray = root.getJSONArray(groupName);
                List<Subgroup> listSubgroups = new ArrayList<>();
                for (int i = 0; i < subgroupsArray.length(); i++) {
                    JSONObject subgroupObject = subgroupsArray.getJSONObject(i);
                    String subgroupId = subgroupObject.getString("_id");
                    String subgroupName = subgroupObject.getString("name");
                    listSubgroups.add(new Subgroup(subgroupId, subgroupName));
                }
                mapGroupSubgroup.put(groupName, listSubgroups);
            }
        } catch (JSONException e) {
        }
        return mapGroupSubgroup;
    }

    /**
     * Loads only the group map and builds the group buttons without fetching movies; a null result
     * leaves the layout untouched.
     */
    private class FetchCategoriesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return fetchJSONFromURL(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                groupsAndSubgroups = parseJSON(result);
                addGroupsToLayout(); // Adiciona os grupos ao layout após receber a resposta da API
            }
        }
    }

    /**
     * A null result means the request failed, and the current grid stays. A reachable but
     * unparsable response instead yields an empty or partial list that replaces the grid.
     */
    private class FetchMoviesTask extends AsyncTask<String, Void, List<Movie>> {
        @Override
        protected List<Movie> doInBackground(String... urls) {
            String jsonResponse = fetchJSONFromURL(urls[0]);
            if (jsonResponse == null) {
                return null;
            }
            return parseMoviesJSON(jsonResponse);
        }

        @Override
        protected void onPostExecute(List<Movie> result) {
            if (result != null) {
                displayMovies(result);
            }
        }
    }

    /**
     * Loads the catalog in one background pass: one request for the group map, then one request
     * per subgroup in sequence, so loading time grows with the number of subgroups.
     */
    private class FetchAllSubgroupsTask extends AsyncTask<String, Void, Void> {

        /**
         * Collects every movie across subgroups; a movie listed in two subgroups is added twice
         * and can appear twice in search results.
         */
        private List<Movie> todosOsFilmes = new ArrayList<>();

        @Override
        protected Void doInBackground(String... urls) {
            String jsonResponse = fetchJSONFromURL(urls[0]);
            if (jsonResponse != null) {
                // These fields are written here on the background thread; the group buttons that
                // read them are created only in onPostExecute.
                groupsAndSubgroups = parseJSON(jsonResponse);
                for (List<Subgroup> subgroups : groupsAndSubgroups.values()) {
                    allSubgroups.addAll(subgroups);
                }

                for (Subgroup subgroup : allSubgroups) {
                    String moviesUrl = "https://api1.catalog-host.example/cache/category/" + subgroup.getId();
                    String moviesJsonResponse = fetchJSONFromURL(moviesUrl);
                    // A subgroup whose request fails gets no entry, so its movies are missing from
                    // search but still load when its button is clicked.
                    if (moviesJsonResponse != null) {
                        List<Movie> movies = parseMoviesJSON(moviesJsonResponse);
                        moviesBySubgroup.put(subgroup.getName(), movies);
                    }
                }
                for (List<Movie> movies : moviesBySubgroup.values()) {
                    todosOsFilmes.addAll(movies);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Points at the task's own list rather than copying it.
            originalMovies = todosOsFilmes; // Keeps all loaded movies for searching
            addGroupsToLayout();
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        }
    }

    //-- Method to perform the search on the original movies
    private void performSearch(String searchText) {
        // Queries under three non-blank characters are ignored and leave the grid as it is, so
        // clearing the box does not bring back the subgroup list. The check trims, but matching
        // uses the untrimmed text, so " abc" also needs the leading space in a title.
        if (searchText == null || searchText.trim().isEmpty() || searchText.trim().length() < 3) {
            return;
        }
        List<Movie> filteredMovies = new ArrayList<>();

        // Check null before iterate through original movies
        if (originalMovies != null) {
            for (Movie movie : originalMovies) {
                // Case-insensitive substring match with default-locale lowercasing: "star" matches
                // "Lone Star".
                if (movie.getTitle().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredMovies.add(movie);
                }
            }
            // Only swaps the adapter's list when the filtered result differs from the list shown;
            // a repeated identical query leaves the grid untouched.
            if (!filteredMovies.equals(movies)) {
                movies = filteredMovies;
                // Before any subgroup's movies were shown there is no grid yet; the results make it.
                if (movieAdapter == null) {
                    displayMovies(filteredMovies);
                    return;
                }
                // With an adapter present the list is swapped in place rather than rebuilding the
                // grid as displayMovies would.
                movieAdapter.setMovies(filteredMovies);
                movieAdapter.notifyDataSetChanged();
            }
        }
    }
}
