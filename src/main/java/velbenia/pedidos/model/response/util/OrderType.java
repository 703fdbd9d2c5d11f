/*
 * Pairs a numeric id with a display name, both filled by Gson and read-only; the id is boxed and
 * null when absent.
 */
package velbenia.pedidos.model.response.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order type: pickup or delivery.
 */
public class OrderType {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
