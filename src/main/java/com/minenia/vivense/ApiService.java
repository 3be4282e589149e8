/*
 * Retrofit declarations for the catalog's cached category lists. Both per-category calls hit the
 * same path, decoded as movies or as shows.
 */
package com.minenia.vivense;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {
    @GET("cache/categoriasmovie")
    Call<CategoriaResponse> getCategorias();

    @GET("cache/category/{id}")
    Call<List<Filme>> getFilmesDaCategoria(@Path("id") int categoriaId);

    @GET("cache/category/{id}")
    Call<List<Show>> getShowsDaCategoria(@Path("id") int categoriaId);
    @GET("cache/series")
    Call<CategoriaShowResponse> getCategoriasShows();

}
