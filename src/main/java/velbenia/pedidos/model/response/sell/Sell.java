/*
 * Declares an empty class with no fields or methods.
 */
package velbenia.pedidos.model.response.sell;

public class Sell {
}
