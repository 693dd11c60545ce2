/*
 * Shows a single notice in a popup dialog with its text and creation date in one font, an optional
 * picture, and an icon whose visibility depends on the notice's expiry date. display inflates the
 * popup layout and runs the filling steps before the dialog is created and shown. The picture goes
 * through a NoticeTarget, which loads from a local file when one exists and is otherwise filled by
 * Picasso from the notice URL. The same target then gives the path that the full-screen image
 * viewer opens on tap.
 */
package com.bralevio.toyotoshi.alert;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevio.toyotoshi.ImageViewActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.protocol.NoticeTarget;
import com.bralevio.toyotoshi.view.items.DateItem;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.date.DateUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NoticeInternal {

    private PhotoViewAttacher attacher;
    private final AppActivity activity;
    private AlertDialog dialog;
    private final Notice notice;

    private NoticeTarget target;

    public NoticeInternal(Notice notice, AppActivity activity) {
        this.notice = notice;
        this.activity = activity;
        // Picasso logging is turned off for the instance tied to this activity.
        Picasso.with(activity).setLoggingEnabled(false);
    }

    public void display() {
        AlertDialog.Builder builder;
        ViewGroup layout;
        builder = new AlertDialog.Builder(this.activity);
        layout = (ViewGroup) this.activity.getLayoutInflater().inflate(
            R.layout.notice_internal_popup, null);
        builder.setView(layout);
        style(layout);
        picture(layout);
        expires(layout);
        this.dialog = builder.create();
        this.dialog.show();
    }

    private void expires(final ViewGroup layout) {
        ImageView expires;
        String limitDateStr;
        Calendar limitDate;
        Calendar now;
        boolean show;
        expires = (ImageView) layout.findViewById(R.id.expires);
        limitDateStr = this.notice.getExpires();
        show = true;
        // With no expiry date the icon stays visible; with one, it is shown only while the current
        // time is strictly before it. For example, a limit one hour away shows it, and one that
        // passed a second ago hides it.
        if (limitDateStr != null) {
            now = Calendar.getInstance();
            limitDate = DateUtil.conversor(limitDateStr);
            show = now.getTimeInMillis() < limitDate.getTimeInMillis();
        }
        if (show) {
            expires.setVisibility(View.VISIBLE);
        } else {
            expires.setVisibility(View.GONE);
        }
    }

    private void picture(final ViewGroup layout) {
        ImageView image;
        // Without a picture the image view keeps its layout defaults and gets no click handler.
        if (this.notice.hasPicture()) {
            image = (ImageView) layout.findViewById(R.id.image);
            // The target is kept in a field because the click handler below reads its private path
            // later.
            this.target = new NoticeTarget(this.activity, this.notice);
            this.target.setImage(image);
            if (this.target.hasFile()) {
                loadFromDisk(layout);
            } else {
                loadFromNet(layout);
            }
            // Expand listener
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(NoticeInternal.this.activity, ImageViewActivity.class);
                    intent.putExtra("Image.PRIVATE_PATH",
                            NoticeInternal.this.target.getPrivatePath());
                    NoticeInternal.this.activity.startActivity(intent);
                }
            });
        }
    }

    private void loadFromDisk(final ViewGroup layout) {
        this.target.loadFromDisk();
    }

    private void loadFromNet(final ViewGroup layout) {
        // Picasso delivers the downloaded image to the target rather than straight to the view;
        // the target was given the image view before this call.
        Picasso.with(this.activity).load(this.notice.getUrl()).into(this.target);
    }

    private void style(final ViewGroup layout) {
        TextView date, text;
        Typeface typeface;
        date = (TextView) layout.findViewById(R.id.date);
        text = (TextView) layout.findViewById(R.id.text);
        typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Medium.ttf");
        date.setTypeface(typeface);
        text.setTypeface(typeface);
        // Insertar datos
        text.setText(this.notice.getText());
        date.setText(DateItem.popup(this.notice.getCreated()));
    }

}
