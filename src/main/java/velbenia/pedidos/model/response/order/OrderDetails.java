/*
 * Holds one order's full details as decoded from a JSON response, with fields for the restaurant,
 * order status and timeline, shipping, customer, line items and payments. Gson fills the fields
 * through the annotated JSON keys, while the Parcelable half moves the same data between Android
 * components. writeToParcel and the Parcel constructor walk the fields in one fixed sequence, so
 * the two must stay aligned. The object is also Serializable, so it can travel through Java
 * serialization, with every field kept as a plain mutable bean property.
 */
package velbenia.pedidos.model.response.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import velbenia.pedidos.model.response.account.User;

/**
 * Implements both Serializable and Parcelable, so an instance can go into an Intent or Bundle
 * either way; the Parcel path uses CREATOR and writeToParcel, while the Serializable path writes
 * every non-transient field, including the nested objects and list elements.
 */
public class OrderDetails implements Serializable, Parcelable {


    /**
     * Java serialization compares this value with the one stored in a serialized stream, so
     * changing it makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private final static long serialVersionUID = -8667076723075153019L;
    /**
     * Each SerializedName gives the exact JSON key Gson reads and writes for the field below it;
     * Expose marks the field for inclusion when Gson is built to skip fields lacking that
     * annotation.
     */
    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("restaurant_address")
    @Expose
    private String restaurantAddress;
    @SerializedName("restaurant_contact")
    @Expose
    private String restaurantContact;
    @SerializedName("restaurant_image")
    @Expose
    private String restaurantImage;
    /**
     * A boxed Integer, so it stays null when the key is absent or null in the JSON, and callers
     * must guard before unboxing.
     */
    @SerializedName("order_amount")
    @Expose
    private Integer orderAmount;
    @SerializedName("order_time")
    @Expose
    private String orderTime;
    @SerializedName("order_nro")
    @Expose
    private String orderNro;
    @SerializedName("order_status")
    @Expose
    private String orderStatus;
    @SerializedName("order_type")
    @Expose
    private String orderType;
    @SerializedName("order_ticket")
    @Expose
    private String orderTicket;
    @SerializedName("additional_notes")
    @Expose
    private String additionalNotes;
    /**
     * Coordinates are kept as text exactly as received; any arithmetic needs a parse first, and a
     * null or non-numeric value will make that parse fail.
     */
    @SerializedName("order_latitude")
    @Expose
    private String orderLatitude;
    @SerializedName("order_longitude")
    @Expose
    private String orderLongitude;
    @SerializedName("order_address")
    @Expose
    private String orderAddress;
    /**
     * A nested object written with writeValue, so its type must be one Parcel can write, such as
     * Parcelable or Serializable, or writeToParcel throws at runtime.
     */
    @SerializedName("order_created_at")
    @Expose
    private OrderCreatedAt orderCreatedAt;
    @SerializedName("order_distance")
    @Expose
    private String orderDistance;
    @SerializedName("business_currency_symbol")
    @Expose
    private String businessCurrencySymbol;
    @SerializedName("shipping_charges")
    @Expose
    private Integer shippingCharges;
    @SerializedName("shipping_details")
    @Expose
    private String shippingDetails;
    @SerializedName("delivery_time")
    @Expose
    private String deliveryTime;
    @SerializedName("scheduled_delivery")
    @Expose
    private String scheduledDelivery;
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    @SerializedName("order_verified_date")
    @Expose
    private String orderVerifiedDate;
    @SerializedName("order_verified")
    @Expose
    private String orderVerified;
    @SerializedName("order_assigned_date")
    @Expose
    private String orderAssignedDate;
    @SerializedName("order_assigned")
    @Expose
    private String orderAssigned;
    @SerializedName("delivery_date_time")
    @Expose
    private String deliveryDateTime;
    @SerializedName("delivery_status")
    @Expose
    private String deliveryStatus;
    @SerializedName("delivered_date_time")
    @Expose
    private String deliveredDateTime;
    @SerializedName("delivered_status")
    @Expose
    private String deliveredStatus;
    @SerializedName("reject_date_time")
    @Expose
    private String rejectDateTime;
    @SerializedName("reject_status")
    @Expose
    private String rejectStatus;
    /**
     * Null until Gson sets it or a caller supplies a list; only the Parcel constructor guarantees
     * a non-null list.
     */
    @SerializedName("details")
    @Expose
    private List<Detail> details = null;
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("delivery_boy")
    @Expose
    private String deliveryBoy;
    @SerializedName("payment_status")
    @Expose
    private String paymentStatus;
    /**
     * Declared with Object elements, so Gson decodes each JSON element into a generic form (maps
     * for objects, Double for numbers, String for text) rather than a typed class.
     */
    @SerializedName("payment_lines")
    @Expose
    private List<Object> paymentLines = null;
    @SerializedName("payment_methods")
    @Expose
    private List<String> paymentMethods = null;
    /**
     * Android locates this static field by the exact name CREATOR through reflection when
     * unparcelling, so renaming it or making it non-static breaks reading OrderDetails from a
     * Parcel.
     */
    public final static Parcelable.Creator<OrderDetails> CREATOR = new Creator<OrderDetails>() {

        @SuppressWarnings({
                "unchecked"
        })
        public OrderDetails createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which consumes values in the same
            // sequence writeToParcel produced them.
            return new OrderDetails(in);
        }

        public OrderDetails[] newArray(int size) {
            // The array's slots start as null; Parcel fills them when it reads an array of these
            // objects.
            return (new OrderDetails[size]);
        }

    };

    /**
     * Reads each field in exactly the sequence writeToParcel wrote them; inserting, removing or
     * reordering a field on one side only shifts every later read and yields wrong values or
     * ClassCastExceptions. A null written by writeValue reads back as null here.
     */
    protected OrderDetails(Parcel in) {
        this.restaurantName = ((String) in.readValue((String.class.getClassLoader())));
        this.restaurantAddress = ((String) in.readValue((String.class.getClassLoader())));
        this.restaurantContact = ((String) in.readValue((String.class.getClassLoader())));
        this.restaurantImage = ((String) in.readValue((String.class.getClassLoader())));
        // readValue returns the boxed Integer that writeValue stored, keeping null distinct from
        // zero.
        this.orderAmount = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.orderTime = ((String) in.readValue((String.class.getClassLoader())));
        this.orderNro = ((String) in.readValue((String.class.getClassLoader())));
        this.orderStatus = ((String) in.readValue((String.class.getClassLoader())));
        this.orderType = ((String) in.readValue((String.class.getClassLoader())));
        this.orderTicket = ((String) in.readValue((String.class.getClassLoader())));
        this.additionalNotes = ((String) in.readValue((String.class.getClassLoader())));
        this.orderLatitude = ((String) in.readValue((String.class.getClassLoader())));
        this.orderLongitude = ((String) in.readValue((String.class.getClassLoader())));
        this.orderAddress = ((String) in.readValue((String.class.getClassLoader())));
        // The class loader of OrderCreatedAt lets Parcel find that type when rebuilding it.
        this.orderCreatedAt = ((OrderCreatedAt) in.readValue((OrderCreatedAt.class.getClassLoader())));
        this.orderDistance = ((String) in.readValue((String.class.getClassLoader())));
        this.businessCurrencySymbol = ((String) in.readValue((String.class.getClassLoader())));
        this.shippingCharges = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.shippingDetails = ((String) in.readValue((String.class.getClassLoader())));
        this.deliveryTime = ((String) in.readValue((String.class.getClassLoader())));
        this.scheduledDelivery = ((String) in.readValue((String.class.getClassLoader())));
        this.orderId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.orderVerifiedDate = ((String) in.readValue((String.class.getClassLoader())));
        this.orderVerified = ((String) in.readValue((String.class.getClassLoader())));
        this.orderAssignedDate = ((String) in.readValue((String.class.getClassLoader())));
        this.orderAssigned = ((String) in.readValue((String.class.getClassLoader())));
        this.deliveryDateTime = ((String) in.readValue((String.class.getClassLoader())));
        this.deliveryStatus = ((String) in.readValue((String.class.getClassLoader())));
        this.deliveredDateTime = ((String) in.readValue((String.class.getClassLoader())));
        this.deliveredStatus = ((String) in.readValue((String.class.getClassLoader())));
        this.rejectDateTime = ((String) in.readValue((String.class.getClassLoader())));
        this.rejectStatus = ((String) in.readValue((String.class.getClassLoader())));
        // readList adds into the given list, so it must exist first
        this.details = new ArrayList<Detail>();
        // Detail's class loader is passed so the list's elements can be resolved by their own
        // type. If the writer's list was null, writeList stores a negative count and readList adds
        // nothing, so a null details list comes back as an empty one.
        in.readList(this.details, (Detail.class.getClassLoader()));
        // Uses User's class loader for the same reason as the list above; a null user round-trips
        // as null.
        this.user = ((User) in.readValue((User.class.getClassLoader())));
        this.deliveryBoy = ((String) in.readValue((String.class.getClassLoader())));
        this.paymentStatus = ((String) in.readValue((String.class.getClassLoader())));
        // Same rule as details: a null paymentLines on the writing side becomes an empty list
        // after the round trip.
        this.paymentLines = new ArrayList<Object>();
        in.readList(this.paymentLines, (Object.class.getClassLoader()));
        this.paymentMethods = new ArrayList<String>();
        // Elements are plain strings, which need no application class loader to be read back.
        in.readList(this.paymentMethods, (String.class.getClassLoader()));
    }

    /**
     * Gson calls this no-args constructor when one is present, so the field initializers run and
     * every field not found in the JSON keeps its default.
     */
    public OrderDetails() {
    }

    /**
     * Assigns every argument directly with no validation; the three lists are stored by reference,
     * so later changes to the caller's lists show through this object.
     */
    public OrderDetails(String restaurantName, String restaurantAddress, String restaurantContact, String restaurantImage, Integer orderAmount, String orderTime, String orderNro, String orderStatus, String orderType, String orderTicket, String additionalNotes, String orderLatitude, String orderLongitude, String orderAddress, OrderCreatedAt orderCreatedAt, String orderDistance, String businessCurrencySymbol, Integer shippingCharges, String shippingDetails, String deliveryTime, String scheduledDelivery, Integer orderId, String orderVerifiedDate, String orderVerified, String orderAssignedDate, String orderAssigned, String deliveryDateTime, String deliveryStatus, String deliveredDateTime, String deliveredStatus, String rejectDateTime, String rejectStatus, List<Detail> details, User user, String deliveryBoy, String paymentStatus, List<Object> paymentLines, List<String> paymentMethods) {
        // The superclass is Object, so this call only makes the implicit chain explicit.
        super();
        this.restaurantName = restaurantName;
        this.restaurantAddress = restaurantAddress;
        this.restaurantContact = restaurantContact;
        this.restaurantImage = restaurantImage;
        this.orderAmount = orderAmount;
        this.orderTime = orderTime;
        this.orderNro = orderNro;
        this.orderStatus = orderStatus;
        this.orderType = orderType;
        this.orderTicket = orderTicket;
        this.additionalNotes = additionalNotes;
        this.orderLatitude = orderLatitude;
        this.orderLongitude = orderLongitude;
        this.orderAddress = orderAddress;
        this.orderCreatedAt = orderCreatedAt;
        this.orderDistance = orderDistance;
        this.businessCurrencySymbol = businessCurrencySymbol;
        this.shippingCharges = shippingCharges;
        this.shippingDetails = shippingDetails;
        this.deliveryTime = deliveryTime;
        this.scheduledDelivery = scheduledDelivery;
        this.orderId = orderId;
        this.orderVerifiedDate = orderVerifiedDate;
        this.orderVerified = orderVerified;
        this.orderAssignedDate = orderAssignedDate;
        this.orderAssigned = orderAssigned;
        this.deliveryDateTime = deliveryDateTime;
        this.deliveryStatus = deliveryStatus;
        this.deliveredDateTime = deliveredDateTime;
        this.deliveredStatus = deliveredStatus;
        this.rejectDateTime = rejectDateTime;
        this.rejectStatus = rejectStatus;
        // The caller's list instance itself is kept, not a copy.
        this.details = details;
        this.user = user;
        this.deliveryBoy = deliveryBoy;
        this.paymentStatus = paymentStatus;
        this.paymentLines = paymentLines;
        this.paymentMethods = paymentMethods;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantAddress() {
        return restaurantAddress;
    }

    public void setRestaurantAddress(String restaurantAddress) {
        this.restaurantAddress = restaurantAddress;
    }

    public String getRestaurantContact() {
        return restaurantContact;
    }

    public void setRestaurantContact(String restaurantContact) {
        this.restaurantContact = restaurantContact;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    /**
     * May return null when the response carried no amount.
     */
    public Integer getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderNro() {
        return orderNro;
    }

    public void setOrderNro(String orderNro) {
        this.orderNro = orderNro;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTicket() {
        return orderTicket;
    }

    public void setOrderTicket(String orderTicket) {
        this.orderTicket = orderTicket;
    }

    public String getAdditionalNotes() {
        return additionalNotes;
    }

    public void setAdditionalNotes(String additionalNotes) {
        this.additionalNotes = additionalNotes;
    }

    public String getOrderLatitude() {
        return orderLatitude;
    }

    public void setOrderLatitude(String orderLatitude) {
        this.orderLatitude = orderLatitude;
    }

    public String getOrderLongitude() {
        return orderLongitude;
    }

    public void setOrderLongitude(String orderLongitude) {
        this.orderLongitude = orderLongitude;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    /**
     * Returns the nested object itself, so changes made through it alter this order's state.
     */
    public OrderCreatedAt getOrderCreatedAt() {
        return orderCreatedAt;
    }

    public void setOrderCreatedAt(OrderCreatedAt orderCreatedAt) {
        this.orderCreatedAt = orderCreatedAt;
    }

    public String getOrderDistance() {
        return orderDistance;
    }

    public void setOrderDistance(String orderDistance) {
        this.orderDistance = orderDistance;
    }

    public String getBusinessCurrencySymbol() {
        return businessCurrencySymbol;
    }

    public void setBusinessCurrencySymbol(String businessCurrencySymbol) {
        this.businessCurrencySymbol = businessCurrencySymbol;
    }

    /**
     * Null when the JSON lacked shipping charges; unboxing without a check throws
     * NullPointerException.
     */
    public Integer getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(Integer shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getShippingDetails() {
        return shippingDetails;
    }

    public void setShippingDetails(String shippingDetails) {
        this.shippingDetails = shippingDetails;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getScheduledDelivery() {
        return scheduledDelivery;
    }

    public void setScheduledDelivery(String scheduledDelivery) {
        this.scheduledDelivery = scheduledDelivery;
    }

    /**
     * Boxed, so a missing id reads as null rather than zero.
     */
    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderVerifiedDate() {
        return orderVerifiedDate;
    }

    public void setOrderVerifiedDate(String orderVerifiedDate) {
        this.orderVerifiedDate = orderVerifiedDate;
    }

    public String getOrderVerified() {
        return orderVerified;
    }

    public void setOrderVerified(String orderVerified) {
        this.orderVerified = orderVerified;
    }

    public String getOrderAssignedDate() {
        return orderAssignedDate;
    }

    public void setOrderAssignedDate(String orderAssignedDate) {
        this.orderAssignedDate = orderAssignedDate;
    }

    public String getOrderAssigned() {
        return orderAssigned;
    }

    public void setOrderAssigned(String orderAssigned) {
        this.orderAssigned = orderAssigned;
    }

    public String getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public void setDeliveryDateTime(String deliveryDateTime) {
        this.deliveryDateTime = deliveryDateTime;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getDeliveredDateTime() {
        return deliveredDateTime;
    }

    public void setDeliveredDateTime(String deliveredDateTime) {
        this.deliveredDateTime = deliveredDateTime;
    }

    public String getDeliveredStatus() {
        return deliveredStatus;
    }

    public void setDeliveredStatus(String deliveredStatus) {
        this.deliveredStatus = deliveredStatus;
    }

    public String getRejectDateTime() {
        return rejectDateTime;
    }

    public void setRejectDateTime(String rejectDateTime) {
        this.rejectDateTime = rejectDateTime;
    }

    public String getRejectStatus() {
        return rejectStatus;
    }

    public void setRejectStatus(String rejectStatus) {
        this.rejectStatus = rejectStatus;
    }

    /**
     * Returns the stored list itself, which may be null for an instance built by Gson or the
     * no-args constructor, but never null after unparcelling.
     */
    public List<Detail> getDetails() {
        return details;
    }

    /**
     * Replaces the list by reference; writeToParcel later writes whatever this list holds at that
     * moment.
     */
    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDeliveryBoy() {
        return deliveryBoy;
    }

    public void setDeliveryBoy(String deliveryBoy) {
        this.deliveryBoy = deliveryBoy;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Elements are of whatever runtime type Gson or the parcel produced, so callers must check
     * types before casting.
     */
    public List<Object> getPaymentLines() {
        return paymentLines;
    }

    public void setPaymentLines(List<Object> paymentLines) {
        this.paymentLines = paymentLines;
    }

    /**
     * Same nullability as the other lists: null unless set, empty rather than null after
     * unparcelling.
     */
    public List<String> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Stores the given list directly; passing null is allowed and parcels as an empty list on the
     * reading side.
     */
    public void setPaymentMethods(List<String> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * Writes every field in the one sequence the Parcel constructor reads back; flags are not
     * consulted. writeValue stores a type tag before each value, which is how nulls and boxed
     * numbers survive the round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The first of the string fields; each one is tagged and written so that a null string is
        // restored as null.
        dest.writeValue(restaurantName);
        dest.writeValue(restaurantAddress);
        dest.writeValue(restaurantContact);
        dest.writeValue(restaurantImage);
        dest.writeValue(orderAmount);
        dest.writeValue(orderTime);
        dest.writeValue(orderNro);
        dest.writeValue(orderStatus);
        dest.writeValue(orderType);
        dest.writeValue(orderTicket);
        dest.writeValue(additionalNotes);
        dest.writeValue(orderLatitude);
        dest.writeValue(orderLongitude);
        dest.writeValue(orderAddress);
        // Throws at runtime if OrderCreatedAt is not a type Parcel can write.
        dest.writeValue(orderCreatedAt);
        dest.writeValue(orderDistance);
        dest.writeValue(businessCurrencySymbol);
        dest.writeValue(shippingCharges);
        dest.writeValue(shippingDetails);
        dest.writeValue(deliveryTime);
        dest.writeValue(scheduledDelivery);
        dest.writeValue(orderId);
        dest.writeValue(orderVerifiedDate);
        dest.writeValue(orderVerified);
        dest.writeValue(orderAssignedDate);
        dest.writeValue(orderAssigned);
        dest.writeValue(deliveryDateTime);
        dest.writeValue(deliveryStatus);
        dest.writeValue(deliveredDateTime);
        dest.writeValue(deliveredStatus);
        dest.writeValue(rejectDateTime);
        dest.writeValue(rejectStatus);
        // writeList records the size, or a negative count for null, then writes each element with
        // writeValue, so every Detail must itself be Parcel-writable.
        dest.writeList(details);
        // Written as a tagged value, so the User type must be one Parcel can write.
        dest.writeValue(user);
        dest.writeValue(deliveryBoy);
        dest.writeValue(paymentStatus);
        // Each element is written with writeValue, so every entry must be a type Parcel accepts,
        // such as a map, string or number.
        dest.writeList(paymentLines);
        // Strings are always Parcel-writable, so this list only adds its size and one entry per
        // element.
        dest.writeList(paymentMethods);
    }

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
