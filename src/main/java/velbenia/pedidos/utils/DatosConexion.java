/*
 * Collects the REST base address and the relative endpoint paths the app calls. Every path starts
 * with a slash and the base has none at its end, so plain concatenation gives exactly one
 * separator. Paths with %s or %d slots are String.format templates, filled left to right in the
 * order the identifiers appear in the path.
 */
package velbenia.pedidos.utils;

public class DatosConexion {

    /**
     * Not final, unlike the paths, so it can be reassigned at run time and any URL built
     * afterwards uses the new base.
     */
    public static String SERVIDOR_V4 = "https://server.example";

    public static final String URL_CREATE_ACCOUNT_V3 = "/api/register";
    public static final String URL_OM_PROFILE_V3 = "/api/profile";
    public static final String URL_LOGIN_V3 = "/api/login";
    public static final String URL_L_USER_V3 = "/api/business/%s/users";
    /**
     * Business-scoped templates take the business identifier first. For example,
     * String.format(URL_OME_USER_V3, "7", "12") gives /api/business/7/users/12.
     */
    public static final String URL_OME_USER_V3 = "/api/business/%s/users/%s";
    public static final String URL_LN_LOCATIONS_V3 = "/api/business/%s/locations";
    public static final String URL_OME_LOCATION_V3 = "/api/business/%s/locations/%s";
    public static final String URL_PERMISIONS_BUSINESS_V3 = "/api/business/%s/permissions";
    public static final String URL_LN_ROL_V3 = "/api/business/%s/roles";
    public static final String URL_O_ROL_PERMISION_V3 = "/api/business/%s/roles/%s/permissions";
    public static final String URL_M_ROLV3 = "/api/business/%s/roles/%s";
    public static final String URL_CHANGE_CLAVE_PROFILE_V3 = "/api/change-password";
    public static final String URL_LN_UNIDAD_V3 = "/api/business/%s/units";
    public static final String URL_OME_UNIDAD_V3 = "/api/business/%s/units/%s";
    public static final String URL_LN_CATEGORIA_V3 = "/api/business/%s/product-categories";
    public static final String URL_OME_CATEGORIA_V3 = "/api/business/%s/product-categories/%s";
    /**
     * Products sit under a location, so the list path needs the business and the location, and the
     * single-product path below adds the product as a third argument.
     */
    public static final String URL_LN_PRODUCTO_V3 = "/api/business/%s/locations/%s/products";
    public static final String URL_OME_PRODUCTO_V3 = "/api/business/%s/locations/%s/products/%s";
    /**
     * Every cash-register path from here to URL_L_TRANSACTION_CASH_V3 takes the business first.
     * The single, report and transactions paths also take a register identifier second.
     */
    public static final String URL_CLOSE_CASH_V3 = "/api/business/%s/close-cash-register";
    public static final String URL_CURRENT_CASH_V3 = "/api/business/%s/current-cash-register";
    public static final String URL_MOVIMIENTO_CASH_V3 = "/api/business/%s/cash-register-add-movement";
    public static final String URL_OPEN_CASH_V3 = "/api/business/%s/open-cash-register";
    public static final String URL_L_CASH_V4 = "/api/business/%s/cash-register";
    public static final String URL_O_CASH_V3 = "/api/business/%s/cash-register/%s";
    public static final String URL_REPORT_CASH_V3 = "/api/business/%s/cash-register/%s/report";
    public static final String URL_L_TRANSACTION_CASH_V3 = "/api/business/%s/cash-register/%s/transactions";
    public static final String URL_N_BUSINESS_V3 = "/api/business";
    public static final String URL_LN_DOCUMENTO_V3 = "/api/business/%s/sells";
    public static final String URL_PDF_DOCUMENTO_V3 = "/api/business/%s/sells/%s/getPDF";
    public static final String URL_OM_DOCUMENTO_V3 = "/api/business/%s/sells/%s";
    public static final String URL_REVOCATE_DOCUMENTO_V3 = "/api/business/%s/sells/%s/revocate";
    /**
     * %d needs an integer argument such as an int or a Long. String.format throws
     * IllegalFormatConversionException if a String is passed here or to URL_BORRAR_PREFACTURA.
     */
    public static final String URL_LIST_ITEM_DOCUMENTO_V3 = "/api/business/%s/document/items/%d";
    public static final String URL_BORRAR_PREFACTURA = "/api/business/%s/document/%d";
    public static final String URL_BUCKET_V1 = "/api/business/%s/bucket";
    /**
     * Has exactly the same text as URL_NEW_CONTACT_V3, so both format to the same URL.
     */
    public static final String URL_BUSCAR_CONTACT_POS_V3 = "/api/business/%s/contacts";
    public static final String URL_OM_BUSINESS_V3 = "/api/business/%s";
    public static final String URL_DRAFT_TO_FINAL_DOCUMENTO_V3 = "/api/business/%s/sells/%s/final";
    public static final String URL_N_SUSCRIBE_V3 = "/api/business/%s/subscribe";
    public static final String URL_HISTORY_PACKAGES_V3 = "/api/business/%s/subscriptions";
    public static final String URL_L_PACKAGES_V3 = "/api/packages";
    public static final String URL_LIST_BUSINESS_PROFILE_V3 = "/api/business-list";
    public static final String URL_LN_INVITATIONS_BUSINESS_V3 = "/api/business/%s/invitations";
    public static final String URL_OME_INVITATIONS_V3 = "/api/business/%s/invitations/%s";
    /**
     * The accept and reject invitation paths take only the invitation identifier, with no business
     * segment, unlike URL_OME_INVITATIONS_V3.
     */
    public static final String URL_ACEPT_INVITATION_USER_V3 = "/api/invitations/%s/accept";
    public static final String URL_REJECT_INVITATION_USER_V3 = "/api/invitations/%s/reject";
    public static final String URL_LIST_INVITATIONS_USER_V3 = "/api/invitations";
    /**
     * Same text as URL_LN_PAYMENT_DOCUMENTO_V3. Both take the business first, then the identifier
     * that follows sells.
     */
    public static final String URL_N_PAYMENT_SELL_V3 = "/api/business/%s/sells/%s/payments";
    public static final String URL_LN_PAYMENT_DOCUMENTO_V3 = "/api/business/%s/sells/%s/payments";
    /**
     * These payment paths take the business and the payment identifier directly, with no sells
     * segment.
     */
    public static final String URL_OME_PAYMENT_V3 = "/api/business/%s/payments/%s";
    public static final String URL_OME_PAYMENT_REVOCATE_V3 = "/api/business/%s/payments/%s/revocate";
    public static final String URL_NEW_CONTACT_V3 = "/api/business/%s/contacts";
    public static final String URL_OME_CONTACT_V3 = "/api/business/%s/contacts/%s";
    public static final String URL_PAYMENT_CONTACT_V3 = "/api/business/%s/contacts/%s/paymets";
    public static final String URL_M_UPDATE_CARD_V3 = "/api/business/%s/update-card";
    public static final String URL_LIST_PROVEEDOR_V3 = "/api/business/%s/suppliers";
    public static final String URL_LIST_CLIENT_V3 = "/api/business/%s/customers";
    public static final String URL_CURRENT_SUBSCRIPTION_V3 = "/api/business/%s/current-subscription";
    public static final String URL_CURRENCY_V3 = "/api/currencies";
    public static final String URL_E_VARIATION_V3 = "/api/business/%s/locations/%s/variations/%s";
    /**
     * Has one slot and no business prefix, so only one argument is formatted in.
     */
    public static final String URL_VAT_IDENTIFICATION_NUMBERS="/api/vat-identification-numbers/%s";
    /**
     * The paths from here to URL_RESTAURANT_ORDER_V3 use the /api/restaurant prefix instead of a
     * business. The list, cities and categories paths need no argument.
     */
    public static final String URL_LIST_RESTAURANTS_V3 ="/api/restaurant";
    public static final String URL_RESTAURANT_CITIES_V3 ="/api/restaurant-cities";
    public static final String URL_RESTAURANT_BY_CATEGORY_V3 ="/api/restaurant-categories";
    public static final String URL_RESTAURANT_DETAILS_V3 ="/api/restaurant/%s";
    public static final String URL_RESTAURANT_MENU_V3 ="/api/restaurant/%s/menu";
    public static final String URL_RESTAURANT_PENDING_ORDERS_V3 ="/api/restaurant/%s/order-pending";
    public static final String URL_RESTAURANT_REJECTED_ORDERS_V3 ="/api/restaurant/%s/order-rejected";
    public static final String URL_RESTAURANT_COMPLETED_ORDERS_V3 ="/api/restaurant/%s/order-completed";
    /**
     * Order templates take the restaurant first and the order second. For example,
     * String.format(URL_RESTAURANT_ORDER_DETAILS_V3, "3", "41") gives /api/restaurant/3/order/41.
     */
    public static final String URL_RESTAURANT_ORDER_DETAILS_V3 ="/api/restaurant/%s/order/%s";
    public static final String URL_RESTAURANT_ORDER_ITEM_DETAILS_V3 ="/api/restaurant/%s/order/%s/item";
    /**
     * This constant and the next hold the same text as the item-details path, so all three format
     * to one URL for a given restaurant and order.
     */
    public static final String URL_RESTAURANT_ORDER_CHANGE_TO_REJECTED_V3 ="/api/restaurant/%s/order/%s/item";
    public static final String URL_RESTAURANT_ORDER_CHANGE_TO_COMPLETED_V3 ="/api/restaurant/%s/order/%s/item";
    public static final String URL_RESTAURANT_SUBMENU_V3 ="/api/restaurant/%s/menu/%s/sub-menu";
    public static final String URL_RESTAURANT_ORDER_V3 ="/api/restaurant/%s/order";
    /**
     * The client-order paths sit outside both the business and the restaurant prefixes. The
     * arrival-notification and QR templates each take one identifier.
     */
    public static final String URL_LIST_ORDERS_CLIENT = "/api/client-order";
    public static final String URL_NOTIFICATION_CLIENT = "/api/delivery-boy-order/%s/notify-arrival";
    public static final String URL_OBTAIN_QR = "/api/client-order/%s/qr";

}
