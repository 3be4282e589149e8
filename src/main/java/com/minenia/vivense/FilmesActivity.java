/*
 * Loads the movie categories once into a list shared with CategoriaAdapter. On each category click
 * it loads that category's movies and shows their posters in a six-column grid through a new
 * MyImageAdapter. Both calls go through one Retrofit ApiService whose callbacks run on the main
 * thread, so they change views directly.
 */
package com.minenia.vivense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Movies screen: the "Filmes" categories, and the posters of the chosen one.
 */
public class FilmesActivity extends AppCompatActivity implements CategoriaAdapter.OnCategoriaClickListener {
    /** The catalog host ActivityMovie reads the same paths from. */
    static final String BASE_URL = "https://api1.catalog-host.example/";

    private ApiService apiService;
    private RecyclerView filmeRecyclerView;
    /**
     * Owned here and shared with CategoriaAdapter; it is filled in place and the adapter notified,
     * never replaced.
     */
    private final List<Categoria> categorias = new ArrayList<>();

    /**
     * Static so other screens can build the same client; Retrofit accepts BASE_URL only because it
     * ends with a slash.
     */
    static ApiService createApiService() {
        // Callbacks touch views: they run on the main thread, as Retrofit does on a device.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filmes);

        RecyclerView categoriaRecyclerView = findViewById(R.id.categoriaRecyclerView);
        categoriaRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoriaAdapter categoriaAdapter = new CategoriaAdapter(this, categorias, this);
        categoriaRecyclerView.setAdapter(categoriaAdapter);

        filmeRecyclerView = findViewById(R.id.filmeRecyclerView);
        filmeRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));

        apiService = createApiService();
        apiService.getCategorias().enqueue(new Callback<CategoriaResponse>() {
            @Override
            public void onResponse(Call<CategoriaResponse> call, Response<CategoriaResponse> response) {
                // A failed status, a missing body or a missing categorias list leaves the list
                // empty without logging.
                if (response.isSuccessful() && response.body() != null && response.body().categorias != null) {
                    categorias.addAll(response.body().categorias);
                    categoriaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CategoriaResponse> call, Throwable t) {
                Log.e("FilmesActivity", "categorias", t);
            }
        });
    }

    @Override
    public void onCategoriaClick(int categoriaId) {
        // Each click issues its own request for that category id.
        apiService.getFilmesDaCategoria(categoriaId).enqueue(new Callback<List<Filme>>() {
            @Override
            public void onResponse(Call<List<Filme>> call, Response<List<Filme>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Built in one loop, so index i of both lists is the same movie.
                List<String> posters = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (Filme filme : response.body()) {
                    posters.add(filme.poster);
                    ids.add(filme.id);
                }
                // A fresh adapter replaces the grid's contents on each response, with "MOVIE"
                // passed as the kind.
                filmeRecyclerView.setAdapter(new MyImageAdapter(FilmesActivity.this, posters, ids, "MOVIE"));
            }

            @Override
            public void onFailure(Call<List<Filme>> call, Throwable t) {
                // Failures are only logged; the grid keeps whatever posters it showed before.
                Log.e("FilmesActivity", "filmes da categoria " + categoriaId, t);
            }
        });
    }
}
