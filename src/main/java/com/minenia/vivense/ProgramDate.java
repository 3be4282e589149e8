/*
 * Groups Program entries under one date string; the list starts empty and getPrograms returns the
 * live list, so callers add to it directly.
 */
package com.minenia.vivense;

import java.util.ArrayList;
import java.util.List;

public class ProgramDate {
    private String date;
    private List<Program> programs;

    public ProgramDate(String date) {
        this.date = date;
        this.programs = new ArrayList<>();
    }

    public String getDate() {
        return date;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
