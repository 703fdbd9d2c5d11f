/*
 * Carries one order of the delivery person as read from the server's order list. Every field
 * except the numeric id is kept as text, ready to show, and DeliveryAdapter reads them to fill a
 * row.
 */
package velbenia.pedidos.Getset;

/**
 * An order assigned to the delivery person.
 */
public class DeliveryGetSet {

    /**
     * The server's numeric order id. The adapter returns it as the row id, and the detail screen
     * receives it as the "id" extra.
     */
    private int id;
    private String orderNo;
    private String orderTimeDate;
    /**
     * Kept as text; the history screen stores a product count here.
     */
    private String orderQuantity;
    private String orderAmount;
    private String complete;
    private String currency;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTimeDate() {
        return orderTimeDate;
    }

    public void setOrderTimeDate(String orderTimeDate) {
        this.orderTimeDate = orderTimeDate;
    }

    public String getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(String orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
