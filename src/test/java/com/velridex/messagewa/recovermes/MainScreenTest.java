/*
 * Drives the main screen through Robolectric with WhatsApp contacts posted through the Chats
 * helper. It checks tab titles, row order, search and multi-select with delete. It also checks
 * that a selection keeps pointing at the same contact when a search or a new text shifts the rows.
 * Search results arrive asynchronously, so tests poll with Chats.waitFor before reading rows. The
 * selection state outlives an activity, so tests that enter selection mode leave it with
 * onBackPressed or a delete.
 */
package com.velridex.messagewa.recovermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Posted in the order Ann, Bob, Cid, so a newest-first list reads Cid, Bob, Ann in every test
     * unless a test posts more.
     */
    @Before
    public void storeThreeWhatsAppContacts() {
        Chats.post("com.whatsapp", "Ann", "hi");
        Chats.post("com.whatsapp", "Bob", "yo");
        Chats.post("com.whatsapp", "Cid", "hey");
    }

    @Test
    public void opensOnTabPositionWithEightTitlesRowsNewestFirstAndPlaceholders() {
        // Position 1 is the WhatsApp tab in the title list checked below.
        ChatWAMainActivity main = Chats.openMain(1);

        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        PagerAdapter tabs = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Hangout", "WhatsApp", "Hike", "Allo", "Messenger", "WeChat", "Line", "Telegram"), titles);
        // fragment_tab2 is the list of the second tab, WhatsApp, holding the three posted
        // contacts.
        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), Chats.rows(main.findViewById(R.id.fragment_tab2), R.id.txtTitle));
        // A tab's placeholder shows only while its list is empty: WhatsApp has rows, while Hangout
        // and Telegram have none.
        assertEquals(View.GONE, main.findViewById(R.id.tab_bg_txt_whatsapp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bg_txt_hangout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bg_img_telegram).getVisibility());

        // The last of the eight tabs, Telegram, can also be opened directly.
        assertEquals(7, Chats.openMain(7).<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
    }

    @Test
    public void searchNarrowsTheWhatsAppRowsAndNoMatchShowsThePlaceholder() {
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        EditText search = main.findViewById(R.id.search_box);

        // "BO" matches Bob alone, so matching ignores case.
        search.setText("BO");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Bob"), Chats.rows(list, R.id.txtTitle));

        search.setText("zed");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // With zero matches the list is hidden and the WhatsApp placeholder shown in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bg_txt_whatsapp).getVisibility());

        // Clearing the query brings back all three rows and the list itself.
        search.setText("");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void multiSelectTogglesCountsSelectsAllAndDeletes() {
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        View bar = main.findViewById(R.id.selection_bar);
        TextView count = main.findViewById(R.id.selected_count);
        assertEquals(View.GONE, bar.getVisibility());

        // A long click enters selection mode and selects its row; after that, plain clicks toggle
        // rows on and off.
        Chats.row(list, "Bob").performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1 selected", count.getText().toString());
        Chats.row(list, "Ann").performClick();
        assertEquals("2 selected", count.getText().toString());
        Chats.row(list, "Ann").performClick();
        assertEquals("1 selected", count.getText().toString());
        // Select all marks every row whatever was selected before, so the count goes from 1 to 3.
        main.findViewById(R.id.select_all_button).performClick();
        assertEquals("3 selected", count.getText().toString());

        // Back first leaves selection mode instead of finishing the activity; then a plain click
        // opens the chat screen.
        main.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(main.isFinishing());
        Chats.row(list, "Ann").performClick();
        assertEquals(ChatWAChatActivity.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()
                .getComponent().getClassName());

        // Cid and Ann are selected and deleted; both the list and the database must keep only Bob,
        // with his texts intact.
        Chats.row(list, "Cid").performLongClick();
        Chats.row(list, "Ann").performClick();
        main.findViewById(R.id.delete_selected_button).performClick();
        Chats.idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList("Bob"), Chats.rows(list, R.id.txtTitle));
        ChatWADatabaseHelper db = new ChatWADatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getAllData("WhatsApp").getCount());
        assertTrue(db.getAllTxtMsg("Bob", "WhatsApp").moveToFirst());
    }

    @Test
    public void aLongPressHeldAndLetGoSelectsTheRowAndStaysInSelection() {
        ChatWAMainActivity main = Chats.openMain(1);
        // The press is held and then released; the release must not toggle the row off again, so
        // the count stays at 1.
        Chats.longPress(Chats.row(main.findViewById(R.id.fragment_tab2), "Bob"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.selection_bar).getVisibility());
        assertEquals("1 selected", main.<TextView>findViewById(R.id.selected_count).getText().toString());
        main.onBackPressed();
    }

    @Test
    public void aRowSelectedBeforeASearchIsTheOneDeleted() {
        // Abe becomes newest, so rows read Abe, Cid, Bob, Ann; "b" then matches Abe and Bob,
        // giving two rows.
        Chats.post("com.whatsapp", "Abe", "new");
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        EditText search = main.findViewById(R.id.search_box);

        Chats.row(list, "Bob").performLongClick();
        search.setText("b");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Deleting inside the filtered list must remove Bob, the row selected before the search,
        // not whatever now sits at Bob's position: Abe, Cid, Ann remain.
        main.findViewById(R.id.delete_selected_button).performClick();
        Chats.idle();
        search.setText("");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Abe", "Cid", "Ann"), Chats.rows(list, R.id.txtTitle));
    }

    @Test
    public void aRowSelectedBeforeANewTextMovesItsContactIsTheOneDeleted() {
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        Chats.row(list, "Bob").performLongClick();
        // Ann's new text moves her to the top (Ann, Cid, Bob); the delete must still take Bob,
        // leaving Ann, Cid.
        Chats.post("com.whatsapp", "Ann", "again");
        main.findViewById(R.id.delete_selected_button).performClick();
        Chats.idle();
        assertEquals(Arrays.asList("Ann", "Cid"), Chats.rows(list, R.id.txtTitle));
    }

    @Test
    public void aChatDeletedWhileSearchingStaysGoneOnceTheSearchIsCleared() {
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        EditText search = main.findViewById(R.id.search_box);

        // Ann is deleted while the list is filtered; once cleared, the full list must not bring
        // her back: Cid, Bob.
        search.setText("ann");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Chats.row(list, "Ann").performLongClick();
        main.findViewById(R.id.delete_selected_button).performClick();
        Chats.idle();
        search.setText("");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Cid", "Bob"), Chats.rows(list, R.id.txtTitle));
    }

    @Test
    public void aNewContactStaysListedAfterASearchAndADeleteAfterItTakesItsRow() {
        ChatWAMainActivity main = Chats.openMain(1);
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        EditText search = main.findViewById(R.id.search_box);
        // A contact posted while the screen is open appears at the top without reopening it.
        Chats.post("com.whatsapp", "Ivo", "new");
        assertEquals(Arrays.asList("Ivo", "Cid", "Bob", "Ann"), Chats.rows(list, R.id.txtTitle));

        // After a search and clear, Ivo must still be listed, and deleting Bob afterwards must not
        // take a neighbouring row.
        search.setText("b");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Ivo", "Cid", "Bob", "Ann"), Chats.rows(list, R.id.txtTitle));

        Chats.row(list, "Bob").performLongClick();
        main.findViewById(R.id.delete_selected_button).performClick();
        Chats.idle();
        assertEquals(Arrays.asList("Ivo", "Cid", "Ann"), Chats.rows(list, R.id.txtTitle));
    }

    @Test
    public void theTabsOfAClosedMainScreenTakeNoMoreTexts() {
        // Opened without a TabPosition extra.
        ActivityController<ChatWAMainActivity> controller = Robolectric.buildActivity(ChatWAMainActivity.class).setup();
        Chats.waitFor(() -> Chats.loaded(controller.get().getWindow().getDecorView()));
        // The eight list ids in tab order, matching the package names posted below.
        int[] listIds = {R.id.programming_list, R.id.fragment_tab2, R.id.fragment_tab3, R.id.fragment_tab4,
                R.id.fragment_tab5, R.id.fragment_tab6, R.id.fragment_tab7, R.id.fragment_tab8};
        List<RecyclerView> lists = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (int id : listIds) {
            RecyclerView list = controller.get().findViewById(id);
            lists.add(list);
            counts.add(list.getAdapter().getItemCount());
        }
        // After destroy, a text posted to each tab's package must leave every old list's count
        // unchanged.
        controller.pause().stop().destroy();
        for (String app : new String[]{"com.google.android.talk", "com.whatsapp", "com.bsb.hike", "com.google.android.apps.fireball",
                "com.facebook.orca", "com.tencent.mm", "jp.naver.line.android", "org.telegram.messenger"}) {
            Chats.post(app, "Dan", "late");
        }
        for (int i = 0; i < lists.size(); i++) {
            assertEquals(counts.get(i).intValue(), lists.get(i).getAdapter().getItemCount());
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsItsRowsSearchAndSelectionBar() {
        // TabPosition 1 selects the WhatsApp tab before recreation.
        ActivityController<ChatWAMainActivity> controller = Robolectric.buildActivity(ChatWAMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatWAMainActivity.class).putExtra("TabPosition", 1)).setup();
        Chats.waitFor(() -> Chats.loaded(controller.get().getWindow().getDecorView()));
        // recreate gives a new activity instance; rows, search and the selection bar must work on
        // it as on the first.
        ChatWAMainActivity main = controller.recreate().get();
        Chats.waitFor(() -> Chats.loaded(main.getWindow().getDecorView()));
        RecyclerView list = main.findViewById(R.id.fragment_tab2);
        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), Chats.rows(list, R.id.txtTitle));

        main.<EditText>findViewById(R.id.search_box).setText("ci");
        Chats.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Chats.row(list, "Cid").performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.selection_bar).getVisibility());
        main.onBackPressed(); // the selection is static: later tests start without it
    }
}
