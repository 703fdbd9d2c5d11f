/*
 * Gathers editable profile data, a tax-id object and an action/key pair into one request body.
 * Callers set only the fields a given call needs. toString hands back the whole object serialized
 * by a fresh Gson, which is what lets it be stored as text and restored. The nested tax info is
 * written as its own JSON object under vat_identification_number_info.
 */
package velbenia.pedidos.model.request;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import velbenia.pedidos.model.response.account.VatIdentificationNumberInfo;

/**
 * Body of the profile update and of the bucket request; fields left null are not sent.
 */
public class ProfileRequest {

    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("vat_identification_number_info")
    @Expose
    private VatIdentificationNumberInfo vatIdentificationNumberInfo;
    @SerializedName("identification_number")
    @Expose
    private String identificationNumber;
    @SerializedName("custom")
    @Expose
    private String custom;
    /**
     * A boxed Integer rather than a boolean, so it can stay null and be left out when unset, and
     * it is written as a number, not true/false.
     */
    @SerializedName("is_delivery")
    @Expose
    private Integer isDelivery;
    @SerializedName("delivery_status")
    @Expose
    private String deliveryStatus;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("key")
    @Expose
    private String key;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stored by reference, so changes made later through the object's own setters show up in this
     * request until it is serialized.
     */
    public void setVatIdentificationNumberInfo(VatIdentificationNumberInfo vatIdentificationNumberInfo) {
        this.vatIdentificationNumberInfo = vatIdentificationNumberInfo;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setIsDelivery(Integer isDelivery) {
        this.isDelivery = isDelivery;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        // A new Gson with default settings is built on every call. It ignores the @Expose marks
        // and drops null fields, so an untouched request yields only the fields that were set.
        return new Gson().toJson(this);
    }
}
