/*
 * Holds app-wide constants: the logging switch, storage settings, timing values, backend paths and
 * the Spanish texts shown to users. Units differ between entries, as the trailing notes mark.
 */
package com.bralevio.toyotoshi.config;

public class Hardcode {

    public static final boolean LOGCAT_ENABLED = false;
    public static final String LOGCAT_LEGEND = "TOYOTOSHI";

    /**
     * SqliteVersion keeps its own private name and version, so changing these two does not change
     * the database it opens.
     */
    public static final String DATABASE_NAME = "toyotoshi";
    public static final int DATABASE_VERSION = 2;

    /**
     * This one is in minutes, unlike the millisecond and second values below.
     */
    public static final int MINIMAL_INTERVAL = 5; //mins
    /**
     * The product is evaluated in int arithmetic before widening to long. 604,800,000 fits, but
     * the same form overflows past 24 days: 25 days would be 2,160,000,000.
     */
    public static final long FILE_TIMEOUT = 7 * 24 * 60 * 60 * 1000; // one week

    /**
     * ProgressAnimation casts this to int and sets it as its per-cycle delay.
     */
    public static final long PROGRESSBAR_ANIMATION_TICK = 500; //ms
    public static final long POSTER_DELAY_MS = 2000; //ms
    public static final long POSTER_TIMEOUT = 10; //secs
    public static final long FETCHER_DELAY_MS = 2000; //ms
    public static final long FETCHER_TIMEOUT = 15; //secs

    /**
     * Paths below start with '/' because they are appended directly, as in Notice.getUrl(). The
     * system property toyotoshi.backend points the app at another backend.
     */
    public static final String BACKEND_URL =
            System.getProperty("toyotoshi.backend", "https://backend.example/taller");
    public static final String TELEPHONE_PROTOCOL = "tel:";
    public static final String WORKSHOPS_ACTIVITY = "Workshops";
    public static final String NAV1_ACTIVITY = "PersonalData";
    public static final String NAV2_ACTIVITY = "CarData";
    public static final String NAV3_ACTIVITY = "ScheduleData";
    public static final String WEB_SERVICE_PATH = "/ws/webform.ws";
    public static final String MODELS_WEB_SERVICE_PATH = "/ws/cardata.ws";
    public static final String DEVICE_REGISTER_URL = "/ws/register.ws";
    public static final String DEVICE_TOKEN_URL = "/ws/token.ws";
    public static final String NOTICE_PIC_PATH = "/ws/notice_pic.ws";

    public static final String FEED_KEY = "FormData.FEED";
    public static final String BOUNCE_BACK = "Activity.BounceBack";

    /**
     * One day is 86,400,000, and the same int-arithmetic limit as FILE_TIMEOUT applies.
     */
    public static final long FORMDATA_EXPIRATION_MS = 1 * 24 * 60 * 60 * 1000; // 1 day

    public static final String SELECT_A_BRAND = "-- Seleccione Marca --";

    public static final int DAYS_TO_SHOW = 15;

    public static final String PICK_A_DAY = "Seleccione d\u00eda de visita antes";
    public static final String PICK_A_BRANCH = "Seleccione un Taller antes";

    public static final String SELECT_A_SERVICE = "-- Seleccione Kilometraje --";

    public static final String KM = "Kilometraje:";
    public static final String YEAR = "A\u00f1o:";

    public static final String CHECK_YOUR_DATA = "Hay errores en los datos introducidos";

    public static final String INVALID_DATE = "Fecha no v\u00e1lida";
    public static final String PICK_A_SCHEDULE = "-- Seleccione Fecha y Hora --";
    public static final String PICK_A_DATE = "-- Seleccione Fecha --";
    public static final String PICK_A_TIME = "-- Seleccione Hora --";

    public static final String FAILED_CONNECTION = "Verifique su conexi\u00f3n de red";
    public static final String VERIFY_YOUR_CONNECTION = "Verifica tu conexi\u00f3n";

    public static final String COMMENT = "Comentario:";

}
