/*
 * Declares three constants whose declaration order gives them ordinals 0, 1 and 2.
 */
package velbenia.pedidos.timeline;

public enum OrderStatus {

    COMPLETED,
    ACTIVE,
    INACTIVE

}
