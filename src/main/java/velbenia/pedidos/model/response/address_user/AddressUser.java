/*
 * Maps one saved address from the API, with coordinates as boxed Doubles, and adds a screen-only
 * selection flag. Being mutable and Gson-mapped, the same instance can be filled from an answer,
 * edited through setters and serialized again.
 */
package velbenia.pedidos.model.response.address_user;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved delivery address of the user; estadoSelecionado only marks the row picked on screen.
 */
public class AddressUser {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("notes")
    @Expose
    private String notes;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * latitude and longitude are boxed: absent keys give null, so any distance or map calculation
     * must check them before unboxing.
     */
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    /**
     * transient keeps this flag out of Gson output and input, since Gson skips transient fields by
     * default. toString never includes it, and every parsed address starts unselected (false).
     */
    private transient boolean estadoSelecionado;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isEstadoSelecionado() {
        return estadoSelecionado;
    }

    /**
     * Changes only this object; clearing the flag on the other rows of a list is up to the caller.
     */
    public void setEstadoSelecionado(boolean estadoSelecionado) {
        this.estadoSelecionado = estadoSelecionado;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
