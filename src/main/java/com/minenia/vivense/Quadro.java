package com.minenia.vivense;

/**
 * One tile of QuadroAdapter: the movie id it opens, its name and its image.
 */
public class Quadro {
    private String id;
    private String nome;
    private String imagemUrl;

    /**
     * The id is the one handed to the detail screen when the tile is clicked.
     */
    public Quadro(String id, String nome, String imagemUrl) {
        this.id = id;
        this.nome = nome;
        this.imagemUrl = imagemUrl;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }
}
