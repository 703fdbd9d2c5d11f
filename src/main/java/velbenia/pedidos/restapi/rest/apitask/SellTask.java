package velbenia.pedidos.restapi.rest.apitask;

import android.content.Context;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import velbenia.pedidos.model.request.sells.Payment;
import velbenia.pedidos.model.request.sells.SellsRequest;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.ApiVelbeniaUtils;
import velbenia.pedidos.restapi.rest.utils.Callback;

/**
 * Ventas
 **/
public class SellTask extends PadreTask {
    /**
     * Tag from the canonical class name, shared by every log line in this class.
     */
    private static final String TAG = SellTask.class.getCanonicalName();

    /*businessId: Identificador principal del negocio
    estadoPago: Puede ser pagado, pagadoParcial, parcial y pendiente
    idSucursal: Identificador de la branch, si la entidad lo requiere
    idCliente: identificador del cliente, si la entidad lo requiere
    fechaInicial: fecha desde dónde se listará las ventas
    fechaFinal: fecha hasta dónde se listara las ventas
    soloNotaDeVenta: bool para filtrar solo sells que tengan detalle de venta
    idUsuario: identificador del usuario de la aplicación
    estado: "PENDIENTE", "CONFIRMADO"
    esVentaDirecta: Por defecto viene false si se envía true significa que uno se salta los estados del itemSellRequest y los pone directamente en confirmado
    soloSuspendidos: Filtrar sells suspendidos (Ventas en borrador)
    cantidadPorPagina: Para efectos de paginación
    numeroPaginaActual: Para efectos de paginación
    ordenar: Para efectos de ordenamiento para el caso se pasa fechaCreacion, fechaActualizacion y el valor puede ser DESC ó ASC (descendiente o ascendiente)*/


    /**
     * GET Listado de ventas por Negocio :
     **/
    public static Disposable listaVentas(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String estadoPago, final Integer idSucursal, final Integer idCliente, final String fechaInicial
            , final String fechaFinal, final Boolean soloNotaDeVenta, final Integer idUsuario
            , final String estado, final Boolean esVentaDirecta, final Boolean soloSuspendidos, final Integer cantidadPorPagina
            , final Integer numeroPaginaActual, final String ordenar
    ) {
        // This overload takes every filter as an argument. Its parameters shadow the static fields
        // of the same names, so values set through the setters are ignored here. Null arguments go
        // to the service as null.
        Log.i(TAG, "task listaVentas ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .listSells(businessId, estadoPago, idSucursal, idCliente, fechaInicial, fechaFinal
                                , soloNotaDeVenta, idUsuario, estado, esVentaDirecta, soloSuspendidos
                                , cantidadPorPagina, numeroPaginaActual, ordenar);
        return process(responseSingle, callback);
    }

    /**
     * GET Listado de ventas por Negocio con los parametros comunes fijados:
     *
     * @param context
     * @param callback
     * @param businessId
     * @return
     */
    public static Disposable listaVentas(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId
    ) {
        // This overload reads the static filter fields instead of arguments. They are read at the
        // moment of the call, so set them through the setters first. Anything never set, or
        // cleared by resetParametros, is sent as null.
        Log.i(TAG, "task listaVentas ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .listSells(businessId, estadoPago, idSucursal, idCliente, fechaInicial, fechaFinal
                                , soloNotaDeVenta, idUsuario, estado, esVentaDirecta, soloSuspendidos
                                , cantidadPorPagina, numeroPaginaActual, ordenar);
        return process(responseSingle, callback);
    }

    /**
     * GET obtener Listado de ventas por negocio:
     *
     * @param context
     * @param callback
     * @param businessId
     * @return
     */
    public static Disposable listaVentasNegocio(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId
    ) {
        Log.i(TAG, "task listaVentasNegocio ini");
        // Shares estadoPago, idSucursal, idCliente, fechaInicial, fechaFinal and
        // numeroPaginaActual with the other listings, and adds idDireccionCliente and
        // tiposDocumento. The page size here comes from registrosPorPagina, not cantidadPorPagina.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .listBusinessSells(businessId, estadoPago,
                                idSucursal, idCliente, idDireccionCliente, fechaInicial, fechaFinal
                                , tiposDocumento, numeroPaginaActual, registrosPorPagina);
        return process(responseSingle, callback);
    }

    /**
     * GET lista de pedidos por negocio:
     *
     * @param context
     * @param callback
     * @param businessId
     * @param orderType
     * @return
     */
    public static Disposable listaPedidosNegocio(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, String orderType
    ) {
        Log.i(TAG, "task listaPedidosNegocio ini");
        // orderType is the only filter taken as an argument. The rest, including creadoPor and
        // asignadoA, come from the static fields.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .listBusinessOrders(businessId, orderType, estadoPago,
                                idSucursal, idCliente, fechaInicial, fechaFinal, creadoPor
                                , asignadoA, numeroPaginaActual, registrosPorPagina);
        return process(responseSingle, callback);
    }


    /**
     * POST crear venta / order
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellsRequest
     * @return
     */
    public static Disposable crearVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId
            , final SellsRequest sellsRequest
    ) {
        Log.i(TAG, "task crearVenta ini");
        // The request is logged through its toString before it is sent.
        Log.i(TAG, "json " + sellsRequest);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .createSell(sellsRequest, businessId);
        return process(responseSingle, callback);
    }

    /**
     * POST crear venta por sucursal
     *
     * @param context
     * @param callback
     * @param businessId
     * @param locationId
     * @param branchId
     * @param sellsRequest
     * @return
     */
    public static Disposable crearVentaSuc(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String locationId, final String branchId
            , final SellsRequest sellsRequest
    ) {
        Log.i(TAG, "task crearVentaSuc ini");
        Log.i(TAG, "json " + sellsRequest);
        // Argument order is body, then businessId, locationId and branchId.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .createLocationSell(sellsRequest, businessId, locationId, branchId);
        return process(responseSingle, callback);
    }

    /**
     * GET obtener venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @return
     */
    public static Disposable obtenerVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId
    ) {
        Log.i(TAG, "task obtenerVenta ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .getSell(businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * PUT actualizar venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @param sellsRequest
     * @return
     */
    public static Disposable actualizarVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId, final SellsRequest sellsRequest
    ) {
        Log.i(TAG, "task actualizarVenta ini ");
        Log.i(TAG, "json " + sellsRequest);
        // The body goes first, then businessId and sellId.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .updateSell(sellsRequest, businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * PUT actualizar venta por sucursal
     *
     * @param context
     * @param callback
     * @param businessId
     * @param locationId
     * @param branchId
     * @param sellId
     * @param sellsRequest
     * @return
     */
    public static Disposable actualizarVentaSuc(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String locationId, final String branchId, final String sellId
            , final SellsRequest sellsRequest
    ) {
        Log.i(TAG, "task actualizarVentaSuc ini ");
        Log.i(TAG, "json " + sellsRequest);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .updateLocationSell(sellsRequest, businessId, locationId, branchId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * PUT anular venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @return
     */
    public static Disposable anularVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId
    ) {
        Log.i(TAG, "task anularVenta ini");
        // Cancelling a sale sends only the two ids, no body.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .revocateSell(businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * PUT anular venta por sucursal
     *
     * @param context
     * @param callback
     * @param businessId
     * @param locationId
     * @param branchId
     * @param sellId
     * @return
     */
    public static Disposable anularVentaSuc(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String locationId, final String branchId, final String sellId
    ) {
        Log.i(TAG, "task anularVentaSuc ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .revocateLocationSell(businessId, locationId, branchId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * GET obtener url pdf venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @return
     */
    public static Disposable obtenerUrlPdfVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId
    ) {
        Log.i(TAG, "task obtenerUrlPdfVenta ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .getUrlPdf(businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * GET lista de pagos por venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @return
     */
    public static Disposable listaPagosVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId
    ) {
        Log.i(TAG, "task listaPagosVenta ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .getPaymentsSell(businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * POST agregar pagos por venta
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @param payment
     * @return
     */
    public static Disposable agregarPagoVenta(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId, final Payment payment
    ) {
        Log.i(TAG, "task agregarPagoVenta ini " + payment);
        // The Payment is logged through its toString before the call.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .addPaymentSell(payment, businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * POST agregar pago por venta de sucursal
     *
     * @param context
     * @param callback
     * @param businessId
     * @param locationId
     * @param branchId
     * @param sellId
     * @param payment
     * @return
     */
    public static Disposable agregarPagoVentaSuc(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String locationId, final String branchId, final String sellId
            , final Payment payment
    ) {
        Log.i(TAG, "task agregarPagoVentaSuc ini " + payment);
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .addPaymentLocationSell(payment, businessId, locationId, branchId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * PUT convertir venta borrador a venta final
     *
     * @param context
     * @param callback
     * @param businessId
     * @param sellId
     * @return
     */
    public static Disposable convertirVentaBorradorVentaFinal(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String businessId, final String sellId
    ) {
        Log.i(TAG, "task convertirVentaBorradorVentaFinal ini");
        // Converting a draft needs only the ids; the sale content stays on the server side.
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .convertSellDraftToSellFinal(businessId, sellId);
        return process(responseSingle, callback);
    }

    /**
     * Unlike the other calls in this class, this one is keyed by orderId alone, with no
     * businessId.
     */
    public static Disposable obtenerUrlPdfPedido(
            final Context context, final Callback<ResponseVelbenia> callback
            , final String orderId
    ) {
        Log.i(TAG, "task obtenerUrlPdfPedido ini");
        Single<ResponseVelbenia> responseSingle =
                ApiVelbeniaUtils.getApiSellServiceInstance(context)
                        .getUrlPdfPedidos(orderId);
        return process(responseSingle, callback);
    }

    /**
     * The setters change static state shared by every caller in the process, with no
     * synchronization. Two screens filtering at the same time see each other's values.
     */
    public static void setEstadoPago(String estadoPago) {
        SellTask.estadoPago = estadoPago;
    }

    public static void setIdSucursal(Integer idSucursal) {
        SellTask.idSucursal = idSucursal;
    }

    public static void setIdCliente(Integer idCliente) {
        SellTask.idCliente = idCliente;
    }

    public static void setFechaInicial(String fechaInicial) {
        SellTask.fechaInicial = fechaInicial;
    }

    public static void setFechaFinal(String fechaFinal) {
        SellTask.fechaFinal = fechaFinal;
    }

    public static void setSoloNotaDeVenta(Boolean soloNotaDeVenta) {
        SellTask.soloNotaDeVenta = soloNotaDeVenta;
    }

    public static void setIdUsuario(Integer idUsuario) {
        SellTask.idUsuario = idUsuario;
    }

    public static void setEstado(String estado) {
        SellTask.estado = estado;
    }

    public static void setEsVentaDirecta(Boolean esVentaDirecta) {
        SellTask.esVentaDirecta = esVentaDirecta;
    }

    public static void setSoloSuspendidos(Boolean soloSuspendidos) {
        SellTask.soloSuspendidos = soloSuspendidos;
    }

    public static void setCantidadPorPagina(Integer cantidadPorPagina) {
        SellTask.cantidadPorPagina = cantidadPorPagina;
    }

    public static void setNumeroPaginaActual(Integer numeroPaginaActual) {
        SellTask.numeroPaginaActual = numeroPaginaActual;
    }

    public static void setOrdenar(String ordenar) {
        SellTask.ordenar = ordenar;
    }

    public static void setIdDireccionCliente(Integer idDireccionCliente) {
        SellTask.idDireccionCliente = idDireccionCliente;
    }

    public static void setTiposDocumento(String tiposDocumento) {
        SellTask.tiposDocumento = tiposDocumento;
    }

    public static void setRegistrosPorPagina(Integer registrosPorPagina) {
        SellTask.registrosPorPagina = registrosPorPagina;
    }

    public static void setCreadoPor(String creadoPor) {
        SellTask.creadoPor = creadoPor;
    }

    public static void setAsignadoA(String asignadoA) {
        SellTask.asignadoA = asignadoA;
    }

    /**
     * Sets all eighteen filter fields to null, including those read only by the business listings
     * and orders. Call it before setting a new filter set so that values from an earlier query do
     * not carry over.
     */
    public static void resetParametros() {
        estadoPago = null;
        idSucursal = null;
        idCliente = null;
        fechaInicial = null;
        fechaFinal = null;
        soloNotaDeVenta = null;
        idUsuario = null;
        estado = null;
        esVentaDirecta = null;
        soloSuspendidos = null;
        cantidadPorPagina = null;
        numeroPaginaActual = null;
        ordenar = null;
        idDireccionCliente = null;
        tiposDocumento = null;
        registrosPorPagina = null;
        creadoPor = null;
        asignadoA = null;
    }


    /**
     * PARAMETROS COMUNES
     **/
    private static String estadoPago;
    /**
     * Every field starts null and stays null until a setter runs; null filters are passed through
     * to the service unchanged.
     */
    private static Integer idSucursal;
    private static Integer idCliente;
    private static String fechaInicial;
    private static String fechaFinal;
    private static Boolean soloNotaDeVenta;
    private static Integer idUsuario;
    private static String estado;
    private static Boolean esVentaDirecta;
    private static Boolean soloSuspendidos;
    /**
     * Read only by the listaVentas overload that takes just businessId.
     */
    private static Integer cantidadPorPagina;
    /**
     * numeroPaginaActual is shared by all three static-filter listings, so changing the page for
     * one also changes it for the others until reset.
     */
    private static Integer numeroPaginaActual;
    private static String ordenar;

    /**
     * PARAMETROS listado de ventas
     **/
    private static Integer idDireccionCliente;
    /**
     * idDireccionCliente and tiposDocumento feed only listaVentasNegocio. registrosPorPagina is
     * also the page size for listaPedidosNegocio.
     */
    private static String tiposDocumento;
    private static Integer registrosPorPagina;

    /**
     * PARAMETRO PEDIDOS
     **/
    private static String creadoPor;
    /**
     * creadoPor and asignadoA are read only by listaPedidosNegocio.
     */
    private static String asignadoA;


}
