/*
 * Mirrors the "data" member of an API answer. Gson fills whichever keys are present and leaves the
 * rest null, so one class serves token and user, address lists, payment methods and order types
 * alike. Readers must null-check the getter for the field their endpoint returns.
 */
package velbenia.pedidos.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import velbenia.pedidos.model.response.account.User;
import velbenia.pedidos.model.response.address_user.AddressUser;
import velbenia.pedidos.model.response.util.OrderType;
import velbenia.pedidos.model.response.util.PaymentMethod;

/**
 * The "data" object of an API answer; each endpoint fills its own fields.
 */
public class Data {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * userId and addressId are boxed: a missing key gives null, not 0, so unboxing them without a
     * check throws NullPointerException.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("addresses")
    @Expose
    private List<AddressUser> addresses;
    @SerializedName("address_id")
    @Expose
    private Integer addressId;
    @SerializedName("payment_methods")
    @Expose
    private List<PaymentMethod> paymentMethods;
    @SerializedName("order_types")
    @Expose
    private List<OrderType> orderTypes;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * List getters return the list Gson built, not a copy, so a caller that edits it alters this
     * object.
     */
    public List<AddressUser> getAddresses() {
        return addresses;
    }

    public Integer getAddressId() {
        return addressId;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public List<OrderType> getOrderTypes() {
        return orderTypes;
    }
}
