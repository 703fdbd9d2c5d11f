/*
 * Holds one favourite business as text: id, name, address, distance and image, each null until
 * set. The name, address, distance and image match columns that DetailPage inserts into the
 * favourite table.
 */
package velbenia.pedidos.Getset;

/**
 * A favourite business as the favourite table keeps it.
 */
public class favgetset {

    private String id;
    private String name;
    private String address;
    private String distance;
    private String image;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
