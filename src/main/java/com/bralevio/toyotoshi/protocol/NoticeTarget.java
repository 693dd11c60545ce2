package com.bralevio.toyotoshi.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bralevio.toyotoshi.model.Notice;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.crypto.MD5;
import org.cyvabex.maizdroide.file.FileManager;

/**
 * Specific Picasso Target for Notice images. Since the original library
 * is designed to receive images from the web this class is a special hook
 * to receive and save (in addition to display them) images from remote to
 * local storage.
 */
public class NoticeTarget implements Target {

    /**
     * Images are saved under this folder in private storage.
     */
    private static final String NOTICE_FOLDER = "notices";

    /**
     * Picasso holds targets only weakly: a load in flight keeps its target here, so that no
     * garbage collection drops the picture before it is saved.
     */
    private static final Set<NoticeTarget> LOADING = new HashSet<>();

    private final Notice notice;

    private final Context context;

    private ImageView image;

    /**
     * Default constructor/
     *
     * @param context Current android context.
     * @param notice Current Notice related.
     */
    public NoticeTarget(Context context, Notice notice) {
        this.notice = notice;
        this.context = context;
    }

 /*
* (non-Javadoc)
*
* @see
* com.squareup.picasso.Target#onBitmapLoaded(android.graphics.Bitmap,
* com.squareup.picasso.Picasso.LoadedFrom)
*/
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        LOADING.remove(this);
        // Write image file
        try {
            Logcat.debug("LOADED:" + from.toString());
            // The file is written even when no ImageView is attached yet. It is displayed only if
            // setImage() was called before the load finished.
            FileManager.writeBitmap(context, bitmap, getFileName());
            if (image != null) {
                // The image is shown from the saved file rather than from the bitmap, so it always
                // matches what was stored.
                loadFromDisk();
            }
        } catch (NullPointerException e) {
            Logcat.exception("NullPointerException @ NoticeTarget::onBitmapLoaded()", e);
        } catch (IOException e) {
            Logcat.exception("IOException @ NoticeTarget::onBitmapLoaded()", e);
        }
    }

    /*
    * (non-Javadoc)
    *
    * @seecom.squareup.picasso.Target#onBitmapFailed(android.graphics.
    * drawable.Drawable)
    */

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        LOADING.remove(this);
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * com.squareup.picasso.Target#onPrepareLoad(android.graphics.drawable.
    * Drawable)
    */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        LOADING.add(this);
    }

    public void loadFromDisk() {
        String path = getPrivatePath();
        File file = new File(path);
        Logcat.debug("LOADING:" + file);
        // Requires a prior setImage() call with a non-null view, since this method is public and
        // does not check image.
        image.setVisibility(View.VISIBLE);
        Picasso.with(context).load(file).into(image);
    }

    protected String getFileName() {
        // The name is the MD5 of the URL, so the same URL always maps to the same file under
        // "notices/".
        return NOTICE_FOLDER + "/" + MD5.hash(notice.getUrl());
    }

    public String getPrivatePath() {
        return FileManager.getPrivatePath(context, getFileName());
    }

    public boolean hasFile() {
        String path = getPrivatePath();
        File file = new File(path);
        // An empty or unreadable file counts as missing, so a partial write is not treated as
        // cached.
        return file.exists() && file.canRead() && file.length() > 0;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
