package com.velridex.messagewa.recovermes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Test helper: posts notifications to the listener as Android does, and reads lists as shown. */
final class Chats {
    private Chats() {
    }

    static void post(String packageName, String title, String text) {
        post(packageName, title, text, null);
    }

    /** Posts with the contact's picture as the large icon, as chat apps do. */
    static void post(String packageName, String title, String text, Bitmap picture) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setLargeIcon(picture)
                .setContentTitle(title).setContentText(text).build();
        Robolectric.setupService(ChatWANotificationListener.class).onNotificationPosted(new StatusBarNotification(
                packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; AsyncTasks and filters work on real threads. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            LockSupport.parkNanos(5_000_000);
            idle();
        }
    }

    /** Opens the main screen on a tab and waits until every tab has loaded. */
    static ChatWAMainActivity openMain(int tabPosition) {
        ChatWAMainActivity main = Robolectric.buildActivity(ChatWAMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatWAMainActivity.class).putExtra("TabPosition", tabPosition))
                .setup().get();
        waitFor(() -> loaded(main.getWindow().getDecorView()));
        return main;
    }

    /** Holds a finger on the view for as long as Android takes for a long press, then lifts it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static boolean loaded(View view) {
        if (view instanceof ProgressBar) {
            return view.getVisibility() == View.GONE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!loaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The row whose title is the given name. */
    static View row(RecyclerView list, String title) {
        rows(list, R.id.txtTitle);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.txtTitle)).getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The texts of the given view ids in the list's rows, top row first, as a person reads them. */
    static List<String> rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        children.sort(Comparator.comparingInt(View::getTop));
        List<String> texts = new ArrayList<>();
        for (View child : children) {
            texts.add(((TextView) child.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
