package com.minenia.vivense;

/**
 * A subgroup of a movie group; its id names the category whose movies it lists.
 */
public class Subgroup {
    private String id;
    private String name;

    /**
     * Both values are stored as given. The id stays text, even when it is numeric.
     */
    public Subgroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
