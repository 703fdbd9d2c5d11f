package velbenia.pedidos.Getset;

/**
 * A line of an order being placed.
 */
public class placeordergetset {

}
