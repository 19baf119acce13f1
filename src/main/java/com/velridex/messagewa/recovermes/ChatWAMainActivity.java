package com.velridex.messagewa.recovermes;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The main screen: a tab per chat app, the WhatsApp tab's search box and its selection bar.
 * "TabPosition" in the intent picks the tab that shows first.
 */
public class ChatWAMainActivity extends AppCompatActivity implements ChatWATab1.OnFragmentInteractionListener,
        ChatWATab2.OnFragmentInteractionListener, ChatWATab3.OnFragmentInteractionListener,
        ChatWATab4.OnFragmentInteractionListener, ChatWATab5.OnFragmentInteractionListener,
        ChatWATab6.OnFragmentInteractionListener, ChatWATab7.OnFragmentInteractionListener,
        ChatWATab8.OnFragmentInteractionListener, ChatWAOnmultipleselection {

    static final String[] TITLES = {"Hangout", "WhatsApp", "Hike", "Allo", "Messenger", "WeChat", "Line", "Telegram"};
    private ChatWATab2 chatWATab2;
    private LinearLayout selectionBar;
    private TextView selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew, not restored: Android can't rebuild ChatWATab2 without this
        // activity as its ChatWAOnmultipleselection.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        chatWATab2 = new ChatWATab2(this);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Every tab stays alive, so each one hears its "Msg" broadcasts and the search box always
        // finds the WhatsApp tab's adapter.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ChatWATab1();
                    case 1:
                        return chatWATab2;
                    case 2:
                        return new ChatWATab3();
                    case 3:
                        return new ChatWATab4();
                    case 4:
                        return new ChatWATab5();
                    case 5:
                        return new ChatWATab6();
                    case 6:
                        return new ChatWATab7();
                    default:
                        return new ChatWATab8();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("TabPosition", 0));

        EditText searchBox = findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chatWATab2.onTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        selectionBar = findViewById(R.id.selection_bar);
        selectedCount = findViewById(R.id.selected_count);
        findViewById(R.id.select_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatWATab2.Selectall();
            }
        });
        findViewById(R.id.delete_selected_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatWATab2.deleteSelectedChats("WhatsApp");
                chatWATab2.changedata();
                selectionBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onSelectionclick(int count) {
        selectedCount.setText(getString(R.string.selected_count, count));
    }

    @Override
    public void onMultipleselect(boolean isMultipleselect) {
        selectionBar.setVisibility(isMultipleselect ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (selectionBar.getVisibility() == View.VISIBLE) {
            chatWATab2.unselectall();
            selectionBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
