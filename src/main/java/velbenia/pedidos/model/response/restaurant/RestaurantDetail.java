/*
 * A read-only model of one business as the API returns it: Gson fills the fields and no setters
 * exist. Most numeric-looking values arrive as Strings, such as distance, lat, lon, delivery_time
 * and the free-delivery amount. Callers must therefore parse them and handle null or non-numeric
 * text. Delivery prices come as a list of distance bands and payment methods as a list of codes.
 */
package velbenia.pedidos.model.response.restaurant;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A business in full: location, currency, minimum order (delivery_time), delivery prices, payment methods and invoicing.
 */
public class RestaurantDetail {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("distance")
    @Expose
    private String distance;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("delivery_time")
    @Expose
    private String deliveryTime;
    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * lat and lon are text; turning them into coordinates with Double.parseDouble throws
     * NumberFormatException on bad text and NullPointerException on null.
     */
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("delivery_for_free")
    @Expose
    private String deliveryForFree;
    @SerializedName("delivery_for_free_amount")
    @Expose
    private String deliveryForFreeAmount;
    /**
     * Null when the key is absent, so iterating it needs a null check; the bands keep the order
     * Gson read them in.
     */
    @SerializedName("zone_delivery_cost")
    @Expose
    private List<ZoneDeliveryCost> zoneDeliveryCost;
    /**
     * Bare String codes, not PaymentMethod objects; matching one against a PaymentMethod means
     * comparing it with that object's String id.
     */
    @SerializedName("payment_methods")
    @Expose
    private List<String> paymentMethods;
    /**
     * invoicing is a boxed Integer flag and is null when absent.
     */
    @SerializedName("invoicing")
    @Expose
    private Integer invoicing;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public String getDeliveryForFree() {
        return deliveryForFree;
    }

    public String getDeliveryForFreeAmount() {
        return deliveryForFreeAmount;
    }

    public List<ZoneDeliveryCost> getZoneDeliveryCost() {
        return zoneDeliveryCost;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }

    public Integer getInvoicing() {
        return invoicing;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        // Default Gson drops null fields and writes the band list as a JSON array of
        // ZoneDeliveryCost objects.
        return new Gson().toJson(this);
    }
}
