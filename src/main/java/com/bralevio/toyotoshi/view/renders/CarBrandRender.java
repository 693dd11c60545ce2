/*
 * Fills a container with brand logos laid out in rows of four image cells, each row inflated from
 * the car_brands layout. For every brand, a Manager builds a file path from the brand's class name
 * and id. The file is decoded, and its bottom half, taken by getInactive, is set on the next free
 * cell. A missing file stops the loop with an IOException, and rows already added stay in the
 * container. getActive returns the top half of the same image.
 */
package com.bralevio.toyotoshi.view.renders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.model.beans.CarBrand;
import com.bralevio.toyotoshi.model.files.Manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Logcat;

public class CarBrandRender {
    private final AppActivity activity;

    private ArrayList<CarBrand> brands;
    private LinearLayout container;

    public CarBrandRender(AppActivity activity, ArrayList<CarBrand> brands, LinearLayout container) {
        this.brands = brands;
        this.container = container;
        this.activity = activity;
    }

    public void doRender() throws IOException {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        int column = 0;
        LinearLayout grid = null;

        // Each inflated grid row holds four brands
        for (CarBrand b : this.brands) {

            // A full row is only added when the fifth brand arrives, so the column counter never
            // goes past 4 while a cell is filled.
            if(column == 4) {
                this.container.addView(grid);
                grid = null;
                column = 0;
            }

            if(grid == null) {
                // Inflated without attaching, so a row is added to the container only once it is
                // full or the loop ends.
                grid = (LinearLayout) inflater.inflate(R.layout.car_brands, this.container, false);
            }

            Manager manager = new Manager(this.activity);
            // The row layout's children are cast to ImageView by position, so its first four
            // children must be ImageViews.
            ImageView img = (ImageView) grid.getChildAt(column);

            // The path is keyed by the runtime class's simple name plus the brand id.
            String fileName = manager.craftPath(b.getClass().getSimpleName(), b.getId());
            Logcat.debug("Rendering Brand: " + b.toString() + " ~ File: " + fileName);
            File file = new File(fileName);
            if(!file.exists()) {
                throw new IOException("File not found: " + file.getCanonicalPath());
            }

            Bitmap bitmap = BitmapFactory.decodeFile(file.getCanonicalPath());
            Bitmap filtered = CarBrandRender.getInactive(bitmap);
            img.setImageDrawable(new BitmapDrawable(context.getResources(), filtered));
            column++;
        }

        // Adds the last partial row: six brands give one full row and one row with two filled
        // cells.
        if(grid != null) {
            this.container.addView(grid);
        }
    }

    public static Bitmap getInactive(Bitmap src) {
        // For a 100-pixel-high image this takes rows 50 to 99; with an odd height such as 101,
        // both y and height are 50, so the last pixel row is dropped.
        return Bitmap.createBitmap(src, 0, src.getHeight() / 2, src.getWidth(), src.getHeight() / 2);
    }

    public static Bitmap getActive(Bitmap src) {
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight() / 2);
    }
}
