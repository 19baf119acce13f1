package com.velridex.messagewa.recovermes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.velridex.messagewa.recovermes.ReceiverClass.ChatWAAlarmReceiver;

import java.util.Calendar;

/**
 * Splash screen. It shows activity_welcome for SPLASH_DISPLAY_TIME ms, schedules a one-off
 * broadcast to ChatWAAlarmReceiver, then opens ChatWAMainActivity.
 */
public class ChatWAAccess_enable extends AppCompatActivity {

    private Window mWindow;
    private  static  final  int SPLASH_DISPLAY_TIME=3000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mWindow = getWindow();
        View decorView = mWindow.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        Intent intent = new Intent(this, ChatWAAlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every launch,
        // so a new alarm replaces a pending one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // Created at time t, the alarm fires at t + 5 s.
        calendar.add(Calendar.SECOND, 5);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

        handler.postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(ChatWAAccess_enable.this, ChatWAMainActivity.class);
                ChatWAAccess_enable.this.startActivity(mainIntent);
                // finish() drops the splash from the back stack, so Back from the main screen does
                // not return here.
                ChatWAAccess_enable.this.finish();
            };
        }, SPLASH_DISPLAY_TIME);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is left or rebuilt before the delay ends opens no main screen.
        handler.removeCallbacksAndMessages(null);
    }

}
