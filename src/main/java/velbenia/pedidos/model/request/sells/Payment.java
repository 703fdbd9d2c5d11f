package velbenia.pedidos.model.request.sells;

/**
 * Body of a sell payment.
 */
public class Payment {

}
