/*
 * Parses car model records from a list of maps into CarModel objects and turns them into
 * SpinnerItem lists. extractModels runs fromBlob over each map and returns null when any one of
 * them fails. extractModelItems and findById both build on that parse. Spinner items carry the
 * model name as the label and its id as a string value.
 */
package com.bralevio.toyotoshi.model.beans;

import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class CarModel {
    public static final String ID_KEY         = "id";
    public static final String NAME_KEY       = "name";
    public static final String STATUS_KEY     = "status";
    public static final String BRAND_ID_KEY   = "brand_id";

    private int             id;
    private String          name;
    private int             brandId;
    private boolean         status;

    /**
     * Placeholder list whose single item has an empty value, shown before a brand is chosen.
     */
    public static ArrayList<SpinnerItem> getDefaultList (){
        ArrayList<SpinnerItem> items = new ArrayList<>();
        items.add( new SpinnerItem("-- Seleccione Marca --",""));
        return items;
    }

    public CarModel(){}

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

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * id and brand_id arrive as strings and are parsed, so a missing or non-numeric value throws;
     * status must be a Boolean object.
     */
    public static CarModel fromBlob(Map blob){
        int id = Integer.valueOf((String)blob.get(CarModel.ID_KEY));
        String name = (String)blob.get(CarModel.NAME_KEY);
        int brandId = Integer.valueOf((String)blob.get(CarModel.BRAND_ID_KEY));
        boolean status = (boolean)blob.get(CarModel.STATUS_KEY);

        CarModel model = new CarModel();
        model.setId(id);
        model.setName(name);
        model.setBrandId(brandId);
        model.setStatus(status);

        return model;
    }
    /**
     * One malformed map makes the whole call log the exception and return null rather than a
     * partial list.
     */
    public static ArrayList<CarModel> extractModels(ArrayList<Map> blobList){
        try {
            ArrayList<CarModel> models = new ArrayList<>();

            Logcat.debug("Models: " + blobList.toString());

            for (Map map : blobList)
                models.add(CarModel.fromBlob(map));
             return models;
        }
        catch (Exception e){
            Logcat.exception("Exception CarModel::extractModels()",e);
            return null;
        }
    }
    /**
     * Keeps only models whose status is true, in input order. A null from extractModels makes the
     * loop throw NullPointerException out of this method, since no catch surrounds it here.
     */
    public static ArrayList<SpinnerItem> extractModelItems(ArrayList<Map> blobList){
        ArrayList<CarModel> models = extractModels(blobList);
        ArrayList<SpinnerItem> items = new ArrayList<>();

        for (CarModel model: models) {
            if (model.isStatus())
                items.add( new SpinnerItem(model.getName(),String.valueOf(model.getId()) ) );
        }
        return items;

    }
    /**
     * Parses the full list again on every call and returns the first model whose id matches, or
     * null when parsing fails or nothing matches.
     */
    public static CarModel findById(ArrayList<Map>blobList, int id) {

        ArrayList<CarModel> models = extractModels(blobList);
        if (models == null)
            return null;

        for (CarModel model : models) {
          if (model.getId() == id){
              return model;
          }
        }

        return null;
    }
}
