package velbenia.pedidos.Getset;

/**
 * A menu category of a business, one tab of its menu.
 */
public class menugetset {

    private String id;
    private String name;
    private String created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
