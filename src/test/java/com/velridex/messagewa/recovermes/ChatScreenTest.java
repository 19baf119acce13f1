package com.velridex.messagewa.recovermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeTexts() {
        Chats.post("com.whatsapp", "Ann", "first");
        Chats.post("com.whatsapp", "Bob", "other contact");
        Chats.post("org.telegram.messenger", "Ann", "other app");
        Chats.post("com.whatsapp", "Ann", "second");
    }

    private ActivityController<ChatWAChatActivity> chatScreen;

    /** Taps the contact's row on its tab, as a person does, and opens the chat it starts. */
    private ChatWAChatActivity openChat(int tab, int listId, String name) {
        ChatWAMainActivity main = Chats.openMain(tab);
        Chats.row(main.<RecyclerView>findViewById(listId), name).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        chatScreen = Robolectric.buildActivity(ChatWAChatActivity.class, opened).setup();
        ChatWAChatActivity chat = chatScreen.get();
        Chats.waitFor(() -> chat.<RecyclerView>findViewById(R.id.chat_list).getAdapter() != null);
        return chat;
    }

    private static List<String> texts(ChatWAChatActivity chat) {
        return Chats.rows(chat.findViewById(R.id.chat_list), R.id.txtMsgInChat);
    }

    @Test
    public void openingARowListsThatContactsTextsOfThatAppInOrder() {
        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        assertEquals("Ann", chat.<TextView>findViewById(R.id.chatName).getText().toString());
        assertEquals("A", chat.<TextView>findViewById(R.id.chat_act_dp_null_txt).getText().toString());
        assertEquals(Arrays.asList("first", "second"), texts(chat));
        assertFalse(Chats.rows(chat.findViewById(R.id.chat_list), R.id.chat_time).get(0).isEmpty());
        assertTrue(chat.<LinearLayout>findViewById(R.id.banner_container).getChildAt(0) instanceof AdView);
        View screen = chat.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aContactPostedWithAPictureShowsItOnItsRowAndInTheChatItOpens() {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Chats.post("com.whatsapp", "Carla Mendes", "hola", red);
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        View row = Chats.row(list, "Carla Mendes");
        assertEquals(Color.RED, drawnCentre(row, row.findViewById(R.id.imgIcon)));
        assertEquals(View.GONE, Chats.row(list, "Ann").findViewById(R.id.imgIcon).getVisibility());

        row.performClick();
        ChatWAChatActivity chat = Robolectric.buildActivity(ChatWAChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Color.RED, drawnCentre(chat.getWindow().getDecorView(), chat.findViewById(R.id.chatDP)));
    }

    @Test
    public void aPicturedContactReachedByScrollingOnARecycledRowHandsOnNoInitial() {
        Chats.post("com.whatsapp", "Carla Mendes", "hola", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 14; i++) {
            Chats.post("com.whatsapp", "Zed" + i, "hi");
        }
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 40);
        }
        Chats.row(list, "Carla Mendes").performClick();
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("ContactINIdpNULL"));
    }

    /** The colour drawn at the centre of part when the whole of screen is drawn. */
    private static int drawnCentre(View screen, View part) {
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        int[] origin = new int[2];
        part.getLocationInWindow(at);
        screen.getLocationInWindow(origin);
        return drawn.getPixel(at[0] - origin[0] + part.getWidth() / 2, at[1] - origin[1] + part.getHeight() / 2);
    }

    @Test
    public void aNewTextOfThatContactIsAppendedAndOthersAreNot() {
        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        Chats.post("com.whatsapp", "Ann", "third");
        Chats.post("org.telegram.messenger", "Cid", "not here");
        Chats.post("com.whatsapp", "Bob", "nor here");
        assertEquals(Arrays.asList("first", "second", "third"), texts(chat));
    }

    @Test
    public void aClosedChatScreenTakesNoMoreTexts() {
        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        chatScreen.pause().stop().destroy();
        Chats.post("com.whatsapp", "Ann", "third");
        assertEquals(2, chat.<RecyclerView>findViewById(R.id.chat_list).getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksCancelKeepsAndDeleteRemovesThatChatAndReturnsToItsTab() {
        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        chat.findViewById(R.id.delete_chat_in_chat_Screen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.chat_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        ChatWADatabaseHelper db = new ChatWADatabaseHelper(app);
        assertEquals(2, db.getAllTxtMsg("Ann", "WhatsApp").getCount());

        chat.findViewById(R.id.delete_chat_in_chat_Screen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_delete_button).performClick();
        assertEquals(0, db.getAllTxtMsg("Ann", "WhatsApp").getCount());
        assertEquals(1, db.getAllTxtMsg("Ann", "Telegram").getCount());
        assertEquals(1, db.getAllTxtMsg("Bob", "WhatsApp").getCount());
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatWAMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("TabPosition", -1));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void exportWritesTheConversationAndSharesItThroughTheFileProvider() throws Exception {
        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        chat.findViewById(R.id.mail_conversation).performClick();
        Chats.post("com.whatsapp", "Ann", "third");
        chat.findViewById(R.id.mail_conversation).performClick();

        File file = new File(app.getFilesDir(), "secrets/Ann's_WhatsApp_Conversation.txt");
        List<String> lines = java.nio.file.Files.readAllLines(file.toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(2).startsWith("Ann: third\t"));

        shadowOf(chat).getNextStartedActivity();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velridex.messagewa.recovermes.Provider", uri.getAuthority());
        try (BufferedReader shared = new BufferedReader(new InputStreamReader(app.getContentResolver().openInputStream(uri)))) {
            assertEquals(lines.get(0), shared.readLine());
        }
    }

    @Test
    public void replyStartsTheInstalledAppOrSaysItIsNotInstalled() {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);

        ChatWAChatActivity chat = openChat(1, R.id.fragment_tab2, "Ann");
        chat.findViewById(R.id.reply_button).performClick();
        assertEquals("com.whatsapp", shadowOf(chat).getNextStartedActivity().getComponent().getPackageName());

        ChatWAChatActivity telegram = openChat(7, R.id.fragment_tab8, "Ann");
        telegram.findViewById(R.id.reply_button).performClick();
        assertEquals("App Not Installed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backIconAndBackReturnToTheMainScreen() {
        ChatWAChatActivity chat = openChat(7, R.id.fragment_tab8, "Ann");
        chat.findViewById(R.id.chatBack).performClick();
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatWAMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(7, back.getIntExtra("TabPosition", -1));
        assertTrue(chat.isFinishing());

        ChatWAChatActivity again = openChat(7, R.id.fragment_tab8, "Ann");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ChatWAMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
