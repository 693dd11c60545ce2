/*
 * Builds and posts Android notifications through a fluent builder. with creates a NotifierImpl,
 * whose setters store fields and return it for chaining, and single, stack or cancel then act on
 * what was set. single posts one notification whose tap opens target with the stored extras, while
 * stack posts an InboxStyle group summary built from summaryText. Both post under tag group with
 * id 0, so a later call with the same group replaces the earlier notification, and cancel removes
 * it. Setters must run before the posting call, because the values are read only at that point.
 */
package com.bralevio.toyotoshi.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Notifier {

    public static NotifierImpl with(Context context) {
        return new NotifierImpl(context);
    }

    public static class NotifierImpl {

        private int icon;
        private int smallIcon;
        private Class target;

        private String title;
        private String bigTitle;
        private String text;
        private ArrayList<String> summaryText;

        private String group;

        /**
         * This map is created lazily by setExtra, and a repeated key overwrites its earlier value.
         */
        private HashMap<String, String> extras;

        /**
         * Every intent built here carries a boolean true under this key.
         */
        private static final String NOTIFICATION = "Notification";

        private final Context ctx;

        public NotifierImpl(Context context) {
            ctx = context;
        }

        public NotifierImpl setTarget(Class target) {
            this.target = target;
            return this;
        }

        public NotifierImpl setGroup(String group) {
            this.group = group;
            return this;
        }

        public NotifierImpl setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public NotifierImpl setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public NotifierImpl setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotifierImpl setText(String text) {
            this.text = text;
            return this;
        }

        public NotifierImpl setBigTitle(String bigTitle) {
            this.bigTitle = bigTitle;
            return this;
        }

        public NotifierImpl setSummaryText(ArrayList<String> summaryText) {
            this.summaryText = summaryText;
            return this;
        }

        public NotifierImpl setExtra(String key, String value) {
            if(extras == null) {
                extras = new HashMap<>();
            } extras.put(key, value);
            return this;
        }

        private Intent generateIntent(){
            Intent intent = new Intent(ctx, target);
            // This is put before the custom extras, so a setExtra call with key "Notification"
            // replaces this boolean with a String.
            intent.putExtra(NOTIFICATION, true);
            if(extras != null) {
                Iterator iterator = extras.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    intent.putExtra((String) pair.getKey(), (String) pair.getValue());
                }
            } return intent;
        }

        public void single() {
            Intent intent = generateIntent();


            // Request code 0, plus an intent that differs only in extras, makes every call for the
            // same target reuse one PendingIntent; FLAG_UPDATE_CURRENT swaps in the newest extras,
            // and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The vibration pattern waits 200 ms, vibrates 400 ms, then waits 800 ms; icon is
            // decoded to a bitmap for the large icon, while smallIcon is passed as a resource id.
            Notification notification = builder
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), icon))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setGroup(group)
                    .setVibrate(new long[]{200, 400, 800})
                    .build();

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Tag group with id 0 identifies this notification, both for replacement and for
            // cancel.
            notificationManager.notify(group, 0, notification);
        }

        public void stack() {
            // The intent is built here rather than through generateIntent, so extras set with
            // setExtra are not attached.
            Intent intent = new Intent(ctx, target);
            intent.putExtra(NOTIFICATION, true);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // text becomes the summary line under the inbox lines, title is the collapsed content
            // text, and bigTitle serves as both the collapsed and the expanded title.
            style.setSummaryText(text);
            style.setBigContentTitle(bigTitle);

            // summaryText must be set before stack is called; each line is parsed as HTML, so tags
            // such as <b> are rendered.
            for (String line: summaryText) {
                style.addLine(Html.fromHtml(line));
            }


            // setGroupSummary marks this notification as the summary for group.
            Notification notification = builder
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), icon))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(bigTitle)
                    .setContentText(title)
                    .setStyle(style)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setGroup(group)
                    .setVibrate(new long[]{200, 400, 800})
                    .build();

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(group, 0, notification);
        }

        public void cancel() {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes only the notification posted with tag group and id 0, which covers what
            // either single or stack posted for that group.
            notificationManager.cancel(group, 0);
        }
    }

}
