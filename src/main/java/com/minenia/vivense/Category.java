package com.minenia.vivense;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of live channels, in the order they were added.
 */
public class Category {
    /**
     * The id and name are fixed after construction.
     */
    private int categoryID;
    private String categoryName;
    private final List<Channel> channels = new ArrayList<>();

    public Category(int categoryID, String categoryName) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the live list, so changes made through it change the category.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    /** Nothing selects a category; the rows use focus instead. */
    public boolean isSelected() {
        return false;
    }
}
