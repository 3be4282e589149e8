/*
 * Gson maps each JSON key to its field; the numeric id is read from "_id".
 */
package com.minenia.vivense;

import com.google.gson.annotations.SerializedName;

public class Categoria {

        @SerializedName("_id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("imageUrl")
        public boolean imageUrl;

        @SerializedName("restrictedAccess")
        public boolean restrictedAccess;

}
