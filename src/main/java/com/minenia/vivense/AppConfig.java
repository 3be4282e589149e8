/*
 * Holds configuration strings and a timestamp in public fields, with no behaviour of its own.
 */
package com.minenia.vivense;

public class AppConfig {
    public String nome;


    public String categoriasMovie;
    public String categoriasSerie;
    public String subgrupos;
    public String dashboard;
    public String packageName;
    public String update;
    public String account;

    public long timestamp;



}
