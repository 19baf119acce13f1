package com.velridex.messagewa.recovermes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void textsOfTwoContactsAreStoredBroadcastAndShownOnTheOpenTab() {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("package"));
            }
        }, new IntentFilter("Msg"));
        ChatWAMainActivity main = Chats.openMain(2);

        Chats.post("com.bsb.hike", "Ann", "hello");
        Chats.post("com.bsb.hike", "Bob", "hi there");
        Chats.post("com.bsb.hike", "Ann", "again");

        assertEquals(Arrays.asList("Hike", "Hike", "Hike"), heard);
        RecyclerView list = main.findViewById(R.id.fragment_tab3);
        assertEquals(Arrays.asList("Ann", "Bob"), Chats.rows(list, R.id.txtTitle));
        assertEquals(Arrays.asList("again", "hi there"), Chats.rows(list, R.id.txtMgs));
    }

    @Test
    public void anotherAppOrANotificationWithoutTitleOrTextStoresNothing() {
        Chats.post("com.example.mail", "Ann", "hello");
        Chats.post("com.whatsapp", "Ann", null);
        Chats.post("com.whatsapp", null, "hello");
        ChatWADatabaseHelper db = new ChatWADatabaseHelper(app);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), ChatWADatabaseHelper.TABLE_NAME));
    }

    @Test
    public void helperReadsAndDeletesOneContactOfOneApp() {
        ChatWADatabaseHelper db = new ChatWADatabaseHelper(app);
        db.insertData("WhatsApp", new byte[0], "Ann", "a1", "Ann: a1", "t1");
        db.insertData("WhatsApp", new byte[0], "Bob", "b1", "Bob: b1", "t2");
        db.insertData("Telegram", new byte[0], "Ann", "x1", "Ann: x1", "t3");
        db.insertData("WhatsApp", new byte[0], "Ann", "a2", "Ann: a2", "t4");

        assertEquals(Arrays.asList("a1", "t1", "a2", "t4"), read(db.getAllTxtMsg("Ann", "WhatsApp")));
        assertEquals(Arrays.asList("Ann: a1", "t1", "Ann: a2", "t4"), read(db.getTicker("Ann", "WhatsApp")));
        Cursor last = db.getLastPosition("WhatsApp");
        last.moveToFirst();
        assertEquals("a2", last.getString(4));

        assertEquals(2, db.deleteAllTxt("Ann", "WhatsApp"));
        assertEquals(1, db.getAllData("WhatsApp").getCount());
        assertEquals(Arrays.asList("x1", "t3"), read(db.getAllTxtMsg("Ann", "Telegram")));
    }

    private static List<String> read(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
            values.add(cursor.getString(1));
        }
        return values;
    }
}
