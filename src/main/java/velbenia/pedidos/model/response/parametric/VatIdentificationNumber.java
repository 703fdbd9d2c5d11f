/*
 * Holds one tax-identification type as read from JSON by Gson: an id, a local name, an
 * abbreviation and a business name. It can move between Android components as a Parcelable or be
 * written as Java Serializable. Gson fills the fields through the serialized names. The Parcel
 * constructor reads the values back in the same order that writeToParcel writes them, and CREATOR
 * is the entry point Android uses to rebuild instances.
 */
package velbenia.pedidos.model.response.parametric;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VatIdentificationNumber implements Serializable, Parcelable {

    private final static long serialVersionUID = 8488805125235016648L;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("local_name")
    @Expose
    private String localName;
    @SerializedName("abbreviation")
    @Expose
    private String abbreviation;
    @SerializedName("business_name")
    @Expose
    private String businessName;

    /**
     * Android finds this field by its exact name, CREATOR, when unparcelling; newArray only
     * allocates an array of nulls of the given size.
     */
    public final static Parcelable.Creator<VatIdentificationNumber> CREATOR = new Creator<VatIdentificationNumber>() {


        @SuppressWarnings({
                "unchecked"
        })
        public VatIdentificationNumber createFromParcel(Parcel in) {
            return new VatIdentificationNumber(in);
        }

        public VatIdentificationNumber[] newArray(int size) {
            return (new VatIdentificationNumber[size]);
        }

    };

    /**
     * Reads the four values in the order writeToParcel wrote them: id, localName, abbreviation,
     * businessName. Changing one order without the other shifts values into the wrong fields.
     * readValue keeps nulls, so absent fields stay null.
     */
    protected VatIdentificationNumber(Parcel in) {
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.localName = ((String) in.readValue((String.class.getClassLoader())));
        this.abbreviation = ((String) in.readValue((String.class.getClassLoader())));
        this.businessName = ((String) in.readValue((String.class.getClassLoader())));
    }

    public VatIdentificationNumber() {
    }

    /**
     * Sets three fields only; businessName stays null until setBusinessName is called.
     */
    public VatIdentificationNumber(Integer id, String localName, String abbreviation) {
        super();
        this.id = id;
        this.localName = localName;
        this.abbreviation = abbreviation;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(localName);
        dest.writeValue(abbreviation);
        dest.writeValue(businessName);
    }

    public int describeContents() {
        return 0;
    }

}
