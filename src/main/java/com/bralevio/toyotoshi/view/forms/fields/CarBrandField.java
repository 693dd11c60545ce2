package com.bralevio.toyotoshi.view.forms.fields;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.beans.CarModel;
import com.bralevio.toyotoshi.model.files.Manager;
import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.items.SpinnerItem;
import com.bralevio.toyotoshi.view.renders.CarBrandRender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

/**
 * Form field drawn as a grid of brand images, four per row, whose value is the selected brand's
 * id. Selecting a brand refills the model SelectField with that brand's models.
 */
public class CarBrandField extends Field {

    /* ============================================================================================
     *  MEMBERS
     * ============================================================================================
     */
    private LinearLayout container;
    private ArrayList<CarBrand> brands;
    private SelectField modelField;
    /**
     * Index into brands of the active image; -1 means nothing is selected.
     */
    private int selection = -1;


    /* ============================================================================================
     *  CONSTRUCTORS
     * ============================================================================================
     */
    public CarBrandField(LinearLayout container, SelectField modelField, ArrayList<CarBrand> brands,
                         String name, String value) {
        super(name, value);

        this.container = container;
        this.brands = brands;
        this.modelField = modelField;
        setup();
    }


    /* ============================================================================================
     *  HELPERS
     * ============================================================================================
     */
    private void setup() {
        // Setup each listener, see code below for details
        for (int y = 0; y < container.getChildCount(); ++y) {
            LinearLayout row = (LinearLayout)container.getChildAt(y);
            for (int x = 0; x < row.getChildCount(); ++x) {
                ImageView image = (ImageView)row.getChildAt(x);

                // Listener index will be used to know which car has been touched
                final int idx = y * 4 + x;
                if (idx >= brands.size()) continue; // An empty cell of the last row is no brand
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This method will turn off the last selected car and activate this one
                        toggle(idx);
                    }
                });
            }
        }
    }

    private void toggle(int c) {
        // Tapping the active brand again deselects it, so no brand stays selected.
        if(selection == c) {
            // User has clicked the previously selected car, turn item off
            turnOff(c);
            selection = -1;
        } else {
            // New car selection, turn old one off and new one on
            turnOff(selection);
            turnOn(c);
            selection = c;

        }


        Logcat.debug("CarBrand Toggle: "+c+"("+getValue()+")");
    }

    /**
     * Maps a grid index to its ImageView. Returns null for a negative index or one past the last
     * image, which makes turnOn and turnOff no-ops.
     */
    private ImageView resolve(int c) {
        /*
         * CarBrand indexes are sequential starting from top left of the screen and ending on
         * bottom right of it. Therefore, we'll do integer division to obtain the row index.
         */
        if(c >= 0) {
            int row = c / 4;

            // Starts at the row the index must fall in, since earlier rows hold lower indexes.
            // Example: c = 9 starts at row 2 and matches at x = 1.
            for (int y = row; y < container.getChildCount(); ++y) {
                LinearLayout parent = (LinearLayout) container.getChildAt(y);

                for (int x = 0; x < parent.getChildCount(); ++x) {
                    ImageView image = (ImageView) parent.getChildAt(x);
                    int i = y * 4 + x;

                    if (i == c) {
                        return image;
                    }
                }
            }
        }

        return null;
    }

    private void turnOff(int c) {
        ImageView image = resolve(c);
        if(image != null) {
            // Paint car brand inactive
            CarBrand brand = brands.get(c);
            // setValue with "" matches no brand id, so selection is left for toggle to set.
            setValue(""); // Delete car selection
            AppActivity app = (AppActivity)image.getContext();
            // The picture file is located by the brand's class simple name plus its id.
            String path = new Manager(app).craftPath(brand.getClass().getSimpleName(), brand.getId());
            File picture = new File(path);

            try {
                // Get picture as a Bitmap and render it inactive
                Bitmap bitmap = BitmapFactory.decodeFile(picture.getCanonicalPath());
                bitmap = CarBrandRender.getInactive(bitmap);
                // Show updates
                image.setImageDrawable(new BitmapDrawable(app.getResources(), bitmap));

                // Clear models field
                Spinner spinner = (Spinner) modelField.getView();
                // Put the default model list back and empty the model value, so no model of the
                // previous brand stays selectable.
                ArrayList<SpinnerItem> models = CarModel.getDefaultList();
                SpinnerAdapter adapter = new SpinnerAdapter(app, models);
                spinner.setAdapter(adapter);
                modelField.setValue("");
            } catch (IOException e) {
                // The value is already cleared at this point; only the image and the models stay
                // unchanged.
                Logcat.exception("IOException @ CarBrandField::turnOff()", e);
            }
        }
    }

    private void turnOn(int c) {
        ImageView image = resolve(c);
        if(image != null) {
            // Paint car brand active
            CarBrand brand = brands.get(c);
            setValue(String.valueOf(brand.getId())); // Set car selection
            AppActivity app = (AppActivity)image.getContext();
            String path = new Manager(app).craftPath(brand.getClass().getSimpleName(), brand.getId());
            File picture = new File(path);

            try {
                // Get picture as a Bitmap and render it active
                Bitmap bitmap = BitmapFactory.decodeFile(picture.getCanonicalPath());
                bitmap = CarBrandRender.getActive(bitmap);

                // Show updates
                image.setImageDrawable(new BitmapDrawable(app.getResources(), bitmap));

                // Refill models field
                fillModels(brand);
            } catch (IOException e) {
                Logcat.exception("IOException @ CarBrandField::turnOn()", e);
            }
        }
    }

    /**
     * Reads the brand's models as JSON from config, stored under the brand's own key. Any parse or
     * conversion failure is only logged, and the spinner keeps its current adapter.
     */
    private void fillModels(CarBrand brand) {
        Spinner models = (Spinner) modelField.getView();
        AppActivity app = (AppActivity)models.getContext();
        String json = app.readConfig(CarBrand.getModelsKey(brand));
        Gson gson = new Gson();

        try {
            ArrayList rawModels = gson.fromJson(json, ArrayList.class);
            ArrayList<SpinnerItem> items = CarModel.extractModelItems(rawModels);

            // Refresh model field
            SpinnerAdapter adapter = new SpinnerAdapter(app, items);
            models.setAdapter(adapter);
        } catch (Exception e) {
            Logcat.exception("Exception @ CarBrandField::fillModels()", e);
        }

    }


    /* ============================================================================================
     *  GETTERS AND SETTERS
     * ============================================================================================
     */
    @Override
    public void setValue(String s) {
        // s is dereferenced below, so it must not be null.
        super.setValue(s);

        // Lookup brand and set selection to match that brand
        int index = 0;
        // Only a value equal to a brand id moves selection. Any other value leaves the previous
        // selection in place.
        for(CarBrand brand: brands) {
            if(s.equals(String.valueOf(brand.getId()))) {
                selection = index;
                break;
            }
            index++;
        }
    }

    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public void apply() {
        // Paint active selection
        turnOn(selection);
    }

    @Override
    public String extract() {
        // An empty string, not null, means no brand is chosen.
        if(selection < 0)
            return "";

        return String.valueOf(brands.get(selection).getId());
    }
}
