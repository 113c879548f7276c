package app.model;

/**
 * Holds one grammar row from ContentDao. It keeps only the id, the decrypted name and the favorite
 * flag, which is 1 for the rows getFavoriteGrammars returns. setCategory, setLevel and setType
 * keep nothing.
 */
public class Grammar {
    private String id;
    private String name;
    private int favorite;

    public int getFavorite() {
        return favorite;
    }

    public void setCategory(String category) {
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setLevel(String level) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
    }
}
