package velbenia.pedidos.model.request.sells;

/**
 * Body of the sell endpoints.
 */
public class SellsRequest {

}
