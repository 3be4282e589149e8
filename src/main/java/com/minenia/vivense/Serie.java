package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model: the server's "_id" must be numeric to fit the int field.
 */
public class Serie {
    @SerializedName("_id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("restrictedAccess")
    public boolean restrictedAccess;
}
