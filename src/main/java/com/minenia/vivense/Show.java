package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a series in a category: the server's "_id" must be numeric to fit the int field.
 */
public class Show {
    /**
     * Gson also reads a quoted number here. Any other text fails the whole response.
     */
    @SerializedName("_id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("restrictedAccess")
    public boolean restrictedAccess;
    @SerializedName("poster")
    public String poster;
    @SerializedName("title")
    public String title;
}
