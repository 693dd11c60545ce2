/*
 * Wraps the backend's JSON web service: read fetches a map, write posts form fields, and
 * readModels fetches a list of models for a brand. Each method builds its URL from the Hardcode
 * constants, logs the request, and hands it to HTTPJsonReader with the stored Context. It then
 * logs the result and returns it unchanged, null included. write also consults the reader's static
 * status code and raw body after the post, rather than anything in the returned value.
 */
package com.bralevio.toyotoshi.webapi;

import android.content.Context;

import com.bralevio.toyotoshi.config.Hardcode;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class BackendGlue {
    
    private Context ctx;
  
    public BackendGlue(Context ctx) {
    	this.ctx = ctx;
	}
	
    public Map read() {
    	String url = getReadUrl();
    	Logcat.debug("WEB QUERY: " + url);
        Map result = HTTPJsonReader.queryMap(ctx, url);
        if (result == null) {
            Logcat.debug("WEB RESULT: NULL (hardcoded)");
        } else {
            Logcat.debug("WEB RESULT: " + result.toString());
        }
        return result;
    }

    /**
     * The entries are sent as POST form fields in list order; params must not be null, since it is
     * logged before the request.
     */
    public Map write(List<AbstractMap.SimpleEntry> params) {
    	String url = getWriteUrl();
        Logcat.debug("POST URL: " + url);
        Logcat.debug("POST DATA: " + params.toString());
        Map result = HTTPJsonReader.postMap(ctx, url, params);
        // 406: the server rejects the form and sends its reasons in the body
        if (HTTPJsonReader.statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
        	// On a 406 the reader's own map is dropped and the raw body, parsed with Gson, is
        	// returned instead.
        	Gson gson = new Gson();
        	result = gson.fromJson(HTTPJsonReader.getRawBody(), Map.class);
        }
        if (result == null) {
            Logcat.debug("POST RESULT: NULL (hardcoded)");
        } else {
            Logcat.debug("POST RESULT: " + result.toString());
        }
        return result;
    }
    
    private String getReadUrl() {
    	return Hardcode.BACKEND_URL + Hardcode.WEB_SERVICE_PATH;
    }
    
    private String getWriteUrl() {
    	return Hardcode.BACKEND_URL + Hardcode.WEB_SERVICE_PATH;
    }
    
    /**
     * The brand id becomes a query parameter, so 12 gives ".../ws/cardata.ws?id=12". Returns null
     * when the reader does.
     */
    public ArrayList<Map> readModels(int brandId) {
    	String url = getReadModelsUrl(brandId);
    	Logcat.debug("WEB QUERY: " + url);
        ArrayList result = HTTPJsonReader.queryArrayList(ctx, url);
        if (result == null) {
            Logcat.debug("WEB RESULT: NULL (hardcoded)");
        } else {
            Logcat.debug("WEB RESULT: " + result.toString());
        }
        return result;
    }
    
    private String getReadModelsUrl(int brandId) {
    	return Hardcode.BACKEND_URL + Hardcode.MODELS_WEB_SERVICE_PATH + "?id=" + brandId;
    }
    
}
