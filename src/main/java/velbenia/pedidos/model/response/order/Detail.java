package velbenia.pedidos.model.response.order;

import java.io.Serializable;

/**
 * An order line inside OrderDetails.
 */
public class Detail implements Serializable {

    private static final long serialVersionUID = 1L;

}
