package velbenia.pedidos.model.response.restaurant;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery price band: up to distance km costs amount.
 */
public class ZoneDeliveryCost {

    @SerializedName("distance")
    @Expose
    private Double distance;
    @SerializedName("amount")
    @Expose
    private String amount;

    public Double getDistance() {
        return distance;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
