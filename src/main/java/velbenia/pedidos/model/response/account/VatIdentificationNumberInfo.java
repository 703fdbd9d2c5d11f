/*
 * Holds tax identification data as a read-write bean. Gson fills it from answers and callers
 * change it through setters. It travels inside User and ProfileRequest under the same keys.
 */
package velbenia.pedidos.model.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's tax id: its type, number and business name.
 */
public class VatIdentificationNumberInfo implements Serializable {

    /**
     * Needed because this object is serialized as part of a User; changing it breaks reading
     * earlier serialized copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * vatId is boxed, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("vat_id")
    @Expose
    private Integer vatId;
    @SerializedName("abbreviation")
    @Expose
    private String abbreviation;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("business_name")
    @Expose
    private String businessName;

    public Integer getVatId() {
        return vatId;
    }

    public void setVatId(Integer vatId) {
        this.vatId = vatId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
