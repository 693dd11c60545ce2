/*
 * Registers the device with the backend by posting its OS name to the device register URL. It
 * returns the parsed JSON map, or null when the reader gives null. OS is the value callers pass
 * for Android.
 */
package com.bralevio.toyotoshi.webapi;

import android.content.Context;

import com.bralevio.toyotoshi.config.Hardcode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class DeviceRegister {
	
	public static final String OS = "android";
    public static final String ID = "id";
    
    private static final String OS_KEY = "os";
    
    private Context ctx;
  
    public DeviceRegister(Context ctx) {
    	this.ctx = ctx;
	}
	
    public Map read(String os) {
    	String url = getUrl();
    	Logcat.debug("WEB QUERY: " + url);
    	// A fresh list per call, so repeated reads never resend earlier fields.
    	ArrayList<AbstractMap.SimpleEntry> params = new ArrayList<>();
    	// The OS name is the only field sent, under OS_KEY.
    	params.add(new AbstractMap.SimpleEntry(OS_KEY, os));
        Map result = HTTPJsonReader.postMap(ctx, url, params);
        if (result == null) {
            Logcat.debug("WEB RESULT: NULL (hardcoded)");
        } else {
            Logcat.debug("WEB RESULT: " + result.toString());
        }
        return result;
    }
    
    private String getUrl() {
    	return Hardcode.BACKEND_URL + Hardcode.DEVICE_REGISTER_URL;
    }

}
