package org.cyvabex.maizdroide;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bralevio.toyotoshi.background.TokenRegister;
import com.bralevio.toyotoshi.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.core.GCMRegistrator;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.core.StatefulEntity;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.db.VersionHandler;
import org.cyvabex.maizdroide.receiver.BaseReceiver;

/**
 * <p>
 * Clase base de actividades, permite la ejecución de hilos en background
 * que finalizan con el ciclo de vida de la actividad, en función de su valor
 * <code>Background::isFinishOnDestroy</code>
 * </p>
 */
@SuppressWarnings({"deprecation"})
public abstract class AppActivity extends Activity {

    // Constantes y archivo de configuración
    private static final String ACTIVITY_TO_RESUME = "Activity.toResume";
    // These are the preference file names for readConfig/writeConfig and for entity backups.
    // Renaming either one loses what was stored under the old name.
    public static final String CONFIG = "config";
    public static final String BACKUP = "backup";

    // Request code handed to the Play Services error dialog.
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9999;

    // A concurrent map, so entries can be added or removed while finishBackgrounds iterates
    // without a ConcurrentModificationException.
    private Map<String, Background> background = new ConcurrentHashMap<String, Background>();
    private VersionHandler versionHandler;
    // Entities are restored on every resume and backed up on every pause, in the order they were
    // added.
    private ArrayList<StatefulEntity> persistent = new ArrayList<StatefulEntity>();
	private Toast toasty;

	private Device device;

    public abstract String getActivityName();
    protected abstract int getDatabaseVersion();
    protected abstract ArrayList<Sqlite> getDatabaseModels();
    protected abstract String getDatabaseName();
    public abstract boolean isLogcatEnabled();
    public abstract String getLogcatLegend();

    // Android calls this overload only for activities declared with persistAcrossReboots. The
    // one-argument onCreate below does not touch Firebase.
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

	public void screenInfo() {
        switch (this.getScreenSize()) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    	Logcat.debug("Large screen");
			break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		    	Logcat.debug("Normal screen");
			break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
		    	Logcat.debug("Small screen");
			break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		    	Logcat.debug("XL screen");
			break;
			default:
		    	Logcat.debug("UNDEF screen");
			break;
		}
	    float dens = getResources().getDisplayMetrics().density;
    	Logcat.debug("Density: " + dens);
	}

	/**
	 * Retorna una de 4 constantes, según el tamaño de la pantalla del dispositivo,
	 * o 0 si el tamaño no se reconoce
	 * <ul>
	 * <li>Configuration.SCREENLAYOUT_SIZE_LARGE</li>
	 * <li>Configuration.SCREENLAYOUT_SIZE_NORMAL</li>
	 * <li>Configuration.SCREENLAYOUT_SIZE_SMALL</li>
	 * <li>Configuration.SCREENLAYOUT_SIZE_XLARGE</li>
	 * </ul>
	 */
	public int getScreenSize() {
		// screenLayout packs several fields, so the size bits are masked out before comparing. Any
		// other size returns 0.
		if ((this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return Configuration.SCREENLAYOUT_SIZE_LARGE;
		} else if ((this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return Configuration.SCREENLAYOUT_SIZE_XLARGE;
		} else if ((this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			return Configuration.SCREENLAYOUT_SIZE_NORMAL;
		} else if ((this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			return Configuration.SCREENLAYOUT_SIZE_SMALL;
		}
        return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
	}

    /**
     * Calcula el tamaño base sobre la densidad de los pixeles
     */
    public float getSize(float size) {
        // Converts pixels to density units: 48 px at density 2.0 gives 24.
        float dens = this.getResources().getDisplayMetrics().density;
        return size / dens;
    }

    /**
     * Remueve el TitleBar
     */
    public void removeTitleBar() {
    	// Android throws if this is called after content has been set, so it must come before
    	// setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Expande sobre el StatusBar (full screen)
     */
    public void fullscreen() {
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    									WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Asigna los paddings de una vista en las 4 direcciones
     */
    public void setPaddings(View v, int left, int top, int right, int bottom) {
        Resources r = this.getResources();
        // getDimension gives the pixels, scaled by density, and the cast truncates. A 16dp
        // resource at density 2.0 gives 32.0, so the padding is 32 px.
        float leftd = r.getDimension(left);
        float topd = r.getDimension(top);
        float rightd = r.getDimension(right);
        float bottomd = r.getDimension(bottom);
        int leftp = (int) leftd;
        int topp = (int) topd;
        int rightp = (int) rightd;
        int bottomp = (int) bottomd;
        v.setPadding(leftp, topp, rightp, bottomp);
    }

    /**
     * Asigna los margenes de una vista en las 4 direcciones
     */
    public void setMargins(View v, int left, int top, int right, int bottom) {
		// Views whose layout params carry no margins are left unchanged.
		if (v.getLayoutParams() instanceof MarginLayoutParams) {
            Resources r = this.getResources();
            float leftd = r.getDimension(left);
            float topd = r.getDimension(top);
            float rightd = r.getDimension(right);
            float bottomd = r.getDimension(bottom);
            int leftp = (int) leftd;
            int topp = (int) topd;
            int rightp = (int) rightd;
            int bottomp = (int) bottomd;
		    MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
		    p.setMargins(leftp, topp, rightp, bottomp);
		    // Changing the params in place does not trigger a new layout pass, so one is requested
		    // here.
		    v.requestLayout();
	    }
    }

	/**
	 * Registrar el BroadcastReceiver
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered once at creation, but for those flagged unregisterOnPause,
		// which onResume registers and onPause unregisters.
		if (this instanceof BroadcastApp) {
			broadcastOnCreate();
		}
	}

    /**
     * <p>
     * Finaliza una actividad iniciada mediante <code>startActivityForResult</code>
     * </p>
     * @param requestCode el código de operación
     */
	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	/**
	 * <p>
	 * Permite agregar elementos que deben persistir a través de la vida de la App
	 * </p>
	 */
	public void addStatefulEntity(StatefulEntity entity) {
		persistent.add(entity);
	}

    /**
     * <p>
     * Verifica la disponibilidad de Google Play Services en el dispositivo
     * </p>
     */
    private boolean checkPlayServices() {
    	// Requires the activity to implement GCMRegistrator, or the cast throws
    	// ClassCastException.
    	GCMRegistrator registrator = (GCMRegistrator) this;
    	int resultCode;
    	GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        resultCode = api.isGooglePlayServicesAvailable(getApplicationContext());
        // Any result other than SUCCESS returns false. The dialog appears only when the error is
        // resolvable and the registrator allows it; otherwise onUnsupported is called.
        if (resultCode != ConnectionResult.SUCCESS) {
            boolean isResolvable = api.isUserResolvableError(resultCode);
            if (isResolvable) {
            	if (registrator.showGCMErrorDialog()) {
                    api.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            	}
            } else {
                registrator.onUnsupported();
            }
            return false;
        }
        return true;
    }

	/******************************************
	 * LOCALIZACIÓN DE STRINGS
	 ******************************************/

	/**
	 * <p>
	 * Retorna el string según el id indicado como parámetro
	 * </p>
	 */
	public String getString(String id) {
		String pack = this.getPackageName();
		// getIdentifier returns 0 when no string resource has that name, and then the id itself is
		// returned, so "missing_key" comes back as "missing_key".
		int resId = getResources().getIdentifier(id, "string", pack);
		if (resId > 0) {
			id = getString(resId);
		}
		return id;
	}

	/*****************************************
	 * MENSAJES CONTEXTUALES
	 ****************************************/

	/**
	 * <p>
	 * Cambia el mensaje y la duración del mensaje en cada invocación a toast
	 * cancelando el toast anterior
	 * </p>
	 */
	public void toast(String message, int length) {
	    // Cancelling first means rapid calls replace the visible message instead of queueing
	    // behind it.
	    if (toasty != null) {
	        toasty.cancel();
	    }
    	toasty = Toast.makeText(getApplicationContext(), message, length);
    	toasty.show();
    }

	/**
	 * <p>
	 * Cambia el mensaje del toast en cada invocación, con una duración del mensaje por defecto
	 * </p>
	 */
	public void toast(String message) {
		toast(message, Toast.LENGTH_SHORT);
	}

	/*****************************************
	 * ARCHIVOS DE CONFIGURACIÓN
	 ****************************************/

	/**
	 * <p>
	 * Retorna el archivo <code>config</code> de escritura y lectura
	 * </p>
	 */
	private SharedPreferences getConfiguration() {
		return getSharedPreferences(CONFIG, MODE_PRIVATE);
	}

	/**
	 * <p>
	 * Lee datos del archivo <code>config</code>
	 * </p>
	 */
	public String readConfig(String key) {
		// A missing key gives null here, but readIntConfig and readLongConfig give 0, so for those
		// types absent and a stored 0 look the same.
		String ret = getConfiguration().getString(key, null);
		if (ret == null) {
	    	Logcat.debug("READ CONFIG " + key + " = NULL (hardcoded log)");
		} else {
	    	Logcat.debug("READ CONFIG " + key + " = " + ret);
		}
		return ret;
	}

	/**
	 * <p>
	 * Lee datos del archivo <code>config</code>
	 * </p>
	 */
	public int readIntConfig(String key) {
		int ret = getConfiguration().getInt(key, 0);
    	Logcat.debug("READ CONFIG " + key + " = " + ret);
		return ret;
	}

	/**
	 * <p>
	 * Lee datos del archivo <code>config</code>
	 * </p>
	 */
	public long readLongConfig(String key) {
		long ret = getConfiguration().getLong(key, 0);
    	Logcat.debug("READ CONFIG " + key + " = " + ret);
		return ret;
	}

	/**
	 * <p>
	 * Escribe datos al archivo <code>config</code>
	 * </p>
	 */
	public void writeConfig(String key, String value) {
		final SharedPreferences.Editor editor = getConfiguration().edit();
		// Putting a null string removes the key, so a later readConfig returns null.
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
		if (value == null) {
	    	Logcat.debug("WRITE CONFIG " + key + " = NULL (hardcoded log)");
		} else {
	    	Logcat.debug("WRITE CONFIG " + key + " = " + value);
		}
	}

	/**
	 * <p>
	 * Escribe datos al archivo <code>config</code>
	 * </p>
	 */
	public void writeConfig(String key, int value) {
		final SharedPreferences.Editor editor = getConfiguration().edit();
		editor.putInt(key, value);
		editor.commit();
    	Logcat.debug("WRITE CONFIG " + key + " = " + value);
	}

	/**
	 * <p>
	 * Escribe datos al archivo <code>config</code>
	 * </p>
	 */
	public void writeConfig(String key, long value) {
		final SharedPreferences.Editor editor = getConfiguration().edit();
		editor.putLong(key, value);
		editor.commit();
    	Logcat.debug("WRITE CONFIG " + key + " = " + value);
	}

	/*************************************
     * THREADS EN BACKGROUND
	 *			Y SU MANEJO DE ACUERDO
	 *				AL CICLO DE VIDA
	 *				DE LA ACTIVIDAD
     *************************************/

    /**
     * Agregar un hilo background
     */
    public void addBackground(String id, Background background) {
		// Recreates the map if it is null so that put always has a target.
		if (this.background == null) {
			this.background = new ConcurrentHashMap<String, Background>();
		}
        this.background.put(id, background);
    }

	/**
	 * Obtener un objeto Background según su identificador
	 */
    public Background getBackground(String id) {
        return background.get(id);
    }

	/**
	 * Elimina un objeto Background según su identificador
	 * de la lista de objetos Background
	 */
    public void removeBackground(String id) {
    	if (background.containsKey(id)) {
    		background.remove(id);
    	}
    }

    /**
     * Finaliza un hilo background según su identificador
     */
    public void finishBackground(String id) {
        // Stops the thread only if it exists and is unfinished. The entry stays in the map until
        // removeBackground is called.
        Background task = background.get(id);
        if (task != null && !task.isFinished()) {
            task.stop();
        }
    }

    /**
     * Finaliza los hilos background marcados para finalizar con la actividad
     */
    private void finishBackgrounds() {
        Background task;
        // Threads not marked isFinishOnDestroy keep running after the activity is destroyed, and
        // stopped entries are not removed.
        for (Map.Entry<String, Background> entry : background.entrySet()) {
			task = entry.getValue();
            if (task.isFinishOnDestroy()) {
            	task.stop();
            }
        }
    }

    /***************************************************************/
    /**********			BROADCASTRECEIVER			**********/
    /***************************************************************/

    private void broadcastOnCreate() {
		BroadcastApp broad = (BroadcastApp) this;
		ArrayList<BaseReceiver> receivers = broad.provideReceivers();
		if (receivers != null) {
	        for (BaseReceiver rec : receivers) {
	        	if (!rec.unregisterOnPause()) {
			        registerReceiver(rec);
	        	}
	        }
		}
    }

    /**
	 * Inicia el logging y la base de datos, registra la actividad actual,
	 * restaura las entidades persistentes y registra los receptores
	 * que se desregistran al pausar
     */
    @Override
    protected void onResume () {
    	super.onResume();
    	// Logging is configured first so that every later step in this method logs with the
    	// current flag and legend.
    	startLogging();
    	startSqlite();
        screenInfo();
        // Records the name on every resume, so getToResume returns the most recently resumed
        // activity.
        activityHistory();
        restoreEntities();
		if (this instanceof BroadcastApp) {
			broadcastOnResume();
		}
		// A registrator that finds Play Services hands its push token to the backend.
		if (this instanceof GCMRegistrator && checkPlayServices()) {
			registerToken();
		}
    }

    /**
     * Gets the push token and hands it, with the stored Device, to TokenRegister.
     */
    private void registerToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                device = Device.restore(AppActivity.this);
                if (device != null) {
                    device.setToken(token);
                    new TokenRegister(AppActivity.this, device).start();
                }
            }
        });
    }

    private void broadcastOnResume() {
		BroadcastApp broad = (BroadcastApp) this;
		ArrayList<BaseReceiver> receivers = broad.provideReceivers();
		if (receivers != null) {
	        for (BaseReceiver rec : receivers) {
	        	if (rec.unregisterOnPause()) {
			        registerReceiver(rec);
	        	}
	        }
		}
    }

    private void registerReceiver(BaseReceiver rec) {
		IntentFilter filter = new IntentFilter();
        // Each receiver listens for exactly one action.
        filter.addAction(rec.provideAction());
        registerReceiver(rec, filter);
    }

    /*************************************************
     *	INICIAR SQLITE (LEER Y ESCRIBIR DE LA BBDD)
     ************************************************/

    private void startSqlite() {
    	// The handler is created once per activity instance, and later resumes reuse it.
    	if (versionHandler == null) {
            int version = getDatabaseVersion();
            String name = getDatabaseName();
            ArrayList<Sqlite> modelo = getDatabaseModels();
            versionHandler = new VersionHandler(name, version, modelo);
    	}
    }

    /*************************************************
     * 	INICIAR LOGCAT (CONDICIÓN Y LEYENDA)
     ************************************************/

    private void startLogging() {
    	// These are static fields, so the most recently resumed activity sets them for the whole
    	// process.
    	Logcat.ENABLED = isLogcatEnabled();
    	Logcat.LEGEND = getLogcatLegend();
    }

    /************************************************
     * CUÁL ES LA ÚLTIMA ACTIVIDAD ABIERTA
     ***********************************************/

    private void activityHistory() {
        String id = getActivityName();
        // An activity returning null here leaves the previously recorded name in place.
        if (id != null) {
            writeConfig(ACTIVITY_TO_RESUME, id);
        }
    }

    public String getToResume() {
    	return readConfig(ACTIVITY_TO_RESUME);
    }

    /*****************************************
     * RESTAURAR INFORMACIÓN PERSISTENTE
     ****************************************/

    private void restoreEntities() {
    	SharedPreferences backup = getSharedPreferences(BACKUP, MODE_PRIVATE);
    	Map<String, String> store;
    	for (StatefulEntity entity : persistent) {
    		store = new HashMap<String, String>();
    		for (String key : entity.keys()) {
    			// Keys with no saved value are passed to the entity as null.
    			store.put(key, backup.getString(key, null));
    		}
    		entity.restore(store);
    	}
    }

    // All entities share one file and one commit. If two entities use the same key, the later
    // entity's value wins.
    protected void backupEntities() {
    	final SharedPreferences.Editor editor = getSharedPreferences(BACKUP, MODE_PRIVATE).edit();
    	for (StatefulEntity entity : persistent) {
    		Map<String, String> backup = entity.backup();
    		Iterator<String> it = backup.keySet().iterator();
    		String key;
    		while(it.hasNext()){
    			key = it.next();
    			editor.putString(key, backup.get(key));
    		}
    	}
		editor.commit();
    }

    /***************************
	 * MANEJO DE LA PAUSA
	 ***************************/

	/**
	 * <p>
	 * Respalda las entidades persistentes y desregistra los receptores
	 * que deben desregistrarse al pausar
	 * </p>
	 */
	@Override
	protected void onPause () {
		super.onPause();
		// Backing up on each pause ensures the next onResume restores the latest state.
		backupEntities();
		if (this instanceof BroadcastApp) {
			broadcastOnPause();
		}
	}

	private void broadcastOnDestroy() {
		BroadcastApp broad = (BroadcastApp) this;
		ArrayList<BaseReceiver> receivers = broad.provideReceivers();
		if (receivers != null) {
	        for (BaseReceiver rec : receivers) {
	        	// Those flagged unregisterOnPause went with the pause.
	        	if (!rec.unregisterOnPause()) {
			        unregisterReceiver(rec);
	        	}
	        }
		}
    }

	private void broadcastOnPause() {
		BroadcastApp broad = (BroadcastApp) this;
		ArrayList<BaseReceiver> receivers = broad.provideReceivers();
		if (receivers != null) {
	        for (BaseReceiver rec : receivers) {
	        	if (rec.unregisterOnPause()) {
			        unregisterReceiver(rec);
	        	}
	        }
		}
    }

	/***************************
	 * MANEJO DE LA DETENCIÓN
	 ***************************/

	@Override
	protected void onDestroy() {
		if (this instanceof BroadcastApp) {
			broadcastOnDestroy();
		}
		// A failure while stopping threads is logged, so super.onDestroy still runs.
		try {
			finishBackgrounds();
		} catch (Exception e) {
        	Logcat.exception("Excepción @ AppActivity::onDestroy()", e);
		}
		super.onDestroy();
	}

}
