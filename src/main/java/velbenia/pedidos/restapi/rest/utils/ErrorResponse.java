package velbenia.pedidos.restapi.rest.utils;

/**
 * An error as the screens show it: the message, the server's error code and the HTTP code.
 */
public class ErrorResponse {

    private String mensaje;
    private Integer errorCode;
    private Integer codeHttp;

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getCodeHttp() {
        return codeHttp;
    }

    public void setCodeHttp(Integer codeHttp) {
        this.codeHttp = codeHttp;
    }
}
