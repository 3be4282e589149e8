/*
 * Series screen. onCreate fills a vertical category list from getCategoriasShows. A category click
 * fetches that category's shows and puts their posters in a six-column grid through a
 * MyImageAdapter tagged "SERIES". The categorias list is passed to CategoriaShowAdapter once, and
 * the response is appended to that same list before the adapter is notified. apiService is
 * assigned in onCreate, before any category row exists to be clicked, and onCategoriaClick uses
 * it.
 */
package com.minenia.vivense;

import android.os.Bundle;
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

/**
 * Series screen: the "Series" categories, branded where CategoriaShowAdapter knows the name, and
 * the posters of the chosen one.
 */
public class ShowsActivity extends AppCompatActivity implements CategoriaShowAdapter.OnCategoriaClickListener {
    private ApiService apiService;
    private RecyclerView showRecyclerView;
    /**
     * Final and handed to CategoriaShowAdapter at creation; results are added to it rather than
     * replacing it, so the adapter keeps the same list.
     */
    private final List<Categoria> categorias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shows);

        RecyclerView categoriaRecyclerView = findViewById(R.id.recyclerViewCategoria);
        categoriaRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoriaShowAdapter categoriaAdapter = new CategoriaShowAdapter(this, categorias, this);
        categoriaRecyclerView.setAdapter(categoriaAdapter);

        showRecyclerView = findViewById(R.id.showRecyclerView);
        showRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));

        apiService = FilmesActivity.createApiService();
        apiService.getCategoriasShows().enqueue(new Callback<CategoriaShowResponse>() {
            @Override
            public void onResponse(Call<CategoriaShowResponse> call, Response<CategoriaShowResponse> response) {
                // An unsuccessful response, a null body or a null categorias field leaves the list
                // as it was; a network failure is only logged.
                if (response.isSuccessful() && response.body() != null && response.body().categorias != null) {
                    categorias.addAll(response.body().categorias);
                    categoriaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CategoriaShowResponse> call, Throwable t) {
                Log.e("ShowsActivity", "categorias", t);
            }
        });
    }

    @Override
    public void onCategoriaClick(int categoriaId) {
        apiService.getShowsDaCategoria(categoriaId).enqueue(new Callback<List<Show>>() {
            @Override
            public void onResponse(Call<List<Show>> call, Response<List<Show>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // posters and ids are filled in the same loop, so index i of both refers to the
                // same show; String.valueOf gives the text form of each id.
                List<String> posters = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (Show show : response.body()) {
                    posters.add(show.poster);
                    ids.add(String.valueOf(show.id));
                }
                // Each successful response puts a new adapter on the grid, replacing the previous
                // posters; an unsuccessful or null body returns earlier and leaves the grid
                // unchanged.
                showRecyclerView.setAdapter(new MyImageAdapter(ShowsActivity.this, posters, ids, "SERIES"));
            }

            @Override
            public void onFailure(Call<List<Show>> call, Throwable t) {
                Log.e("ShowsActivity", "series da categoria " + categoriaId, t);
            }
        });
    }
}
