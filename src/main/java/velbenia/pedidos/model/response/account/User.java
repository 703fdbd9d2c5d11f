/*
 * Carries the user profile the server returns, mapped by Gson from snake_case keys. It is
 * Serializable so it can also go through Java serialization. All fields are read-only apart from
 * the tax-id object, which callers may replace. The role and delivery status arrive as raw strings
 * and are not checked here.
 */
package velbenia.pedidos.model.response.account;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The signed-in user, a customer or a delivery person.
 */
public class User implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable across compatible field changes.
     * Changing it makes earlier serialized Users fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id is boxed and null when the key is absent, so it must be checked before unboxing.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("identification_number")
    @Expose
    private String identificationNumber;
    @SerializedName("custom")
    @Expose
    private String custom;
    @SerializedName("delivery_status")
    @Expose
    private String deliveryStatus;
    /**
     * An Integer flag rather than a boolean: callers compare it to a number and must allow for
     * null when the key is missing.
     */
    @SerializedName("email_verified")
    @Expose
    private Integer emailVerified;
    @SerializedName("register_type")
    @Expose
    private String registerType;
    /**
     * The nested type must itself be Serializable, which VatIdentificationNumberInfo is; otherwise
     * serializing a User would throw NotSerializableException.
     */
    @SerializedName("vat_identification_number_info")
    @Expose
    private VatIdentificationNumberInfo vatIdentificationNumberInfo;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public String getCustom() {
        return custom;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public Integer getEmailVerified() {
        return emailVerified;
    }

    public String getRegisterType() {
        return registerType;
    }

    public VatIdentificationNumberInfo getVatIdentificationNumberInfo() {
        return vatIdentificationNumberInfo;
    }

    /**
     * Replaces the tax info in place; every other field stays as the server sent it.
     */
    public void setVatIdentificationNumberInfo(VatIdentificationNumberInfo vatIdentificationNumberInfo) {
        this.vatIdentificationNumberInfo = vatIdentificationNumberInfo;
    }

    /**
     * The object as JSON, so it can be stored in preferences and read back with Gson.
     */
    @Override
    public String toString() {
        // Gson skips static fields by default, so serialVersionUID is never written; the tax info
        // becomes a nested JSON object.
        return new Gson().toJson(this);
    }
}
