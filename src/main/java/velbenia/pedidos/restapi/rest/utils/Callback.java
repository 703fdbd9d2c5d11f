/*
 * A result channel: returnResult receives a value of type T, and returnError receives a failure.
 */
package velbenia.pedidos.restapi.rest.utils;

public interface Callback<T> {

    public void returnResult(T result);
    public void returnError(Throwable t);
}
