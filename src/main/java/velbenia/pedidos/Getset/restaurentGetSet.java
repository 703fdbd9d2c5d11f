/*
 * Holds one business for the home list and map as server text: id, name, coordinates, distance,
 * opening and closing times, currency, delivery time, image, rating, status, an array of
 * categories and an address. The coordinates are Strings, so map code must parse them, unlike
 * CustomMarker, which stores doubles.
 */
package velbenia.pedidos.Getset;

/**
 * A business of the home list and map.
 */
public class restaurentGetSet {

    private String id;
    private String name;
    /**
     * Latitude and longitude arrive as text and stay null until set, so any parsing must handle a
     * missing value.
     */
    private String lat;
    private String lon;
    private String distance;
    /**
     * Opening and closing times are kept as given. Nothing in this class compares them with the
     * clock or with each other.
     */
    private String open_time;
    private String close_time;
    private String currency;
    private String delivery_time;
    private String image;
    private String ratting;
    private String res_status;
    /**
     * The array is stored and returned by reference, not copied, so a caller that changes its
     * elements changes this object too.
     */
    private String[] category;
    private String address;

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

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRatting() {
        return ratting;
    }

    public void setRatting(String ratting) {
        this.ratting = ratting;
    }

    public String getRes_status() {
        return res_status;
    }

    public void setRes_status(String res_status) {
        this.res_status = res_status;
    }

    public String[] getCategory() {
        return category;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }

    public String getAddress() {
        return address;
    }
}
