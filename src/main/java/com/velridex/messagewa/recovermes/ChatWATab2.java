/*
 * Shows one list row per contact for the "WhatsApp" package, and adds search, multi-selection and
 * deletion through ChatWAProgrammingAdapter. onCreateView reads rows through viewAll, starts
 * LoadDATA to attach an adapter over a copy of the list, and registers onNotice for local "Msg"
 * broadcasts, which onDestroyView unregisters. A new-message broadcast goes through changedata,
 * which rereads the database, builds a new adapter and carries the selection over from the old
 * one. onTextChange, deleteSelectedChats, Selectall and unselectall forward to whichever adapter
 * is current, and the adapter can toggle the empty-state views back through onnoresult.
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

public class ChatWATab2 extends Fragment implements ChatWANoResultfound {
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ChatWADatabaseHelper myDb;
    private ChatWAModel chatWAModel;
    private RecyclerView contactList;
    /**
     * Each instance has its own adapter, so the methods below act on this tab's list.
     */
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    /**
     * Key for the database queries and the filter on each broadcast's "package" extra.
     */
    private final String PackageName = "WhatsApp";
    private String Name,Msg,searchtext;
    /**
     * Set only by the constructor and handed to every adapter this fragment builds.
     */
    private ChatWAOnmultipleselection chatWAOnmultipleselection;
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    private ProgressBar progressBar;

    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public ChatWATab2(ChatWAOnmultipleselection chatWAOnmultipleselection) {
        this.chatWAOnmultipleselection = chatWAOnmultipleselection;
    }

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tab2, container, false);
        myDb = new ChatWADatabaseHelper(getContext());
        // viewAll queries myDb, so the helper must exist first.
        chatWAModelArrayList = viewAll();
        contactList =  view.findViewById(R.id.fragment_tab2);
        contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_whatsapp);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_whatsapp);
        progressBar = view.findViewById(R.id.progressbar_whatsapp);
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
        linearLayoutManager.setStackFromEnd(true);
        // Reversed layout puts the last list element, the contact whose row came last, at the top.
        linearLayoutManager.setReverseLayout(true);
        // chatWAProgrammingAdapter stays null until onPostExecute runs, and every method here that
        // forwards to it needs it set.
        new LoadDATA().execute();

        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(onNotice,
                new IntentFilter("Msg"));

        return view;
    }


    /**
     * Runs the adapter's Filter, which filters off the UI thread and publishes the result on it;
     * callable only once LoadDATA has built the adapter.
     */
    public void onTextChange(String search)
    {
        chatWAProgrammingAdapter.getFilter().filter(search);
    }

    private class LoadDATA extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] objects) {

            // Nothing to load here: viewAll already ran in onCreateView, so the task only shows
            // the progress bar until the adapter is attached.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter shows a copy: the "Msg" handler reorders this list before changedata()
            // moves the selection from the rows shown.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), new ArrayList<>(chatWAModelArrayList), PackageName,chatWAOnmultipleselection,ChatWATab2.this);
            contactList.setAdapter(chatWAProgrammingAdapter);
            contactList.setVisibility(View.VISIBLE);
            // The list becomes visible even when empty; the empty-state views keep what
            // onCreateView set.
            progressBar.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other packages fall through without any change.
            String pack = intent.getStringExtra("package");
            boolean delete = intent.getBooleanExtra("DeleteIntent",false);
            if (pack.equals(PackageName)) {
                Log.d("BDBDBDB", PackageName);
                try {
                    if (chatWAModelArrayList != null)
                    {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // changedata() reloads the list from the database, where the newest
                        // text puts its contact last, so the adapter's search copy holds it too.
                        changedata();
                    }else {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // When the list is missing, the adapter is built straight over
                        // chatWAModelArrayList instead of a copy, and no selection is carried
                        // over.
                        chatWAModelArrayList = viewAll();
                        contactList = view.findViewById(R.id.fragment_tab2);
                        linearLayoutManager = new LinearLayoutManager(getContext());
                        contactList.setLayoutManager(linearLayoutManager);
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList, PackageName,chatWAOnmultipleselection,ChatWATab2.this);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                } catch (Exception e) {
                    // Failures are only printed; the delete check below still runs.
                    e.printStackTrace();
                }
                // A "DeleteIntent" broadcast empties chatWAModelArrayList and shows the
                // empty-state views; the database is not changed here.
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver belongs to the view that onCreateView registered it for.
        LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(onNotice);
    }

    @Override
    public void onnoresult(boolean noResult) {
        if (noResult)
        {
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        }else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }
    }

    /**
     * One model per contact name: each row removes earlier models with its name and is appended,
     * so rows A, B, A give [B, A] holding the second A row. It replaces chatWAModelArrayList and
     * leaves chatWAModel and Name on the last row; column 2 is the image bytes, 3 the name, 4 the
     * text and 6 the date-time.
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
     * Like the selection methods below, this delegates to the adapter and needs it to exist.
     */
    public void deleteSelectedChats(String packageName)
    {
        chatWAProgrammingAdapter.deleteChats(packageName);
    }

    /**
     * Reloads the list from the database and replaces the adapter with a new one built
     * over it, so rows deleted from a filtered list stay gone. Selected contacts stay selected.
     */
    public void changedata()
    {
        // The old adapter is kept only to copy its selection; it is null if changedata runs before
        // LoadDATA built the first adapter, and then nothing is carried over.
        ChatWAProgrammingAdapter replaced = chatWAProgrammingAdapter;
        chatWAModelArrayList = viewAll();
        // The new adapter gets its own copy, so later changes to chatWAModelArrayList do not reach
        // its rows until changedata runs again.
        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), new ArrayList<>(chatWAModelArrayList), PackageName,chatWAOnmultipleselection,ChatWATab2.this);
        if (replaced != null) {
            chatWAProgrammingAdapter.takeSelectionOf(replaced);
        }
        // Swapping the adapter makes the list rebind every row from the new data; search text
        // entered earlier is not applied to the new adapter here.
        contactList.setAdapter(chatWAProgrammingAdapter);
    }
    /**
     * Both selection helpers act on the current adapter, so after changedata they reach the new
     * one, not the replaced one.
     */
    public void unselectall()
    {
        chatWAProgrammingAdapter.unselectall();
    }
    public void Selectall()
    {
        chatWAProgrammingAdapter.selectall();
    }

    /**
     * Draws the divider under each visible row, inset 35 pixels from both padded edges; at width
     * 1080 with no padding it spans x from 35 to 1045.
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

                // The divider sits just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
