/*
 * Runs the splash start-up as a chain of background steps, where the `status` field picks both the
 * work `task` does and the handler `postTask` runs on its result. Each handler calls `transition`,
 * which stores the next status and calls `start` again. The usual path is: check or register the
 * device, read the stored feed or download it, fetch stale brand logos, then fetch stale brand
 * models, ending in DONE or FAILED. The `data`, `formData` and download lists are shared between
 * steps. When the delayer finishes, it either persists the feed and forwards it to the next
 * activity, or reports failure.
 */
package com.bralevio.toyotoshi.background;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.gson.Gson;
import com.bralevio.toyotoshi.CarDataActivity;
import com.bralevio.toyotoshi.MenuActivity;
import com.bralevio.toyotoshi.PersonalDataActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.ScheduleActivity;
import com.bralevio.toyotoshi.SplashActivity;
import com.bralevio.toyotoshi.WorkshopsActivity;
import com.bralevio.toyotoshi.model.Device;
import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.files.Manager;
import com.bralevio.toyotoshi.webapi.BackendGlue;
import com.bralevio.toyotoshi.webapi.DeviceRegister;
import com.bralevio.toyotoshi.webapi.FormData;
import com.bralevio.toyotoshi.webapi.HTTPDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.core.Net;
import org.cyvabex.maizdroide.core.Time;

public class Fetcher extends Background{

	/**
	 * Set by `postDone`, `postFail` and `failAndFinish`, and cleared by `preTask` before each
	 * step; `isFinished` reports it.
	 */
	private boolean finished = false;
	private Status status;
	/**
	 * Feed map, taken from the stored `FormData` or from the backend; brands are extracted from
	 * it, and it is sent as JSON to the next activity.
	 */
	private Map data;
	/**
	 * Non-null only after a non-empty stored feed was read; `diskWrite` treats null as a feed that
	 * came from the network and still needs saving.
	 */
	private FormData formData = null;

	private ProgressAnimation animation;
	private Delayer delayer;

	private Timeout timeout;
	private final long timeoutSeconds;
	/**
	 * Filled by `postModelCheck` and `postFileCheck` and consumed by the download step that
	 * follows each of them.
	 */
	private ArrayList<CarBrand> modelsToDownload;
	private ArrayList<CarBrand> logosToDownload;

	private enum Status {
		DEVICE_CHECK,
		DEVICE_REGISTER,
		REGISTER_CHECK,
		DISK_READING,
		NET_CHECKING,
		NET_DOWNLOADING,
		FILE_CHECKING,
		FILE_DOWNLOADING,
		MODEL_CHECKING,
		MODEL_DOWNLOADING,
		DONE,
		FAILED
	}
	
	/**
	 * The activity must be a `SplashActivity`, because `setReconnectable` casts it; retry is
	 * turned off until `onFail` turns it back on.
	 */
	public Fetcher(AppActivity activity, long timeoutSeconds) {
		super(activity);
		setReconnectable(false);
		status = Status.DEVICE_CHECK;
		this.timeoutSeconds = timeoutSeconds;
	}
	
	public Map getData() {
		return data;
	}

	/**
	 * Runs for the first step and again on every transition; the null guards in the helpers create
	 * the delayer, timeout and animation only once.
	 */
	@Override
	public void start() {
		super.start();
		delayerStart();
		timeoutStart();
		progressBarStart();
	}

	private void progressBarStart() {
		if(animation == null) {
			AppActivity app = getActivity();

			ProgressBar pb = (ProgressBar) app.findViewById(R.id.progressbar);
			animation = new ProgressAnimation(app, pb);
			animation.start();
		}
	}
	
	private void delayerStart() {
		if(delayer == null) {
			final Fetcher fetcher = this;
			// Only a status of DONE leads to `onDone`; every other status, including FAILED from a
			// timeout or a step that was never completed, leads to `onFail`.
			delayer = new Delayer(getActivity(), this, Hardcode.FETCHER_DELAY_MS) {
				@Override
				public void onFinished() {
					switch(fetcher.status) {
						case DONE: fetcher.onDone(); break;
						default: fetcher.onFail(); break;
					}
				}

				@Override
				public String getTaskName() {
					return "Delayer::Fetcher()";
				}
			};
			delayer.start();
		}
	}
	
	/**
	 * The feed reaches the target activity as a JSON string under "FormData.FEED"; finishing the
	 * splash removes it from the back stack.
	 */
	private void onDone() {
		Logcat.debug("Fetcher::onDone()");

        Gson mGson = new Gson();

		Intent intent = getBounceIntent(); // Launcher!
		intent.putExtra("FormData.FEED", mGson.toJson(data));
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	/**
	 * A missing extras bundle throws inside the try and is caught, so both that case and an
	 * unrecognised value fall back to `MenuActivity`.
	 */
	private Intent getBounceIntent() {
		try {
			Bundle extras = getActivity().getIntent().getExtras();
			String bounceIntent = extras.getString("Activity.BounceBack");

			if("PersonalData".equals(bounceIntent)) {
				return new Intent(getActivity(), PersonalDataActivity.class);
			} else if("CarData".equals(bounceIntent)) {
				return new Intent(getActivity(), CarDataActivity.class);
			} else if("ScheduleData".equals(bounceIntent)) {
				return new Intent(getActivity(), ScheduleActivity.class);
			} else if("Workshops".equals(bounceIntent)) {
				return new Intent(getActivity(), WorkshopsActivity.class);
			}
		} catch(Exception e) {
			Logcat.exception("Exception @ Fetcher::getBounceIntent()", e);
		}

		return new Intent(getActivity(), MenuActivity.class);
	}

	/**
	 * Saves the feed only when it did not come from a non-empty stored copy. For example, a first
	 * run with an empty store downloads the feed and writes it here.
	 */
	private void diskWrite() {
		if(this.formData == null) {
			FormData formData = new FormData(data);
			formData.persist(getActivity());
			Logcat.debug("DISK WRITE: " + data.toString());
		}
	}
	
	private void onFail() {
		Logcat.debug("Fetcher::onFail()");
		getActivity().toast("Verifique su conexión de red", Toast.LENGTH_LONG);

		setReconnectable(true);
		animation.fail();
	}
	
	private void timeoutStart() {
		if(timeout == null) {
			final Fetcher fetcher = this;
			// On time-up the fetcher is stopped and marked FAILED without `transition`, so no
			// further step is started.
			timeout = new Timeout(getActivity(), this, timeoutSeconds) {
				@Override
				public void timeup() {
					fetcher.failAndFinish();
					Logcat.debug("TimedUp()");
				}
				@Override
				public void done() {
					Logcat.debug("Done()");
				}

				@Override
				public String getTaskName() {
					return "Timeout::Fetcher";
				}
			};
			timeout.start();
		}
	}
	
	private void failAndFinish() {
		stop();
		status = Status.FAILED;
		finished = true;
	}
	
	@Override
	public String getTaskName() {
		return this.getClass().getCanonicalName();
	}

	@Override
	public Object[] preTask() {
		finished = false;
		return null;
	}

	@Override
	public Object task(Object... params) {
		switch(status) {
			case DEVICE_CHECK: return deviceCheck();
			case DEVICE_REGISTER: return deviceRegister();

			case REGISTER_CHECK: return registerCheck();
			case DISK_READING: return diskRead();

			case NET_CHECKING: return netCheck();
			case NET_DOWNLOADING: return netDownload();

			case FILE_CHECKING: return fileCheck();
			case FILE_DOWNLOADING: return fileDownload();

			case MODEL_CHECKING: return modelCheck();
			case MODEL_DOWNLOADING: return modelDownload();

			case DONE: return done();
			case FAILED: return fail();
		}
		return null;
	}

	/**
	 * Same lookup as `deviceCheck`; its handler goes to DISK_READING when a device exists.
	 */
	private Object registerCheck() {
		return Device.restore(getActivity());
	}

	private Object deviceRegister() {
		DeviceRegister dr = new DeviceRegister(getActivity());
		return dr.read("android");
	}

	/**
	 * A null result means no device is stored yet; `postDeviceCheck` then moves to registration.
	 */
	private Object deviceCheck() {
		return Device.restore(getActivity());
	}

	/**
	 * Only active brands whose models stamp has expired are selected. An empty list is a valid
	 * result, while an exception returns null, which fails the chain.
	 */
	private Object modelCheck() {
		try {
			ArrayList<CarBrand> brands = CarBrand.extractBrands(this.data);
			ArrayList<CarBrand> models = new ArrayList<CarBrand>();

			for(CarBrand brand : brands) {
				if(brand.isStatus() && isModelsDownloadable(brand)) {
					models.add(brand);
				}
			}

			return models;
		} catch(Exception e) {
			Logcat.exception("Exception @ Fetcher::modelCheck()", e);
		}

		return null;
	}

	/**
	 * For example, a stamp from yesterday 10:00 becomes today 10:00 after adding a day; at today
	 * 09:00 that is still ahead of now, so nothing is downloaded.
	 */
	private boolean isModelsDownloadable(CarBrand brand) {
		String modelsTimestampKey = CarBrand.getModelsTimestampKey(brand);

		String modelsMarshal = getActivity().readConfig(modelsTimestampKey);

		Time creation = new Time();
		Time actual = new Time();
		long modelsTimestamp;

		try {
			creation.setFromMysql(modelsMarshal);
			// A day is added to the stamp written by modelDownload, so models are fetched again one
			// day later. If parsing the stamp throws, the catch falls through to true and the brand is
			// downloaded.
			modelsTimestamp = creation.getTimestamp() + DateUtils.DAY_IN_MILLIS;
			Logcat.debug("Actual TS: " + actual.getTimestamp());
			Logcat.debug("Models TS: " + creation.getTimestamp());
			Logcat.debug("Models + Timeout TS: " + modelsTimestamp);
			
			if(modelsTimestamp > actual.getTimestamp()) {
				Logcat.debug("Dont Download");
				return false;
			}
		} catch (Exception e) {
			Logcat.exception("Exception @ Fetcher::isModelsDownloadable()", e);
		}

		Logcat.debug("Do Download");
		return true;
	}

	/**
	 * Each brand gets its stamp before its models JSON is stored under the models key. A null
	 * reply for any brand aborts the loop and returns null, but brands handled earlier keep what
	 * was written for them.
	 */
	private Object modelDownload() {

		try {
			BackendGlue bk = new BackendGlue(getActivity().getApplicationContext());
			ArrayList<CarBrand> models = new ArrayList<CarBrand>();
			Gson gson = new Gson();

			String modelsKey;
			for(CarBrand brand : this.modelsToDownload) {
				Logcat.debug("Downloading Models for Brand: " + brand.getId() + " (" + brand.getName() + ")");
				modelsKey = CarBrand.getModelsKey(brand);
				ArrayList<Map> data = bk.readModels(brand.getId());

				if(data != null) {
					String modelsTimestampKey = CarBrand.getModelsTimestampKey(brand);
					getActivity().writeConfig(modelsTimestampKey, new Time().toMysql());
					models.add(brand);
				} else {
					throw new Exception("NULL RESULT!");
				}

				String modelsMarshal = gson.toJson(data);

				getActivity().writeConfig(modelsKey, modelsMarshal);
			}

			return models;
		} catch(Exception e) {
			Logcat.exception("Exception @ Fetcher::modelDownload()", e);
		}

		return null;
	}

	/**
	 * Only active brands are checked; the crafted logo path also serves, in absolute form, as the
	 * config key for that file's download stamp.
	 */
	private Object fileCheck() {
		try {
			ArrayList<CarBrand> brands = CarBrand.extractBrands(this.data);
			ArrayList<CarBrand> downloadableBrands = new ArrayList<CarBrand>();

			Manager im = new Manager(getActivity());
			String path;
			for(CarBrand brand : brands) {
				if(brand.isStatus()) {
					path = im.craftPath(brand.getClass().getSimpleName(), brand.getId());
					File file = new File(path);

					if(this.isFileDownloadable(file)) {
						downloadableBrands.add(brand);
					}
				}
			}

			return downloadableBrands;
		} catch (Exception e) {
			Logcat.exception("Exception @ Fetcher::fileCheck()", e);
		}

		return null;
	}

	/**
	 * A missing or unparsable stamp throws, and the catch falls through to true; otherwise the
	 * file is fetched again once `FILE_TIMEOUT` has passed since the stored stamp.
	 */
	private boolean isFileDownloadable(File file) {
		String absolute = file.getAbsolutePath();
		String timestampSaved = getActivity().readConfig(absolute);

		Time fileDate = new Time();
		Time current = new Time();
		long finalFileTimestamp;

		try {
			fileDate.setFromMysql(timestampSaved);
			finalFileTimestamp = fileDate.getTimestamp() + Hardcode.FILE_TIMEOUT;
			Logcat.debug("Actual TS: " + current.getTimestamp());
			Logcat.debug("File TS: " + fileDate.getTimestamp());
			Logcat.debug("File + Timeout TS: " + finalFileTimestamp);

			if(finalFileTimestamp > current.getTimestamp()) {
				Logcat.debug("Dont Download");
				return false;
			}
		} catch (Exception e) {
			Logcat.exception("Exception @ Fetcher::isFileDownloadable()", e);
		}

		Logcat.debug("Do Download");
		return true;
	}

	/**
	 * Returns null as soon as one logo fails, so a single bad download fails the whole chain. An
	 * empty `logosToDownload` returns an empty list and the chain continues.
	 */
	private Object fileDownload() {
		// Aca hay que bajar los archivos

		Manager im = new Manager(getActivity());
		ArrayList<CarBrand> downloadedLogos = new ArrayList<CarBrand>();

		for(CarBrand brand : this.logosToDownload) {
			String path = im.craftPath(brand.getClass().getSimpleName(), brand.getId());

			File file = new File(path);
			Logcat.debug("Downloading: " + brand.getLogoUrl() + " ~ File: " + path);

			Map response = HTTPDownloader.get(getActivity().getApplicationContext(), brand.getLogoUrl(), file);

			Logcat.debug((response == null)?
							"Download Result: NULL (hardcoded log)"
							:"Download Reuslt:" + response.toString()
			);
			switch(HTTPDownloader.getStatus()) {
				case OK:
					Logcat.debug("Download Succeed");
					// When the file is absent or the response is null, the OK case falls through
					// into default and is treated as a failure.
					if(file.exists() && response != null) {
						getActivity().writeConfig(file.getAbsolutePath(), new Time().toMysql());
						downloadedLogos.add(brand);
						break;
					}
				default:
					Logcat.debug("Download Failed");
					return null;
			}
		}

		return downloadedLogos;
	}

	private Object done() {
		return null;
	}

	private Object fail() {
		return null;
	}

	private Object diskRead() {
		return FormData.restore(this.getActivity());
	}

	/**
	 * Returns a boxed Boolean, which `postNetCheck` unboxes.
	 */
	private Object netCheck() {
		if(Net.isOnline(getActivity())) {
			return true;
		} else {
			return false;
		}
	}

	private Object netDownload() {
		return new BackendGlue(getActivity().getApplicationContext()).read();
	}
	
	@Override
	public void postTask(Object result) {
		switch(this.status) {
			case DEVICE_CHECK: postDeviceCheck(result); break;
			case DEVICE_REGISTER: postDeviceRegister(result); break;

			case REGISTER_CHECK: postRegisterCheck(result); break;
			case DISK_READING: postDiskRead(result); break;

			case NET_CHECKING: postNetCheck(result); break;
			case NET_DOWNLOADING: postNetDownload(result); break;

			case FILE_CHECKING: postFileCheck(result); break;
			case FILE_DOWNLOADING: postFileDownload(result); break;

			case MODEL_CHECKING: postModelCheck(result); break;
			case MODEL_DOWNLOADING: postModelDownload(result); break;

			case DONE: postDone(result); break;
			case FAILED: postFail(result); break;
		}
	}

	private void postRegisterCheck(Object result) {
		if(result == null) {

			this.transition(Status.FAILED);

		} else {

			this.transition(Status.DISK_READING);

		}
	}

	/**
	 * A reply carrying the ID key is stored as a new `Device`, and the chain goes back to
	 * DEVICE_CHECK, which now finds that device; any other reply fails.
	 */
	private void postDeviceRegister(Object result) {
		boolean call = false;

		if(result != null) {
			Map resp = (Map) result;

			if(resp.containsKey(DeviceRegister.ID)) {
				Long deviceId = Long.valueOf((String) resp.get(DeviceRegister.ID));

				Device device = new Device(deviceId);
				device.persist(getActivity());

				this.transition(Status.DEVICE_CHECK);

				call = true;
			}
		}

		if(!call) {
			this.transition(Status.FAILED);
		}
	}

	private void postDeviceCheck(Object result) {
		if(result == null) {
			this.transition(Status.DEVICE_REGISTER);
		} else {
			this.transition(Status.DISK_READING);
		}
	}

	private void postModelCheck(Object result) {
		if(result == null) {
			this.transition(Status.FAILED);
		} else {
			this.modelsToDownload = (ArrayList<CarBrand>) result;
			this.transition(Status.MODEL_DOWNLOADING);
		}
	}

	private void postModelDownload(Object result) {
		if(result == null) {
			this.transition(Status.FAILED);
		} else {
			this.transition(Status.DONE);
		}
	}

	private void postFileCheck(Object result) {
		if(result != null) {
			this.logosToDownload = (ArrayList<CarBrand>) result;
			this.transition(Status.FILE_DOWNLOADING);
		} else {
			this.transition(Status.FAILED);
		}
	}

	private void postFileDownload(Object result) {
		if(result != null) {
			this.transition(Status.MODEL_CHECKING);
		} else {
			this.transition(Status.FAILED);
		}
	}

	/**
	 * A null result throws inside the try and, like an empty map, leads to a network download
	 * instead.
	 */
	@SuppressWarnings("unchecked")
	private void postDiskRead(Object result) {
		try {
			this.formData = (FormData) result;
			this.data = this.formData.getData();

			if(!this.data.isEmpty()) {
				Logcat.debug("DISK READ: " + this.data.toString());
				this.transition(Status.FILE_CHECKING);
			} else {
				// Empty stored data is no cache, so diskWrite keeps what the network brings.
				this.formData = null;
                this.transition(Status.NET_CHECKING);
			}
		} catch(NullPointerException | ClassCastException e) {
			Logcat.exception("Excepion @ Fetcher::postDiskRead()", e);
			this.transition(Status.NET_CHECKING);
		}
	}
	
	private void postNetCheck(Object result) {
		boolean available = (Boolean) result;
		if(available) {
			transition(Status.NET_DOWNLOADING);
		} else {
			transition(Status.FAILED);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void postNetDownload(Object result) {
		boolean call = false;
		
		// Any result other than a `Map` counts as a failed download.
		if(result != null && (result instanceof Map)) {
			this.data = (Map) result;
			call = true;
		}
		
		if(call) {
			transition(Status.FILE_CHECKING);
		} else {
			transition(Status.FAILED);
		}
	}
	
	/**
	 * Saving happens before `finished` is set, so the feed is on disk by the time the fetcher
	 * reports completion.
	 */
	private void postDone(Object result) {
		diskWrite();
		animation.finish();
		finished = true;
	}
	
	private void postFail(Object result) {
		finished = true;
	}
	
	@Override
	public void progress(Integer... values) {
		// Nothing here
	}

	/**
	 * Controls whether the splash screen offers a retry; this holds only while the activity is a
	 * `SplashActivity`.
	 */
	private void setReconnectable(boolean reconnectable) {
		SplashActivity activity = (SplashActivity) getActivity();
		activity.setReconnectable(reconnectable);
	}
	
	/**
	 * Every step change goes through here, so each new status runs at once with its own `preTask`,
	 * `task` and `postTask`.
	 */
	private void transition(Status status) {
		this.status = status;
		start();
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}

}
