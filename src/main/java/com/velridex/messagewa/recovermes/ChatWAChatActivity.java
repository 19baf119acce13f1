package com.velridex.messagewa.recovermes;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Shows the stored texts of one contact (personName) from one messaging app (PackageName). It
 * appends new texts when "Msg" local broadcasts arrive, and offers delete, text-file export and an
 * open-the-app button.
 */
public class ChatWAChatActivity extends AppCompatActivity {


    private CircularImageView circularImageViewDP;
    private Toolbar toolbar;
    private TextView chatName;
    private String personName, PackageName, contactInitial;
    private ChatWAChatModel chatWAChatModel;
    private ArrayList<ChatWAChatModel> modelArrayList;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ChatWAChatAdapter chatWAChatAdapter;
    private ChatWADatabaseHelper myDb;
    private ChatWADatabaseHelper chatWADatabaseHelper;
    private TextView chat_act_dp_null_txt;
    private ProgressBar progressBar;
    private AdView adView;
    private Button cancelButton, deleteButton;
    private ImageView backIcon, deleteIcon, mailIcon;
    private boolean booleanExtra;
    private int tab_position;
    private File requestFile;
    private String filename;
    private Intent resultIntent;
    private LinearLayout chat_reply;
    private int color_code;

    {
        // There are two helper instances: myDb serves reads and export, and chatWADatabaseHelper
        // serves the delete.
        myDb = new ChatWADatabaseHelper(this);
        chatWADatabaseHelper = new ChatWADatabaseHelper(this);
    }

    //Banner Ad
    void loadFacebookbannerads() {

        // The placement ID comes from the banner_fb string resource. banner_container is looked up
        // in the current layout, so this call must come after setContentView.
        adView = new AdView(this, getString(R.string.banner_fb),
                AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is "<own package>.Provider.ACTION_RETURN_FILE". SendConversation uses this
        // intent only to carry the exported file's URI.
        resultIntent = new Intent(getApplicationContext().getPackageName() + ".Provider.ACTION_RETURN_FILE");

        setContentView(R.layout.activity_chat);
        loadFacebookbannerads();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable gradient = this.getResources().getDrawable(R.drawable.gradientcolor);
            // setStatusBarColor and setNavigationBarColor only take effect with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. With transparent bars the gradient background
            // shows behind them.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(this.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(gradient);
        }

        // PersonName and PackageName must be present. viewAllTxt trims personName, and getAppColor
        // and startIntent switch on PackageName, so a null in either throws NullPointerException.
        booleanExtra = getIntent().getBooleanExtra("Boolean", false);
        personName = getIntent().getStringExtra("PersonName");
        contactInitial = getIntent().getStringExtra("ContactINIdpNULL");
        tab_position = getIntent().getIntExtra("TabPosition", 0);
        PackageName = getIntent().getStringExtra("PackageName");
        // PersonDP may be missing. A null bitmap is only logged and leaves the circle empty, while
        // chat_act_dp_null_txt still shows contactInitial.
        Bitmap personDP = getIntent().getParcelableExtra("PersonDP");

        if (personDP == null) {
            Log.d("BitMap", "NULL");
        }

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // A null title leaves only the custom chatName view showing the name.
        getSupportActionBar().setTitle(null);

        chatName = findViewById(R.id.chatName);
        chatName.setText(personName);

        circularImageViewDP = findViewById(R.id.chatDP);
        circularImageViewDP.setBorderColor(getResources().getColor(R.color.colorPrimary));
        circularImageViewDP.setBorderWidth(10f);
        // CircularImageView cannot draw a BitmapDrawable without a bitmap, so none is set then.
        if (personDP != null) {
            circularImageViewDP.setImageBitmap(personDP);
        }

        chat_act_dp_null_txt = findViewById(R.id.chat_act_dp_null_txt);
        chat_act_dp_null_txt.setText(contactInitial);

        progressBar = findViewById(R.id.progressbar_chatscreen);

        recyclerView = findViewById(R.id.chat_list);
        // The rows are read here on the main thread. LoadDATA only attaches the adapter to this
        // list.
        modelArrayList = viewAllTxt();

        recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getApplicationContext()));
        // Stacking from the end keeps the newest (last) text at the bottom when the list opens.
        linearLayoutManager.setStackFromEnd(true);

        new LoadDATA().execute();

        LocalBroadcastManager.getInstance(ChatWAChatActivity.this).registerReceiver(onNotice, new IntentFilter("Msg"));

        backIcon = findViewById(R.id.chatBack);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteIcon = findViewById(R.id.delete_chat_in_chat_Screen);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        mailIcon = findViewById(R.id.mail_conversation);
        mailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendConversation();
            }
        });


        //Reply_Button
        String reply_link = "Reply in " + PackageName;
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource.
        Drawable reply_icon=(getResources().getDrawable(R.drawable.ic_rounded_reply_button)).mutate();
        reply_icon.setColorFilter(getAppColor(), PorterDuff.Mode.SRC_IN );


        chat_reply =findViewById(R.id.reply_button);
        chat_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();
            }
        });

    }

    /**
     * On each "Msg" broadcast for PackageName, the newest stored text for PackageName is appended
     * if it belongs to personName. getLasttxt() runs twice here, and the appended model comes from
     * the second query. Any exception is only printed, and the list stays as it was.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (modelArrayList != null) {
                    if (PackageName.equals(intent.getStringExtra("package")) && getLasttxt() != null) {
                        modelArrayList.add(getLasttxt());
                        linearLayoutManager.setStackFromEnd(true);
                        chatWAChatAdapter.notifyDataSetChanged();
                    }
                } else {
                    modelArrayList = viewAllTxt();
                    recyclerView = findViewById(R.id.chat_list);
                    recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getApplicationContext()));
                    linearLayoutManager.setStackFromEnd(true);
                    chatWAChatAdapter = new ChatWAChatAdapter(getApplicationContext(), modelArrayList);
                    recyclerView.setAdapter(chatWAChatAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onResume() {
        // cancelAll() removes every notification this app has posted, for all contacts, whenever
        // the screen comes to the front.
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }
        super.onResume();
        // isActiveChat is false while this screen is in front and true after onPause or onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActiveChat", false).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActiveChat", true).apply();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActiveChat", true).apply();
        LocalBroadcastManager.getInstance(ChatWAChatActivity.this).unregisterReceiver(onNotice);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns every stored text for the trimmed name and PackageName: column 0 is the message,
     * column 1 the date/time. An empty result gives an empty list. The method also replaces the
     * modelArrayList field.
     */
    public ArrayList<ChatWAChatModel> viewAllTxt() {
        String trimmedName = personName.trim();
        modelArrayList = new ArrayList<>();
        Cursor res = myDb.getAllTxtMsg(trimmedName, PackageName);
        while (res.moveToNext()) {
            chatWAChatModel = new ChatWAChatModel();
            chatWAChatModel.setTxtmsg(res.getString(0));
            chatWAChatModel.setDtTm(res.getString(1));
            modelArrayList.add(chatWAChatModel);
        }
        res.close();
        return modelArrayList;
    }

    /**
     * Walks every row from getLastPosition(PackageName) and keeps the last one whose column 3,
     * once trimmed, equals personName. personName itself is not trimmed, so a name with
     * surrounding spaces never matches. Returns null when no row matches.
     */
    public ChatWAChatModel getLasttxt() {
        Cursor res = myDb.getLastPosition(PackageName);
        boolean is_any_txt = false;
        chatWAChatModel = new ChatWAChatModel();
        while (res.moveToNext()) {
            if (res.getString(3).trim().equals(personName)) {
                chatWAChatModel.setTxtmsg(res.getString(4));
                chatWAChatModel.setDtTm(res.getString(6));
                is_any_txt = true;
            }
        }
        res.close();
        if (is_any_txt){
            return chatWAChatModel;
        }else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts the main screen with the saved TabPosition, so the same tab is
        // selected, and finishes this screen.
        Intent intent = new Intent(this, ChatWAMainActivity.class);
        intent.putExtra("TabPosition", tab_position);
        startActivity(intent);
        finish();
    }

    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancelButton = dialog.findViewById(R.id.chat_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        deleteButton = dialog.findViewById(R.id.chat_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored text for this contact and app, then returns to the main
                // screen on the same tab.
                chatWADatabaseHelper.deleteAllTxt(personName, PackageName);
                Intent intent = new Intent(getApplicationContext(), ChatWAMainActivity.class);
                intent.putExtra("TabPosition", tab_position);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    void SendConversation() {
        // For example, personName "Ann" and PackageName "WhatsApp" give
        // <filesDir>/secrets/Ann's_WhatsApp_Conversation.txt. A "/" in personName adds directory
        // levels.
        filename = "secrets/" + personName + "'s_" + PackageName + "_Conversation.txt";
        requestFile = new File(getFilesDir(), filename);

        String trimmedName = personName.trim();
        Cursor res = myDb.getTicker(trimmedName, PackageName);

        // Both branches write the same content. An existing file is deleted first, so an export
        // never holds lines from an earlier one. Only one branch runs, so the cursor is read once.
        if (!requestFile.exists()) {

            //noinspection ResultOfMethodCallIgnored
            requestFile.getParentFile().mkdirs();

            // Each row becomes one line: column 0, a tab, column 1.
            try (PrintWriter out = new PrintWriter(requestFile)) {
                while (res.moveToNext()) {
                    out.print(res.getString(0));
                    out.print("\t");
                    out.print(res.getString(1));
                    out.println();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            requestFile.delete();
            requestFile = new File(getFilesDir(), filename);

            //noinspection ResultOfMethodCallIgnored
            requestFile.getParentFile().mkdirs();
            try (PrintWriter out = new PrintWriter(requestFile)) {
                while (res.moveToNext()) {
                    out.print(res.getString(0));
                    out.print("\t");
                    out.print(res.getString(1));
                    out.println();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        res.close();

        requestFile = new File(getFilesDir(), filename);

        // The authority "<package>.Provider" must match a FileProvider whose paths cover this
        // file. Otherwise getUriForFile throws IllegalArgumentException.
        final Uri uri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".Provider", requestFile);
        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        resultIntent.setDataAndType(uri, getContentResolver().getType(uri));

        // setData clears the type that setDataAndType just set, so resultIntent carries only the
        // URI that uri1 reads back.
        resultIntent.setData(uri);


        Uri uri1 = this.resultIntent.getData();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An empty recipient list leaves the address for the user to fill in.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, PackageName + " Chat Conversation with " + personName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please Find Attached Text File");
        // With the generic octet-stream type, any ACTION_SEND handler can appear in the chooser.
        // The read grant lets the chosen app open the file through the content URI.
        sendIntent.setType("application/octet-stream");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri1);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(Intent.createChooser(sendIntent, "Send Email"));

    }


    /**
     * Maps the PackageName label to the reply icon's colour. Labels must match exactly, including
     * case, and any other label gets the default colour.
     */
    private int getAppColor() {
        switch (PackageName) {
            case "WhatsApp":
                color_code = Color.parseColor("#25d366");
                break;
            case "Hike":
                color_code = Color.parseColor("#01ACFF");
                break;
            case "Allo":
                color_code = Color.parseColor("#fbbc05");
                break;
            case "Messenger":
                color_code = Color.parseColor("#0084ff");
                break;
            case "WeChat":
                color_code = Color.parseColor("#7bb32e");
                break;
            case "Line":
                color_code = Color.parseColor("#00c300");
                break;
            case "Telegram":
                color_code = Color.parseColor("#0088cc");
                break;
            default:
                color_code = Color.parseColor("#698996");
                break;
        }
        return color_code;
    }
    /**
     * For each known label, it checks with getPackageInfo, which throws NameNotFoundException when
     * the app is absent, and launches the app if found. Where two packages are listed, both are
     * checked, and each installed one is started in turn. The toast appears only when neither is
     * installed. Unknown labels do nothing.
     */
    private void startIntent() {

        PackageManager pm = getPackageManager();
        boolean app_installed = false, app_installed1 = false;
        switch (PackageName) {
            case "WhatsApp":
                try {
                    pm.getPackageInfo("com.whatsapp", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "Hike":
                try {
                    pm.getPackageInfo("com.bsb.hike", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.bsb.hike");
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "Allo":
                try {
                    pm.getPackageInfo("com.google.android.apps.fireball", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fireball");
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "Messenger":
                try {
                    pm.getPackageInfo("com.facebook.orca", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                try {
                    pm.getPackageInfo("com.facebook.mlite", 0);
                    app_installed1 = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed1 = false;
                }
                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                    startActivity(launchIntent);
                }
                if (app_installed1) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.mlite");
                    startActivity(launchIntent);
                }
                if ((!app_installed) && !app_installed1) {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "WeChat":
                try {
                    pm.getPackageInfo("com.tencent.mm", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "Line":
                try {
                    pm.getPackageInfo("jp.naver.line.android", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                try {
                    pm.getPackageInfo("com.linecorp.linelite", 0);
                    app_installed1 = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed1 = false;
                }

                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                    startActivity(launchIntent);
                }
                if (app_installed1) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.linecorp.linelite");
                    startActivity(launchIntent);
                }
                if ((!app_installed) && !app_installed1) {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
            case "Telegram":
                try {
                    pm.getPackageInfo("org.telegram.messenger", 0);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }

                try {
                    pm.getPackageInfo("org.thunderdog.challegram", 0);
                    app_installed1 = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed1 = false;
                }

                if (app_installed) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");
                    startActivity(launchIntent);
                }
                if (app_installed1) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.thunderdog.challegram");
                    startActivity(launchIntent);
                }
                if ((!app_installed) && !app_installed1) {
                    Toast.makeText(getApplicationContext(), "App Not Installed!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * onPreExecute hides the list and shows the spinner, and onPostExecute, on the UI thread,
     * attaches the adapter to the rows loaded in onCreate and swaps the two back.
     */
    private class LoadDATA extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            chatWAChatAdapter = new ChatWAChatAdapter(getApplicationContext(), modelArrayList);
            recyclerView.setAdapter(chatWAChatAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


}
