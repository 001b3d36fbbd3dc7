/*
 * Holds JSON key strings, plus one image file name, referenced by field name when payloads are
 * built; SendLteRequesCheck takes its photo-entry keys desPhoto, mobileCode, pathPhoto and name
 * from here. All fields are public static and not final, so a reassignment anywhere changes the
 * key every later use writes.
 */
package com.zenlavia.solutionviva.send.addsend;

public class UtilDataCod {

    /**
     * Unlike the other fields, this value is an image file name rather than a JSON key.
     */
    public static String COD_NAME_FIRM = "firma_cliente.jpg";
    public static String COD_FORM = "codForm";
    /**
     * Same value as the tac key in SendLteRequesCheck, which keeps its own copy of that string.
     */
    public static String COD_TAC = "tac";
    public static String COD_SUB_ACTION = "subAction";
    public static String COD_TAC_END_DATE = "tacEndDate";
    public static String COD_LATITUDE = "latitude";
    public static String COD_LONGITUDE = "longitude";
    public static String COD_CUSTOMER_CI = "customerCi";
    public static String COD_CUSTOMER_MAIL = "customerMail";
    public static String COD_CUSTOMER_NAME = "customerName";
    public static String COD_CUSTOMER_SIGN = "customerSign";
    /**
     * Plural observations, whereas COD_ARTICLE_LTE_OBSERVATION and the payload key in
     * SendLteRequesCheck use observation.
     */
    public static String COD_OBSERVATIONS = "observations";
    public static String COD_DES_PHOTO = "desPhoto";
    public static String COD_MOBILE_CODE = "mobileCode";
    public static String COD_PATH_PHOTO = "pathPhoto";
    /**
     * Nested inside the pathPhoto object; carries the mobile code that also names the uploaded
     * file part.
     */
    public static String COD_NAME = "name";
    public static String COD_TAC_STATE = "tacState";
    public static String COD_VALUE_FIELD = "valueField";
    public static String COD_ITEMS = "items";
    public static String COD_ID_TAC_COMPLAINT_FORM = "idTacComplaintForm";
    public static String COD_ID_TAC_COMPLAINT_FORM_ITEM = "idTacComplaintFormItem";
    public static String COD_ID_TAC_COMPLAINT_FORM_IMAGE = "idTacComplaintFormImage";
    public static String COD_IMAGES = "images";
    public static String COD_FAILURES = "failures";
    public static String COD_ID_FAILURE = "idFailure";
    public static String COD_OTHER_FIELD = "otherField";
    public static String COD_MAC_ADDRESS = "macAddress";
    public static String COD_SERIAL_NO = "serialNo";
    public static String COD_IMEI = "imei";
    public static String COD_DESCRIPTION = "description";
    public static String COD_LEAVE = "leave";
    public static String COD_CPE_ITEMS = "cpeItems";
    public static String COD_RESOLUTION_TYPES = "resolutionTypes";
    public static String COD_ID_RESOLUTION_TYPE = "idResolutionType";
    public static String COD_SUB_FAILURES = "subFailures";
    public static String COD_ID_SUB_FAILURE = "idSubFailure";
    public static String COD_SUB_RESOLUTION_TYPES = "subResolutionTypes";
    public static String COD_ID_SUB_RESOLUTIONS_TYPE = "idSubResolutionType";
    public static String COD_NON_SYSTEM_FAILURES = "nonSystemFailures";
    public static String COD_ID_NON_SYSTEM_FAILURE = "idNonSystemFailure";
    public static String COD_SUB_NON_SERVICES_FAILURES = "subNonServiceFailures";
    public static String COD_ID_SUB_NON_SERVICE_FAILURE = "idSubNonServiceFailure";
    public static String COD_CPE_LOCATION = "cpeLocation";
    public static String COD_CHANGE_CONECTION = "changeConection";
    public static String COD_DEVICE_OK = "device_ok";
    public static String COD_CPE_SERIAL_NO = "cpeSerialNo";
    public static String COD_CPE_IMEI = "cpeImei";
    public static String COD_ID_EQUIMENT = "idEquipment";
    public static String COD_AUD_ENABLED = "audEnabled";

    /**
     * Keys for LTE article entries; the array key reuses the value items of COD_ITEMS, and the
     * description key matches COD_DESCRIPTION.
     */
    public static String COD_ARTICLE_LTE_ARRAY = "items";
    public static String COD_ARTICLE_LTE_CODE = "mac";
    public static String COD_ARTICLE_LTE_SERIAL = "serial";
    public static String COD_ARTICLE_LTE_DESCRIPTION = "description";
    public static String COD_ARTICLE_LTE_OBSERVATION = "observation";
    public static String COD_ARTICLE_LTE_ID_ITEM = "idItem";
    public static String COD_ARTICLE_LTE_INVALIDATE = "invalidate";
    public static String COD_ARTICLE_LTE_VERIFY_SERIAL = "verifySerial";

}
