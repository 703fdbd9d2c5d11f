/*
 * Holds the summary of a placed order as text: business name and address, total, order id,
 * date-time and ticket, each null until set. These mirror the columns CompleteOrder writes to its
 * order_detail table, although that screen reads its values from its intent.
 */
package velbenia.pedidos.Getset;

/**
 * The summary of an order just placed.
 */
public class myOrderGetSet {

    private String resName;
    private String resAddress;
    private String order_total;
    private String order_id;
    private String order_dateTime;
    /**
     * CompleteOrder shows the ticket as the order number and uses the order id for server calls,
     * so both are kept.
     */
    private String order_ticket;

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResAddress() {
        return resAddress;
    }

    public void setResAddress(String resAddress) {
        this.resAddress = resAddress;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_dateTime() {
        return order_dateTime;
    }

    public void setOrder_dateTime(String order_dateTime) {
        this.order_dateTime = order_dateTime;
    }

    public String getOrder_ticket() {
        return order_ticket;
    }

    public void setOrder_ticket(String order_ticket) {
        this.order_ticket = order_ticket;
    }
}
