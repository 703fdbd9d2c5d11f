/*
 * Holds settings and results for a REST connection as plain fields with accessors, and offers
 * static checks of whether the device is online. estaConectado reports true when either the Wi-Fi
 * or the mobile network is connected, checking Wi-Fi first. Each type check asks
 * ConnectivityManager for that network's NetworkInfo and returns false when the service or the
 * info is unavailable.
 */
package velbenia.pedidos.restapi.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Conexion {

    //Variables para realizar la conexion
    private String conDominio;
    private String conProtocolo;
    private String autorizarUsuario;

    //Variables para obtener la salida REST
    private String respuesta;
    private int codigoRespuesta;
    private String fechaRest;

    //Datos de conexion fijos
    private final String CON_SERVIDOR =".servidor.example";

    private final static String TAG = "CONEXION";

    //Metod GET y POST
    public final static int REQUEST_METOD_GET = 100;
    public final static int REQUEST_METOD_POST = 200;

    //GETTER
    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public String getFechaRest() {
        return fechaRest;
    }

    //SETTERS
    public void setAutorizarUsuario(String autorizarUsuario) {
        this.autorizarUsuario = autorizarUsuario;
    }

    public void setConProtocolo(String conProtocolo) {
        this.conProtocolo = conProtocolo;
    }

    public void setConDominio(String conDominio) {
        this.conDominio = conDominio;
    }

    /**
     * Returns a boxed Boolean, but every path yields true or false, never null.
     */
    public static Boolean estaConectado(Context context) {

        if (conectadoWifi(context)) {
            return true;
        } else if (conectadoRedMovil(context)) {
            return true;
        } else {
            return false;
        }

    }

    //Deteccion de conector a Wifi
    public static Boolean conectadoWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // getNetworkInfo returns null when the device has no network of that type, for example
            // a tablet without a mobile radio, which counts as not connected.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //Deteccion de conector a redMovil
    public static Boolean conectadoRedMovil(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // isConnected is true only once the mobile link can pass data, not merely while it is
            // still connecting.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
