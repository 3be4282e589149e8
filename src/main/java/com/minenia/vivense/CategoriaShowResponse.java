/*
 * Gson reads the series category list from the response's "Series" key.
 */
package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriaShowResponse {
    @SerializedName("Series")
    public List<Categoria> categorias;

}
