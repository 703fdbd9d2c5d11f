package velbenia.pedidos.model.response.order;

import java.io.Serializable;

/**
 * When an order was created, as OrderDetails carries it.
 */
public class OrderCreatedAt implements Serializable {

    private static final long serialVersionUID = 1L;

}
