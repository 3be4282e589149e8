package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a movie in a category, with the keys ActivityMovie reads from the same path.
 */
public class Filme {
    /**
     * _id is the value the detail screens receive as the movie id.
     */
    @SerializedName("_id")
    public String id;
    @SerializedName("poster")
    public String poster;
    @SerializedName("title")
    public String title;
}
