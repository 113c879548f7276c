package app.model;

/**
 * Holds a structure's id, name and index through plain getters and setters. A new instance has
 * null id and name and index 0.
 */
public class Structure {
    private String id;
    private String name;
    private int index;

    public Structure() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }
}
