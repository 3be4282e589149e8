/*
 * Gson reads the movie category list from the response's "Filmes" key.
 */
package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriaResponse {
    @SerializedName("Filmes")
    public List<Categoria> categorias;
}
