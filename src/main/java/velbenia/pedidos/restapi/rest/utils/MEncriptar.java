/*
 * An empty class: it declares no fields, constructors or methods.
 */
package velbenia.pedidos.restapi.rest.utils;

public class MEncriptar {
}
