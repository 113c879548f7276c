package app.model;

/**
 * Holds one category row from ContentDao: its id and its decrypted name with "# " turned into ",
 * ".
 */
public class Category {
    private String cateId;
    private String name;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
