package com.velridex.messagewa.recovermes;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores each notification of the eight chat apps in ChatWADatabaseHelper, then tells the open
 * screens with a local "Msg" broadcast that carries the app's label in "package".
 */
public class ChatWANotificationListener extends NotificationListenerService {
    private final ChatWADatabaseHelper myDb = new ChatWADatabaseHelper(this);

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String label = getLabel(sbn.getPackageName());
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence name = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (label == null || name == null || text == null) {
            return;
        }
        CharSequence ticker = notification.tickerText != null ? notification.tickerText : name + ": " + text;
        String dateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(new Date(sbn.getPostTime()));

        myDb.insertData(label, getImage(notification), name.toString(), text.toString(),
                ticker.toString(), dateTime);

        Intent intent = new Intent("Msg");
        intent.putExtra("package", label);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The large icon as PNG bytes, or none when it has no bitmap. */
    private byte[] getImage(Notification notification) {
        Icon icon = notification.getLargeIcon();
        Drawable drawable = icon == null ? null : icon.loadDrawable(this);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return png.toByteArray();
    }

    /** The tab label of a chat app, or null for any other app. */
    static String getLabel(String packageName) {
        switch (packageName) {
            case "com.google.android.talk":
                return "Hangout";
            case "com.whatsapp":
                return "WhatsApp";
            case "com.bsb.hike":
                return "Hike";
            case "com.google.android.apps.fireball":
                return "Allo";
            case "com.facebook.orca":
            case "com.facebook.mlite":
                return "Messenger";
            case "com.tencent.mm":
                return "WeChat";
            case "jp.naver.line.android":
            case "com.linecorp.linelite":
                return "Line";
            case "org.telegram.messenger":
            case "org.thunderdog.challegram":
                return "Telegram";
            default:
                return null;
        }
    }
}
