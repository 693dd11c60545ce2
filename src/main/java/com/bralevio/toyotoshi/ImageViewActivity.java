/*
 * Shows one picture file in a zoomable view; the file's path comes in the starting intent.
 * onCreate checks the file with resolveFile, then has Picasso decode it into a Target. The Target
 * puts the bitmap in the ImageView and refreshes the PhotoViewAttacher. A missing, unreadable or
 * empty file, or a failed decode, shows a toast and closes the screen.
 */
package com.bralevio.toyotoshi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralevio.toyotoshi.config.Hardcode;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.db.Sqlite;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AppActivity {

    /**
     * Intent extra key under which the caller passes the file's path.
     */
    public static final String PRIVATE_PATH = "Image.PRIVATE_PATH";

    private PhotoViewAttacher attacher;
    private ImageView image;
    private File file;
    // Picasso holds its targets only weakly; the screen keeps its own while the image loads.
    private Target target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeTitleBar();
        setContentView(R.layout.image_view_activity);
        if (resolveFile()) {
            image = (ImageView) findViewById(R.id.image);
            attacher = new PhotoViewAttacher(image);
            Picasso.with(this).load(file).into(target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    image.setImageBitmap(bitmap);
                    // The attacher was made before the bitmap arrived, so update() lets it take
                    // the new image's size for zooming.
                    attacher.update();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    failure();
                }

                // Left empty, so no placeholder is shown while Picasso loads.
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        } else {
            failure();
        }
    }

    /**
     * Serves both a bad file and a failed load: a long toast, then the screen closes.
     */
    private void failure() {
        Toast.makeText(this, R.string.non_picture_set, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public String getActivityName() {
        return getClass().getCanonicalName();
    }

    @Override
    public String getLogcatLegend() {
        return null;
    }

    @Override
    public boolean isLogcatEnabled() {
        return false;
    }

    @Override
    protected int getDatabaseVersion() {
        return Hardcode.DATABASE_VERSION;
    }

    @Override
    protected String getDatabaseName() {
        return "toyotoshi";
    }

    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

    /**
     * Accepts the path only if the file exists, can be read and holds at least one byte. A missing
     * extra gives false without touching the file system.
     */
    private boolean resolveFile() {
        String path = getIntent().getStringExtra(PRIVATE_PATH);
        if (path != null) {
            file = new File(path);
            return file.exists() && file.canRead() && file.length() > 0;
        } else {
            return false;
        }
    }

}
