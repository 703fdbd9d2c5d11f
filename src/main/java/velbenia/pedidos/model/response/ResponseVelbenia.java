package velbenia.pedidos.model.response;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Root of every API answer; ApiClient turns "status" into a boolean before Gson reads it.
 */
public class ResponseVelbenia {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("qr")
    @Expose
    private String qr;
    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public String getQr() {
        return qr;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
