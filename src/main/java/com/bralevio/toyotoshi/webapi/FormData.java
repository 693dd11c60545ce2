/*
 * Holds a map of form data with the time it was made, and saves and loads it through the
 * activity's config store so a form can be refilled later. persist writes the timestamp in MySQL
 * format and the map as JSON under two fixed keys. restore reads both back and returns the data
 * only if validate finds it inside the expiration window.
 */
package com.bralevio.toyotoshi.webapi;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.gson.Gson;

import java.util.Map;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.core.Time;

public class FormData {
	
	private Map data;
	private Time timestamp;
	
	private static final String TIMESTAMP_KEY = "FormData::Timestamp";
	private static final String DATA_KEY = "FormData::Data";
	
	public FormData(Map data) {
		this.data = data;
		this.timestamp = new Time();
	}
	
	public FormData(Map data, Time timestamp) {
		this.data = data;
		this.timestamp = timestamp;
	}
	
	public Map getData() { return data; }
	
	public Time getTimestamp() { return timestamp; }
	
	public void persist(AppActivity activity) {
		Gson g = new Gson();
		activity.writeConfig(TIMESTAMP_KEY, timestamp.toMysql());
		activity.writeConfig(DATA_KEY, g.toJson(data));
	}
	
	/**
	 * Any exception while reading, parsing or validating is logged and ends in null, the same
	 * result as expired data.
	 */
	public static FormData restore(AppActivity activity) {
		try {
			Gson g = new Gson();
			String timestamp = activity.readConfig(TIMESTAMP_KEY);
			String data = activity.readConfig(DATA_KEY);
			Time t = new Time();
			t.setFromMysql(timestamp);
			Map m = g.fromJson(data, Map.class);
			FormData f = new FormData(m, t);
			// stored form data is valid for one day
			if (validate(f, Hardcode.FORMDATA_EXPIRATION_MS)) return f;
		} catch (Exception e) {
			Logcat.exception("Exception @ FormData::restore()", e);
		}
		return null;
	}
	
	public static boolean validate(FormData fd, long interval) {
		boolean valid;
		Time now = new Time();
		long fd_ts = fd.getTimestamp().getTimestamp();
		long now_ts = now.getTimestamp();
		long interval_ts = now_ts - interval;
		// Strict comparison: with now at 500 and an interval of 100 the cutoff is 400, so a stamp
		// of 450 is valid and one of exactly 400 has expired.
		valid = interval_ts < fd_ts;
		Logcat.debug("NOW TS: " + now_ts);
		Logcat.debug("EXP TS: " + interval);
		Logcat.debug("DIF TS: " + interval_ts);
		Logcat.debug("FD+ TS: " + fd_ts);
		if (valid) {
			Logcat.debug("VALID FORM DATA FOUND");
		} else {
			Logcat.debug("EXPIRED FORM DATA FOUND");
		}
		return valid;
	}

}
