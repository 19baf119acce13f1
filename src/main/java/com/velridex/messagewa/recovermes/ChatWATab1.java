/*
 * Shows one list row per contact for the "Hangout" package, reading rows from ChatWADatabaseHelper
 * and keeping the list current while the view exists. onCreateView reads all rows through viewAll
 * and chooses between the empty-state views and the list. It then starts LoadDATA, which attaches
 * the adapter on the UI thread, and registers onNotice for local "Msg" broadcasts; onDestroyView
 * unregisters it. onNotice either moves the newest contact to the end of the shared list through
 * getLastElement or, on a delete broadcast, empties that list. The fields chatWAModel, Name and
 * chatWAModelArrayList are shared state written by viewAll and getLastElement and read by
 * onNotice.
 */
package com.velridex.messagewa.recovermes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.ListIterator;

public class ChatWATab1 extends Fragment {

    public ChatWATab1() {
    }

     /**
      * Stores both strings in the argument bundle so onCreate can read them back into mParam1 and
      * mParam2, also when the system recreates the fragment through the no-argument constructor.
      */
     public static ChatWATab1 newInstance(String param1, String param2) {
        ChatWATab1 fragment = new ChatWATab1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    private View view;
    private ChatWADatabaseHelper myDb;
    private ChatWAModel chatWAModel;
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private RecyclerView contactList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    /**
     * Key passed to both database queries and compared with each broadcast's "package" extra, so
     * only rows and broadcasts for this value reach this tab.
     */
    private final String PackageName = "Hangout";
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

     view = inflater.inflate(R.layout.fragment_tab1, container, false);
     myDb = new ChatWADatabaseHelper(getContext());
     // viewAll queries myDb, so the helper has to be created on the line before.
     chatWAModelArrayList = viewAll();
     tab_bg_txt = view.findViewById(R.id.tab_bg_txt_hangout);
     tab_bg_img = view.findViewById(R.id.tab_bg_img_hangout);
     progressBar = view.findViewById(R.id.progressbar_hangout);
     contactList = view.findViewById(R.id.programming_list);
     contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
     // This choice is made once from the freshly read list; later changes to the empty-state views
     // come from onNotice.
     if (chatWAModelArrayList.isEmpty())
     {
            contactList.setVisibility(View.GONE);
         tab_bg_txt.setVisibility(View.VISIBLE);
         tab_bg_img.setVisibility(View.VISIBLE);
     }else
     {
         contactList.setVisibility(View.VISIBLE);
         tab_bg_txt.setVisibility(View.GONE);
         tab_bg_img.setVisibility(View.GONE);
     }

     linearLayoutManager = new LinearLayoutManager(getContext());
    contactList.setLayoutManager(linearLayoutManager);
     // With reverseLayout the last list element is laid out at the top, so the contact that
     // viewAll appended last, the one with the latest row, appears first.
     linearLayoutManager.setStackFromEnd(true);
            linearLayoutManager.setReverseLayout(true);

            // onPreExecute runs right away on this thread, hiding the list and showing the
            // progress bar; onPostExecute runs later on the UI thread, so until then
            // chatWAProgrammingAdapter is still null.
            new LoadDATA().execute();
     // Listens on the app-local broadcast manager for action "Msg"; onDestroyView removes this
     // same receiver.
     LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(onNotice, new IntentFilter("Msg"));
     return view;
    }
    private class LoadDATA extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // No background work: the rows were already read in onCreateView, so the task only
            // defers the adapter setup behind the progress bar.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // views may only be touched on the UI thread
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList, PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);
            // The list is made visible even when it is empty; the empty-state text and image keep
            // the visibility onCreateView gave them.
            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private OnFragmentInteractionListener mListener;

    private String Name,Msg;

    /**
     * Acts only when the broadcast's "package" extra equals PackageName; other packages'
     * broadcasts are ignored here.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pack = intent.getStringExtra("package");
            boolean delete = intent.getBooleanExtra("DeleteIntent",false);
            if (pack.equals(PackageName)) {
                Log.d("BDBDBDB", PackageName);
                try {
                    if (chatWAModelArrayList != null)
                    {
                        Log.d("BDBDBDB", "NOT_NULL");
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // getLastElement also sets Name and chatWAModel from the newest row, so
                        // newchatWAModel and chatWAModel are the same object.
                        ChatWAModel newchatWAModel = getLastElement();
                        chatWAModelArrayList.add(newchatWAModel);
                        // drop older entries of the same contact, then re-add the newest one
                        ListIterator<ChatWAModel> itr = chatWAModelArrayList.listIterator();
                        while (itr.hasNext()) {
                                ChatWAModel existing = itr.next();
                                if (existing.getName().equals(Name)) {
                                itr.remove();
                            }
                        }
                        chatWAModelArrayList.add(chatWAModel);
                        chatWAProgrammingAdapter.notifyDataSetChanged();
                    }else {
                        Log.d("BDBDBDB", "NULL");
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // Without a list the whole view state is rebuilt from the database: a new
                        // list, layout manager and adapter, with the same reversed layout as
                        // onCreateView.
                        chatWAModelArrayList = viewAll();
                        contactList = view.findViewById(R.id.programming_list);
                        linearLayoutManager = new LinearLayoutManager(getContext());
                        contactList.setLayoutManager(linearLayoutManager);
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList, PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                } catch (Exception e) {
                    // Any failure in the update is only printed, and the delete check below still
                    // runs.
                    e.printStackTrace();
                }
                // A broadcast with "DeleteIntent" true empties the in-memory list and shows the
                // empty-state views; the database is not touched here.
                if (delete)
                {
                    chatWAModelArrayList.clear();
                    chatWAProgrammingAdapter.notifyDataSetChanged();
                    contactList.setVisibility(View.GONE);
                    tab_bg_txt.setVisibility(View.VISIBLE);
                    tab_bg_img.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Reads myDb.getLastPosition for this package into a fresh model; if the cursor has several
     * rows each overwrites the same model, so the last one wins, and with no rows the model stays
     * unset and Name keeps its previous value. Column 2 holds the image bytes, 3 the name, 4 the
     * message text and 6 the date-time.
     */
    public ChatWAModel getLastElement() {
        Cursor cursor = myDb.getLastPosition(PackageName);
        chatWAModel  = new ChatWAModel();
        while (cursor.moveToNext()) {
            Name = cursor.getString(3);
            Msg = cursor.getString(4);
                chatWAModel.setName(cursor.getString(3));
                chatWAModel.setTxtmsg(cursor.getString(4));
                chatWAModel.setDtTm(cursor.getString(6));
            byte[] imageByte = cursor.getBlob(2);
            ByteArrayInputStream bais = new ByteArrayInputStream(imageByte);
            // decodeStream returns null when the bytes are not a decodable image, so the model's
            // image can be null.
            Bitmap bmp = BitmapFactory.decodeStream(bais);
            chatWAModel.setImage(bmp);

        }
        cursor.close();
        return chatWAModel;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver belongs to the view that onCreateView registered it for.
        LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(onNotice);
    }

    /**
     * Builds one model per contact name: for each row it removes any earlier model with the same
     * name and appends the new one, so each name ends at the position of its last row. Rows A, B,
     * A give [B, A] holding the second A row. It also replaces chatWAModelArrayList and leaves
     * chatWAModel and Name on the last row read.
     */
    public ArrayList<ChatWAModel> viewAll() {
        Cursor cursor = myDb.getAllData(PackageName);
        chatWAModelArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
                chatWAModel = new ChatWAModel();
                Name = cursor.getString(3);
                Msg = cursor.getString(4);
                chatWAModel.setName(cursor.getString(3));
                chatWAModel.setTxtmsg(cursor.getString(4));
                chatWAModel.setDtTm(cursor.getString(6));
                byte[] imageByte = cursor.getBlob(2);
                ByteArrayInputStream bais = new ByteArrayInputStream(imageByte);
                Bitmap bmp = BitmapFactory.decodeStream(bais);
                chatWAModel.setImage(bmp);
                ListIterator<ChatWAModel> itr = chatWAModelArrayList.listIterator();
                while (itr.hasNext()) {
                    ChatWAModel existing = itr.next();
                    if (existing.getName().equals(Name)) {
                        itr.remove();
                    }
                }
                chatWAModelArrayList.add(chatWAModel);
        }
        cursor.close();
        return chatWAModelArrayList;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Draws the divider drawable under each visible row, inset 35 pixels from both padded edges;
     * in a 1080-pixel-wide list with no padding it spans x from 35 to 1045.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int padding = 35;
            int left = parent.getPaddingLeft() + padding;
            int right = parent.getWidth() - parent.getPaddingRight() - padding;
            Log.d("ZPaddinggggg",""+left+"   "+right);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
