/*
 * Parses car brand records from a map-shaped response into CarBrand objects and builds per-brand
 * key strings. extractBrands reads the list under the brands key, unwraps each entry's nested
 * CarBrand map and passes it to fromBlob. findById runs that whole parse and scans the result for
 * a matching id. Any parsing failure makes extractBrands log and return null, which findById
 * passes on as null.
 */
package com.bralevio.toyotoshi.model.beans;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;

public class CarBrand {
    public   static final String ID_KEY         = "id";
    public   static final String NAME_KEY       = "name";
    public   static final String LOGO_KEY       = "logo";
    public   static final String STATUS_KEY     = "status";
    private  static final String BRANDS_KEY     = "brands";
    private  static final String CAR_BRAND_KEY  = "CarBrand";

    private  int id;
    private  String name;
    private  String logoUrl;
    private  boolean status;

    public CarBrand(){}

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

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * id arrives as a string and is parsed; status must be a Boolean object, so a missing one
     * throws on unboxing.
     */
    public static CarBrand fromBlob(Map blob){
        int id = Integer.valueOf((String)blob.get(CarBrand.ID_KEY));
        String name = (String)blob.get(CarBrand.NAME_KEY);
        String logo = (String)blob.get(CarBrand.LOGO_KEY);
        boolean status = (boolean)blob.get(CarBrand.STATUS_KEY);

        CarBrand brand = new CarBrand();
        brand.setId(id);
        brand.setName(name);
        brand.setLogoUrl(logo);
        brand.setStatus(status);

        return brand;
    }

    public static ArrayList<CarBrand> extractBrands (Map blob){
        try {

             // Each list entry holds the brand fields one level deeper, under CAR_BRAND_KEY.
             ArrayList<Map>  brandArrayList = (ArrayList<Map>) blob.get(BRANDS_KEY);
             ArrayList<CarBrand> brands= new ArrayList<>();

             Logcat.debug("Brands: " + brandArrayList.toString());

            for (Map map : brandArrayList)
                brands.add(CarBrand.fromBlob((Map)map.get(CAR_BRAND_KEY)));

            return brands;
        }
        catch (Exception e){
            Logcat.exception("Exception CarBrand::extractBrands()",e);
            return null;
        }
    }

    /**
     * Key built from the brand id, for example ModelsForBrand--7 for id 7; the timestamp key adds
     * a Timestamp segment, so the two never collide.
     */
    public static String getModelsKey(CarBrand brand){
        return "ModelsForBrand--"+brand.getId();
    }
    public static String getModelsTimestampKey(CarBrand brand){
        return "ModelsForBrand--Timestamp--"+brand.getId();
    }
    public static CarBrand findById(Map blob,int id) {

        ArrayList<CarBrand> brands = CarBrand.extractBrands(blob);
        if (brands == null)
            return null;
        for (CarBrand brand : brands) {
            if (brand.getId() == id){
                return brand;
            }
        }

        return null;
    }
}
