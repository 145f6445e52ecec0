/*
 * Holds static values the app reads directly: the server base address, the key chosen for
 * FLURRY_API_KEY, web service paths, a timestamp pattern, preference names and event label
 * strings. The class has no methods and every field is static final. Only BASE_URL is computed
 * when the class is initialised, from a system property; the rest are literals or copies of other
 * constants.
 */
package com.brinerex.face.application;

public class FaceApplicationConstants {
	
	// Direcciones de los servidores
	private static final String BASE_DEV1_URL = "http://dev1.example";
	private static final String BASE_DEV2_URL = "http://dev2.example";
	private static final String BASE_DEV3_URL = "http://dev3.example";
	private static final String BASE_PROD_URL = "https://www.prod.example"; //web producción
	private static final String BASE_PRUEBA_URL = "http://test.example";
	private static final String BASE_REPLICA_PRO = "http://replica.example";
	/**
	 * Only this server constant is public. The system property face.base.url points it at another
	 * server; without it, production is used.
	 */
	public static final String BASE_URL = System.getProperty("face.base.url", BASE_PROD_URL);

	/**
	 * FLURRY_API_KEY is assigned from the debug constant, so using the other key means changing
	 * that assignment.
	 */
	private static final String FLURRY_API_KEY_DEBUG = "YOUR_FLURRY_API_KEY_DEBUG";
	private static final String FLURRY_API_KEY_RELEASE = "YOUR_FLURRY_API_KEY_RELEASE";
	public static final String FLURRY_API_KEY = FLURRY_API_KEY_DEBUG;
	
	/**
	 * Counted in hours, going by its name; 24 hours is one day.
	 */
	public static final int TIME_HOURS_WARNING_OUTDATED = 24;
	
	
	
	// Rutas de los servicios web
	
	public static final String AUTENTICATION_URL = "/subscripciones/user/login";	
	
	/**
	 * These service paths start with a slash and carry no host, so they need a base address such
	 * as BASE_URL in front; URL_PASS_RECOVER is the exception, a full https address on its own.
	 */
	public static final String CREATE_USER_URL = "/subscripciones/user";
	
	public static final String URL_PASS_RECOVER = "https://prod.example/user/password";
	
	public static final String GET_VERSION_PRODUCTS = "/productos/versiones_listado_activas";
	
	public static final String GET_ASOCIATIONS_LOGGED_URL = "/subscripciones/og";
	
	public static final String GET_ASOCIATIONS_SPINNER = "/listado_asociaciones/views/listado_asociaciones_sin_face/";
	
	public static final String AFILIATE_USER_URL = "/subscripciones/og/join";
	
	/**
	 * Ends in an open title= query parameter, so the value to look up has to be appended,
	 * URL-encoded if it can contain reserved characters.
	 */
	public static final String CHECK_DEVICES_URL = "/subscripciones/views/dispositivos_permitidos?title=";
	
	public static final String ADD_DEVICES_URL = "/subscripciones/node";
	
	/**
	 * Holds the same path string as GET_ASOCIATIONS_SPINNER; editing one does not change the
	 * other.
	 */
	public static final String SPINNER_NUEVO = "/listado_asociaciones/views/listado_asociaciones_sin_face/";
	
	
	
	// formato de la fecha que obtendmos desde el servicio web
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	
	
	// Constantes para las preferencias
	public static final String PREFERENCES = "preferences";
	
	/**
	 * Key names for stored preference values; renaming a key string leaves values saved under the
	 * old name unread.
	 */
	public static final String PREFERENCES_VERSION_CODE = "VersionCode";
	public static final String PREFERENCES_DATABASE_COPY = "databaseCopy";
	public static final String PREFERENCES_DATABASE_COPY_NEW = "databaseCopyNew";
	
	
	
	//Eventos personalizados para el reparto de usuarios por actividades
	// Eventos del FLOW de usuarios
	public static final String FLURRY_EVENT_TOUCH_LOGIN = "pulsacion LOGIN";
	/**
	 * Labels are literal text with spaces, hyphens and non-ASCII letters; every caller gets
	 * exactly these strings, so any edit changes the label everywhere it is used.
	 */
	public static final String FLURRY_EVENT_TOUCH_PASSWORD_RECOVERY = "pulsacion RECUPERAR-PASSWORD";
	public static final String FLURRY_EVENT_LOGIN_FAIL = "LOGIN FALLIDO - USUARIO-CONTRASEÑA INCORRECTA";
	public static final String FLURRY_EVENT_OTHER_ERROR = "LOGIN FALLIDO - OTROS ERRORES";
	public static final String FLURRY_EVENT_CHANGE_PASSWORD = "LOGIN - CAMBIO DE CONTRASEÑA";
	public static final String FLURRY_EVENT_LOGIN_SUCCEED = "LOGIN CORRECTO";
	
	public static final String FLURRY_EVENT_TOUCH_BARCODE_SCANNER = "pulsacion LECTOR-CODIGO-BARRAS";
	
	public static final String FLURRY_EVENT_TOUCH_PRODUCT_SEARCH = "pulsacion BUSQUEDA-PRODUCTOS";
	
	public static final String FLURRY_EVENT_TOUCH_SELLPOINT_DETAIL = "pulsacion DETALLE-PUNTOVENTA";
	
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_SEARCH = "pulsacion BUSQUEDA-ESTABLECIMIENTOS";
	
	public static final String FLURRY_EVENT_TOUCH_ASSOCIATION_SEARCH = "pulsacion BUSQUEDA-ASOCIACIONES";
	
	public static final String FLURRY_EVENT_TOUCH_PRODUCT = "pulsacion PRODUCTOS";
	public static final String FLURRY_EVENT_TOUCH_PRODUCT_DETAIL = "pulsacion DETALLE-PRODUCTO";
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_HOTELS = "pulsacion RESTAURANTES-HOTELES";
	public static final String FLURRY_EVENT_TOUCH_HOTEL_DETAIL = "pulsacion DETALLE-HOTELRESTAURANTE";
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_SELLPOINT = "pulsacion PUNTOS-VENTA";
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_SHOW_MAP = "pulsacion MAPA-ESTABLECIMIENTO";
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_SHOW_WEB = "pulsacion WEB-ESTABLECIMIENTO";
	public static final String FLURRY_EVENT_TOUCH_ESTABLISHMENT_SEND_MAIL = "pulsacion MAIL-ESTABLECIMIENTO";
	public static final String FLURRY_EVENT_TOUCH_ASSOCIATION = "pulsacion ASOCIACIONES";
	public static final String FLURRY_EVENT_TOUCH_ASSOCIATION_DETAIL = "pulsacion DETALLE-ASOCIACION";
	public static final String FLURRY_EVENT_TOUCH_HELP = "pulsacion AYUDA";
		
	/**
	 * Like the LOGIN labels, these three have no pulsacion prefix, so the prefix alone does not
	 * mark every event.
	 */
	public static final String FLURRY_EVENT_UPDATE_FAIL = "ACTUALIZACION FALLIDA";
	
	public static final String FLURRY_EVENT_ERROR_EXCEPTION = "captura error";
	public static final String FLURRY_EVENT_INFO_DB_OUTDATED = "aviso BD desactualizada";
	
	
}
