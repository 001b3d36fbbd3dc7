/*
 * Holds the app's network configuration as public static fields: a base server address, relative
 * endpoint paths appended to it, query fragments joined by plain concatenation, integer codes, key
 * strings and the ordered list of tables checked for updates. Apart from TABLAS_ACTUALIZAR nothing
 * is final, so any class can reassign a value. ID_SESSION_USUARIO and MENSAJE_ERROR are written at
 * runtime by User and act as process-wide shared state. There are no methods; callers build each
 * URL by joining these strings themselves.
 */
package com.zenlavia.solutionviva.net;

import android.os.Environment;

import com.zenlavia.solutionviva.enumclass.TipoTabla;

public class Conexion {

     /**
      * Base address that the relative paths below are appended to; it ends in a slash, so a path
      * without a leading slash joins directly.
      */
     public static String DIRECCION_URL = "http://gis.carrier.example:8081/custsupport/services/";

    public static int SELECT_IMAGE = 600;
    public static int CAPTURAR_FOTO = 10;
    public static int SELECT_IMAGE_CAPTURE = 701;
    public static int SELECT_IMAGE_GALLERY = 702;
    public static int ESCANEAR_SERIAL = 703;
    public static int TIPO_FOTO_ESTADO_INI = 200;
    public static int TIPO_FOTO_ESTAD_FIN = 300;
    
    /**
     * Login query pieces: LOGIN ends in a question mark and the next three end in an equals sign,
     * so a value follows each piece and str_AND separates the pairs.
     */
    public static String LOGIN					= "mobile/login?";
    public static String LOGIN_USER 			= "username=";
    public static String LOGIN_PASS 			= "password=";
    /**
     * Starts empty and is overwritten by User.guardarUsuario with the sessionId field of the login
     * response, so every reader of this static sees the latest session.
     */
    public static String ID_SESSION_USUARIO 	= "";
    public static String str_IMEI_DEVICE	 	= "imei=";

    public static String SESSION				= "JSESSIONID";

    /**
     * Each path is appended to DIRECCION_URL; VERIFY_SALE_LIST already ends in version=, so a
     * version value must follow it directly.
     */
    public static String VISITAS_INSTALACION_TRAS= "mobile/install_list";
    public static String VISITAS_RECLAMOS_TRAS  = "mobile/complaint_list";
    public static String FALLAS                 = "json/Failures";
    public static String PROBLEMAS_AJENOS       = "json/NonSystemFailures";
    public static String PARTES_EQUIPO          = "json/Equipments";
    public static String RESOLUCION             = "json/ResolutionTypes";
    public static String SUB_FALLAS             = "json/SubFailures";
    public static String SUB_PROBLEMAS_AJENOS   = "json/SubNonServiceFailures";
    public static String SUB_RESOLUCION         = "json/subResolutionTypes";
    public static String SUJECION               = "json/Fasteners";
    public static String DIAGNOSTIC_TYPES       = "json/DiagnosticTypes";
    public static String SUB_DIAGNOSTIC_TYPES   = "json/SubDiagnosticTypes";
    public static String VERIFY_SALE_LIST       = "mobile/verify_sale_list?version=";
    public static String UPDATES                = "mobile/updates";

    /**
     * Submission paths, one per form variant, each appended to DIRECCION_URL.
     */
    public static String ENVIAR_INSTALACION		= "mobile/install_form_tp";
    public static String ENVIAR_VISITA_TP   	= "mobile/complaint_form_tp";
    public static String ENVIAR_VISITA_WIMAX	= "mobile/complaint_form_wx";
    public static String ENVIAR_INSTALACION_WIMAX	= "mobile/install_form_wx";
    public static String ENVIAR_VISITA_LD_GSM	= "mobile/complaint_form_ldgsm";
    public static String ENVIAR_VISITA_LD_VSAT	= "mobile/complaint_form_vsat";
    public static String ENVIAR_VISITA_MOVIL	= "mobile/complaint_form_mobile";
    public static String ENVIAR_VISITA_GENERAL  = "mobile/complaint_form";
    public static String ENVIAR_INSTALACION_LTE  = "mobile/install_form_lte";
    public static String ENVIAR_VISITA_LTE  = "mobile/complaint_form_lte";

    /**
     * User copies the response's message field here when the response's success field is false.
     */
    public static String MENSAJE_ERROR			= "";

    public static String str_ACTUALIZAR_INSTALACIONES = "actualizar_instalaciones";
    public static String str_ACTUALIZAR_RECLAMOS  = "actualizar_reclamos";
    public static String str_ACTUALIZAR_TAB       = "actualizar_tab";
    public static String str_ACTUALIZAR_CLASIFICADORES_ARRAY = "actualizar_clasificadores_array";
    
    public static String SEND_REQUEST_CHECK       = "mobile/verify_sale_form_lte";
    public static String SEND_FORM_CHECK          = "/mobile/verify_form_lte";

    /**
     * Evaluated once, when the class is first initialized, so it keeps the external storage path
     * of that moment.
     */
    public static String FIRMA_JPG 					= Environment.getExternalStorageDirectory()
   													   + "/firma_cliente.jpeg";

    public static String str_ID_SESSION			= "idSesion";
    public static String str_DATOS_USUARIO 		= "datos_usuario";
    public static String str_ALIAS_USUARIO		= "username";
    public static String str_LOGIN_USUARIO		= "login";
    public static String str_NOMBRE_USUARIO 	= "nombre_usuario";
    public static String str_APELLIDOS		 	= "apellidos";
    public static String str_CI_USUARIO 		= "ci";
    public static String str_EMAIL_USUARIO		= "email";
    public static String str_GRUPO_USUARIO		= "grupo";
    public static String str_ROL_USUARIO		= "rol";
    public static String str_TELEFONO_USUARIO	= "telefono";
    public static String str_CIUDAD_USUARIO		= "ciudad";
    public static String str_ID_USUARIO			= "id_usuario";
    
    /**
     * Together with str_COM, str_AND and the other entries ending in an equals sign, these are
     * separators for building query strings by concatenation.
     */
    public static String str_ULTIMA_ACTUALIZACION="last_update=";
    public static String str_COM				= "?";
    public static String str_RECORDAR			= "recordar";
    public static String str_TIPO_FORMULARIO	= "tipo_formulario";
    public static String str_NAME_TIPO_FORMULARIO= "name_tipo_formulario";
    public static String str_ID_TRABAJO			= "id_trabajo";
    public static String str_ID_INSTALACION	= "id_instalacion";
    public static String str_CAMBIAR_CONEXION 	= "tipo_conexion";
    public static String str_RUTA_FOTO			= "RUTA_FOTO";
    public static String str_TIPO_FORM			= "tipo_form";
    public static String str_TIPO_FORM_NAME		= "tipo_form_name";
    public static String str_FOTO_ESTADO		= "foto_estado";
    public static String str_ACTION_FORM 		= "action_form";
    public static String str_TYPE_ITEM_IMAGE	= "item_image";
    public static String str_AND				= "&";
    public static String str_VERSION            = "version=";
    
    /**
     * Order matters: User.guardarUsuario allocates one flag per entry and sets
     * cla_disp_actuzalizar[i] when the server's updates list names TABLAS_ACTUALIZAR[i], so
     * install_list sets index 9. The array reference is final, but its elements can still be
     * reassigned.
     */
    public static final TipoTabla TABLAS_ACTUALIZAR[] = { 
            TipoTabla.Failures, TipoTabla.NonSystemFailures,
            TipoTabla.Equipments, TipoTabla.Fasteners,
            TipoTabla.ResolutionTypes, TipoTabla.SubNonServiceFailures,
            TipoTabla.SubResolutionTypes, TipoTabla.SubFailures,
            TipoTabla.complaint_list, TipoTabla.install_list,
            TipoTabla.DiagnosticTypes, TipoTabla.SubDiagnosticTypes,
            TipoTabla.verify_sale_list};
    
    public static String ESTADO_INI  			= "estado_ini";
    public static String ESTADO_FIN				= "estado_fin";
    public static String FIRMA_CLIENTE			= "firma_cliente";
    public static int    TIPO_FOTO_ESTADO_UNO_IW = 500;
    public static int    TIPO_FOTO_ESTADO_DOS_IW = 600;
    public static String DEFAULT_SEN            = "Sin cobertura o señal detectada";
    public static String MOBILE_DATE            = "mobile_date=";
    
    
    /**
     * Same value as str_CAMBIAR_CONEXION, so both names yield the string tipo_conexion.
     */
    public static String str_TIPO_CONEXION      = "tipo_conexion";
    public static String str_NIVEL_SEN          = "nivel_sen";
    public static String str_RADIO_BASE         = "radio_base";
    
    public static String INTERCAMBIO_1          = "param1";
    public static String INTERCAMBIO_2          = "param2";
    
    /**
     * Already carries a query string, so the coordinate fragments below start with an ampersand
     * and append directly: base + COD_AND_LONGITUDE + lon + COD_AND_LATITUDE + lat + COD_AND_JSON.
     */
    public static String URL_ADDRESS_LOCATION   = "http://gis.carrier.example/geoservice/ReverseGeocoder?action=point";
    public static String COD_AND_LONGITUDE      = "&longitude=";
    public static String COD_AND_LATITUDE       = "&latitude=";
    public static String COD_AND_JSON           = "&f=json";
    public static int RADIO_150                 = 150;
    public static int RADIO_200                 = 200;
    
}
