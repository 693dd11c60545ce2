package com.bralevio.toyotoshi.protocol;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.bralevio.toyotoshi.NoticeActivity;
import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.broadcaster.Broadcaster;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.NoticeNotification;
import com.bralevio.toyotoshi.notifier.Notifier;
import com.bralevio.toyotoshi.service.Servicer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Map;

import org.cyvabex.maizdroide.sql.Sqlite;

/**
 * Notice PROTO. This class is executed every time the app receives a PROTO="notice" message.
 */
public class NoticeProtocol extends Protocol {

    /**
     * JSON keys according to the messages sent by the API.
     * <p>
     * The are specific to the "notice" proto
     */
    private static final String ID_JSON         = "id";
    private static final String TEXT_JSON       = "notice_text";
    private static final String IMG_JSON        = "notice_img";
    private static final String CREATED_JSON    = "created";
    private static final String EXPIRES_JSON    = "expires";

    /**
     *  Android Notifications group name.
     */
    public static final String NOTICES_GROUP = "Group.notice";

    /**
     * If true it means that it is a new message (not received before) false otherwise.
     */
    private boolean isNew = false;

    /**
     * Current Android context
     */
    private Context context;

    /**
     * Current parsed notice
     */
    private Notice notice;

    public NoticeProtocol(Map<String, String> data) {
        super(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exec(Context context) {
        // store() must run first: it loads the notice and sets isNew, which badge(),
        // notification() and broadcast() all read.
        this.context = context;
        store();
        badge();
        notification();
        broadcast();
    }

    /**
     * Increases {@see Badge} counter for notices.
     */
    private void badge() {
        if(isNew) {
            Badge badges = Badge.restore(context);
            badges.setNotice(badges.getNotice() + 1);
            badges.persist(context);
        }
        // Runs even for an already stored notice, so a repeated message still refreshes the global
        // badges without raising the notice count.
        Servicer.with(context).globalBadges();
    }

    /**
     * Adds to Android Notifications system a new Notice.
     */
    private void notification() {
        if(isNew) {
            SqliteVersion sqlite = SqliteVersion.with(context);
            NoticeNotification notifications = new NoticeNotification(sqlite, context);
            // The notification row uses the same id as the notice, so each notice has at most one
            // stored notification.
            notifications.setId(String.valueOf(notice.getId()));
            notifications.setText(notice.getText());
            notifications.setCreated(notice.getCreated());
            notifications.setPicture(notice.getPicture());
            notifications.upsert();

            Notifier.NotifierImpl notifier = Notifier.with(context)
                    .setText(notifications.getText())
                    .setTitle(context.getString(R.string.notice_from_toyotoshi))
                    .setExtra("Notice.id", String.valueOf(notice.getId()))
                    .setGroup(NOTICES_GROUP)
                    .setTarget(NoticeActivity.class)
                    .setIcon(R.drawable.icon).setSmallIcon(R.drawable.small_notif_icon);
            // The single notification is posted first; stackNotification() then posts a stacked
            // summary only when more than one notification is stored.
            notifier.single();
            stackNotification(notifications, notifier);
        }
    }

    /**
     * Shows a stack of notices if there is more than only one stored notice notification.
     *
     * @param notifications {@see NoticeNotification}
     * @param notifier      {@see Notifier}
     */
    private void stackNotification(NoticeNotification notifications, Notifier.NotifierImpl notifier) {
        Sqlite.Leakable all = notifications.findAll();
        Cursor cursor = all.getCursor();
        // With zero or one stored notification, no stack is built and only the single notification
        // remains.
        if(cursor.getCount() > 1) {
            ArrayList<String> rawNotices = new ArrayList<String>();
            while (cursor.moveToNext()) {
                notifications.load(cursor);
                // Concatenating with "" turns a null text into the string "null" instead of adding
                // a null entry.
                rawNotices.add("" + notifications.getText());
            }
            notifier.setBigTitle(context.getString(R.string.app_name))
                    .setText(context.getString(R.string.notices))
                    .setSummaryText(rawNotices)
                    .stack();
        }
        // Reached on both branches, so the result is closed whether or not a stack was built.
        all.close();
    }

    /**
     * Broadcasts a new {@see Notice}
     */
    private void broadcast() {
        if(isNew) {
            Broadcaster.with(context).updateBadges();
            Broadcaster.with(context).updateNotices(notice);
        }
    }

    /**
     * Store the current {@see Notice}
     */
    private void store() {
        SqliteVersion sqlite = SqliteVersion.with(context);
        notice = new Notice(sqlite, context);
        String id = getData().get(ID_JSON);
        // A notice whose id is already stored is skipped entirely. isNew stays false, so a
        // duplicate delivery is not counted, notified or broadcast again.
        if(!notice.findById(id)) {
            String text = getData().get(TEXT_JSON);
            String created = getData().get(CREATED_JSON);
            String picture = getData().get(IMG_JSON);
            String expires = getData().get(EXPIRES_JSON);
            notice.setId(id);
            notice.setText(text);
            notice.setPicture(picture);
            notice.setExpires(expires);
            notice.setCreated(created);
            // Declared final so the posted Runnable can capture it.
            final Target noticeTarget = new NoticeTarget(context, notice);
            if(notice.hasPicture()) {
                // Picasso requires into() to be called on the main thread. The download runs later
                // on the main looper, after store() has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(context).load(notice.getUrl()).into(noticeTarget);
                    }
                });
            }
            // Set only when the id was not found, just before the notice is saved.
            isNew = true;
            notice.upsert();
        }
    }

}
