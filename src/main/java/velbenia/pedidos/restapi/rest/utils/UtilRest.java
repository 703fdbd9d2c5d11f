/*
 * Holds a single instance created when the class loads, whose three processing methods each return
 * the response body unchanged without using the status code.
 */
package velbenia.pedidos.restapi.rest.utils;

public class UtilRest {
    private static final UtilRest ourInstance = new UtilRest();
    private static final String TAG = "UTILREST";

    public static UtilRest getInstance() {
        return ourInstance;
    }

    /**
     * Private constructor, so the instance from getInstance is the only one.
     */
    private UtilRest() {
    }


    public String procesarDatos(String body, int codeResponse){
        return body;
    }

    public String procesarDatosInterno(String body, int codeResponse){
        return body;

    }

    public String procesarDatosInternoOtros(String body, int codeResponse){
        return body;

    }
}
