package velbenia.pedidos.model.request;

/**
 * Body of the password change.
 */
public class ChangePasswordRequest {

}
