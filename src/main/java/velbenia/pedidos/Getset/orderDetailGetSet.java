/*
 * Holds one item line of an order as text: name, price, quantity and a note, each null until set.
 * Nothing is parsed here, so callers convert price and quantity themselves.
 */
package velbenia.pedidos.Getset;

/**
 * One item line of an order.
 */
public class orderDetailGetSet {

    private String itemName;
    private String itemPrice;
    private String itemQuantity;
    private String nota;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }
}
