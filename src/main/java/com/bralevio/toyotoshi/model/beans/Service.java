/*
 * Turns a decoded map of service records into Service beans, spinner items, or a single match by
 * id. extractServices does the parsing: it reads a list stored under "services", and each entry in
 * that list wraps one record under "Service". Both extractServiceItems and findById build on that
 * result. Any failure while parsing makes extractServices return null rather than a partial list.
 */
package com.bralevio.toyotoshi.model.beans;

import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class Service {

    private int id;
    private String name;
    private boolean status;

    /**
     * These are the map keys read by extractServices and fromBlob; the value under ID_KEY must be
     * a numeric String, not an Integer.
     */
    private static final String SERVICES_KEY = "services";
    private static final String SERVICE_KEY = "Service";
    public static final String STATUS_KEY = "status";
    public static final String NAME_KEY = "name";
    public static final String ID_KEY = "id";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * The id must be a String that Integer.valueOf can parse, and status must be a Boolean; a
     * non-numeric id throws NumberFormatException and a missing status throws NullPointerException
     * when unboxed.
     */
    public static Service fromBlob(Map blob) {
        int id = Integer.valueOf((String) blob.get(ID_KEY));
        String name = (String) blob.get(NAME_KEY);
        boolean status = (Boolean) blob.get(STATUS_KEY);

        Service service = new Service();

        service.setId(id);
        service.setName(name);
        service.setStatus(status);

        return service;
    }

    public static ArrayList<Service> extractServices(Map whole) {

        try {
            ArrayList<Map<String, Object>> services = (ArrayList<Map<String, Object>>) whole.get(SERVICES_KEY);

            ArrayList<Service> result = new ArrayList<Service>();

            Logcat.debug("Services: " + services.toString());

            for (Map<String, Object> service : services) {
                // Each list entry is a wrapper map, and the record itself sits under "Service".
                result.add(fromBlob((Map<String, Object>) service.get(SERVICE_KEY)));
            }

            return result;


        } catch(Exception e) {

            // A missing list, a wrong type or one bad record all end here, so callers get null
            // instead of the records parsed so far.
            Logcat.exception("Exception Service::extractServices()", e);

        }

        return null;
    }

    public static ArrayList<SpinnerItem> extractServiceItems(Map blob) {
        try {
            ArrayList<Service> services = extractServices(blob);

            ArrayList<SpinnerItem> result = new ArrayList<SpinnerItem>();

            // The placeholder takes index 0 with an empty value, so real services start at index
            // 1; a service with id 3 becomes an item whose value is "3".
            result.add(new SpinnerItem("-- Seleccione Kilometraje --", ""));

            for (Service service: services) {
                result.add(new SpinnerItem(service.getName(), String.valueOf(service.getId())));
            }

            return result;


        } catch (Exception e) {
            // This is also reached when extractServices returned null, because iterating over null
            // throws.
            Logcat.exception("Exception Service::extractServiceItems()", e);

        }
        return null;
    }

    public static Service findById(Map whole, int id) {

        ArrayList<Service> services = extractServices(whole);
        if (services == null)
            return null;

        // The search is linear; with duplicate ids the first one in list order wins, and null
        // means either no match or a parse failure.
        for (Service service: services) {
            if (service.getId() == id)
                return service;
        }

        return null;
    }
}
