/*
 * Uploads the appointment form, which is read from stored config values, to the backend and acts
 * on the reply. The `status` field drives the steps: a network check (which shows a blocking
 * dialog), the upload, and analysis of the reply map into DONE, VALIDATION_ERROR or FAILED.
 * `postTask` handlers call `transition`, which sets the next status and starts the next step. When
 * the delayer finishes, the final status chooses between going to the menu, showing validation
 * errors, or a failure toast. The activity must be a `FormActivity`, because field keys are
 * resolved through it.
 */
package com.bralevio.toyotoshi.background;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.bralevio.toyotoshi.FormActivity;
import com.bralevio.toyotoshi.MenuActivity;
import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.model.Device;
import com.bralevio.toyotoshi.view.renders.ValidationErrorsRenderer;
import com.bralevio.toyotoshi.webapi.BackendGlue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.core.Net;
import org.cyvabex.maizdroide.core.Time;

public class Poster extends Background{
	
	private static final String APP = "app";
	private static final String DEVICE_ID = "device_id";
	private static final String ID = "id";
	private static final String ERROR = "error";

	public static final String POSTER_DONE = "POSTER_DONE";
	
	private boolean finished = false;
	private Status status;

    /**
     * Reply map from the upload; it is checked for the error and id keys and handed to the
     * validation renderer.
     */
    private Map data;

	private ProgressDialog dialog;
	private Delayer delayer;

	private Timeout timeout;
	
	private enum Status {
		NET_CHECKING,
		NET_UPLOADING,
		RESULT_ANALYZING,
		DONE,
		VALIDATION_ERROR,
		FAILED
	};
	
	/**
	 * Builds 20 entries in a fixed order: the app entry, 7 personal fields, 6 car fields, 5
	 * schedule fields, and the device id read from the stored `Device`.
	 */
	private List<SimpleEntry> getPostData() {
		ArrayList<SimpleEntry> data = new ArrayList<SimpleEntry>();
		
		// App ID
		data.add(new SimpleEntry(APP, "1"));
		
		// Personal Info section
		data.add(getPostEntry("name"));
		data.add(getPostEntry("last_name"));
		data.add(getPostEntry("document"));
		data.add(getPostEntry("telephone"));
		data.add(getPostEntry("email"));
		data.add(getPostEntry("doctype"));
		data.add(getPostEntry("notiftype"));
		
		// Car Data Section
		data.add(getPostEntry("model_id"));
		data.add(getPostEntry("brand_id"));
		data.add(getPostEntry("year"));
		data.add(getPostEntry("km"));
		data.add(getPostEntry("cardoctype"));
		data.add(getPostEntry("cardocument"));

		// Schedule Section
		data.add(getPostEntry("type"));
		data.add(getPostEntry("service_id"));
		data.add(getPostEntry("branch_id"));
		data.add(getPostEntry("order_schedule"));
		data.add(getPostEntry("comment"));
		
		// Register Device ID
		Device device = Device.restore(getActivity());
		data.add(new SimpleEntry(DEVICE_ID, device.getId()));
		
		return data;
	}
	
	/**
	 * The config key is resolved before the special case is checked, but "order_schedule" ignores
	 * that key and is reformatted by `getOrderScheduleEntry`.
	 */
	private SimpleEntry getPostEntry(String fieldName) {
		String key = ((FormActivity)getActivity()).getConfigKeyForField(fieldName);

		if("order_schedule".equals(fieldName)) {
			return getOrderScheduleEntry();
		}

		return new SimpleEntry(fieldName, getActivity().readConfig(key));
	}

	/**
	 * A missing or unparsable stored schedule is caught, and the entry is sent as an empty string.
	 */
	public SimpleEntry getOrderScheduleEntry() {
		String scheduleKey = ((FormActivity) getActivity()).getConfigKeyForField("order_schedule");
		String sched = "";

		try {
			String schedSaved = getActivity().readConfig(scheduleKey);
			Time time = new Time();
			time.setFromMysql(schedSaved);
			sched = time.getAsFormal();
		} catch (Exception e) {
			Logcat.exception("Exception @ Poster::getOrderScheduleEntry()", e);
		}

		return new SimpleEntry("order_schedule", sched);
	}
	
	public Poster(AppActivity activity) {
		super(activity);
		status = Status.NET_CHECKING;
	}
	
	public Map getData() {
		return data;
	}
	
	/**
	 * Hides any dialog still showing first, so running the NET_CHECKING step again does not stack
	 * dialogs.
	 */
	private void showDialog() {
		hideDialog();
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getActivity().getString("connecting_to_server"));
		dialog.setMessage(getActivity().getString("wait_a_moment"));
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}
	
	private void hideDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void start() {
		super.start();
		delayerStart();
		timeoutStart();
	}
	
	/**
	 * When the delayer finishes, DONE and VALIDATION_ERROR get their own handlers; every other
	 * status, including a timeout, ends up in `onFail`.
	 */
	private void delayerStart() {
		if(delayer == null) {
			final Poster poster = this;
			delayer = new Delayer(getActivity(), this, Hardcode.POSTER_DELAY_MS) {
				@Override
				public void onFinished() {
					switch(poster.status) {
						case DONE: poster.onDone(); break;
						case VALIDATION_ERROR:
							poster.onValidationError();
							break;
						default: poster.onFail(); break;
					}
				}

				@Override
				public String getTaskName() {
					return "Delayer::Poster()";
				}
			};
			delayer.start();
		}
	}
	
	/**
	 * The stored schedule is cleared only after a successful upload, and the menu is opened with
	 * the `POSTER_DONE` extra set to 1.
	 */
	private void onDone() {
		Logcat.debug("Poster::onDone()");

		hideDialog();

		FormActivity form = (FormActivity) getActivity();
		String scheduleKey = form.getConfigKeyForField("order_schedule");
		form.writeConfig(scheduleKey, "");

		Intent intent = new Intent(getActivity(), MenuActivity.class);
		intent.putExtra(Poster.POSTER_DONE, 1);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	private void onFail() {
		Logcat.debug("Poster::onFail()");

		hideDialog();
		getActivity().toast("Verifica tu conexión");
		
	}

	/**
	 * The server reply in `data` is rendered onto the form by `ValidationErrorsRenderer` before
	 * the toast is shown.
	 */
	private void onValidationError() {
		Logcat.debug("Poster::onValidationError()");
		hideDialog();

		ValidationErrorsRenderer render = new ValidationErrorsRenderer(this.getActivity(), this.data);
		render.doRender();

		getActivity().toast("Hay errores en los datos introducidos", Toast.LENGTH_LONG);
	}
	
	private void timeoutStart() {
		if(timeout == null) {
			final Poster poster = this;
			// On time-up the poster is stopped and marked FAILED without a transition, so no
			// further step runs.
			timeout = new Timeout(getActivity(), this, Hardcode.POSTER_TIMEOUT) {
				@Override
				public void timeup() {
					poster.failAndFinish();
					Logcat.debug("TimedUp()");
				}
				@Override
				public void done() {
					Logcat.debug("Done()");
				}

				@Override
				public String getTaskName() {
					return "Timeout::Poster";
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

	/**
	 * The dialog is shown only when the chain starts at NET_CHECKING; the other statuses have no
	 * case here.
	 */
	@Override
	public Object[] preTask() {
		finished = false;
		
		switch(status) {
			case NET_CHECKING: showDialog(); break;
		}
		
		return null;
	}

	@Override
	public Object task(Object... params) {
		switch(status) {
			case NET_CHECKING: return netCheck();
			case NET_UPLOADING: return netUpload();
			case VALIDATION_ERROR: return null;
			case RESULT_ANALYZING: return null;
			case DONE: return done();
			case FAILED: return fail();
		}
		return null;
	}
	
	private Object netUpload() {
		return new BackendGlue(getActivity().getApplicationContext()).write(getPostData());
	}

	private Object done() {
		return null;
	}

	private Object fail() {
		return null;
	}
	
	private Object netCheck() {
		if(Net.isOnline(getActivity())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each handler reads the result of the step that just ran; DONE, FAILED and VALIDATION_ERROR
	 * only set `finished` and end the chain.
	 */
	@Override
	public void postTask(Object result) {
		switch(status) {
			case NET_CHECKING: postNetCheck(result); break;
			case NET_UPLOADING: postNetUploading(result); break;
			case VALIDATION_ERROR: postValidationError(result); break;
			case RESULT_ANALYZING: postResultAnalysis(result); break;
			case DONE: postDone(result);
			case FAILED: postFail(result); break;
		}
	}

	private void postValidationError(Object result) {
		finished = true;
	}

	/**
	 * The error key is checked before the id key, so a reply that contains both is treated as a
	 * validation error.
	 */
	private void postResultAnalysis(Object result) {
		if(data == null) {
			this.transition(Status.FAILED);
		} else if(data.containsKey(ERROR)) {
			this.transition(Status.VALIDATION_ERROR);
		} else if(data.containsKey(ID)) {
			this.transition(Status.DONE);
		}
	}

	@SuppressWarnings("rawtypes")
	private void postNetUploading(Object result) {
		boolean call = false;

		if(result != null && (result instanceof Map)) {
            this.data = (Map) result;
			call = true;
		}

		if(call) {
			transition(Status.RESULT_ANALYZING);
		} else {
			transition(Status.FAILED);
		}
	}
	
	private void postNetCheck(Object result) {
		boolean available = (Boolean) result;
		if(available) {
			transition(Status.NET_UPLOADING);
		} else {
			transition(Status.FAILED);
		}
	}
	
	private void postDone(Object result) {
		finished = true;
	}
	
	private void postFail(Object result) {
		finished = true;
	}
	
	@Override
	public void progress(Integer... values) {
		// Nothing here
	}
	
	private void transition(Status status) {
		this.status = status;
		start();
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}

}
