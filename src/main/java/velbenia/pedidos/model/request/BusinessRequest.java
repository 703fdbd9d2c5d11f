package velbenia.pedidos.model.request;

/**
 * Body of the business endpoints.
 */
public class BusinessRequest {

}
