/*
 * Sends a device's push token to the backend. The constructor copies the id and token from a
 * Device, and read posts them as the fields id and token to the device token URL. It returns the
 * parsed JSON map, or null when the reader gives null.
 */
package com.bralevio.toyotoshi.webapi;

import android.content.Context;

import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.model.Device;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class TokenPush {
	
	private static final String ID_KEY = "id";
    private static final String TOKEN_KEY = "token";
    
    private Context ctx;
    /**
     * Copied once at construction, so changes made to the Device afterwards are not sent.
     */
    private final long id;
    private final String token;
	
	public TokenPush(Context ctx, Device device) {
		this.ctx = ctx;
		this.id = device.getId();
		this.token = device.getToken();
	}
	
	public Map read() {
    	String url = getUrl();
    	Logcat.debug("WEB QUERY: " + url);
    	ArrayList<AbstractMap.SimpleEntry> params = new ArrayList<>();
    	// The numeric id goes out as its decimal string, so 42 is sent as "42".
    	params.add(new AbstractMap.SimpleEntry<>(ID_KEY, String.valueOf(id)));
    	params.add(new AbstractMap.SimpleEntry<>(TOKEN_KEY, token));
        Map result = HTTPJsonReader.postMap(ctx, url, params);
        if (result == null) {
            Logcat.debug("WEB RESULT: NULL (hardcoded)");
        } else {
            Logcat.debug("WEB RESULT: " + result.toString());
        }
        return result;
    }
    
    private String getUrl() {
    	return Hardcode.BACKEND_URL + Hardcode.DEVICE_TOKEN_URL;
    }

}
