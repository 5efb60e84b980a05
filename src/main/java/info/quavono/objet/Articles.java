package info.quavono.objet;

/**
 * One page of articles.
 */
public class Articles {
    public Article[] ARTICLES;
}
