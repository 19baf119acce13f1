/*
 * Shows one messaging source's saved chats as a list with one row per contact, and keeps that list
 * current while the fragment's view exists. onCreateView reads every stored row for the
 * PackageName value through ChatWADatabaseHelper.viewAll and keeps the newest entry per name. It
 * then sets up the RecyclerView, and LoadDATA attaches the adapter. A local broadcast with action
 * "Msg" and a matching "package" extra runs onNotice. It reads the newest row through
 * getLastElement and replaces that contact's entry, or clears the list when the "DeleteIntent"
 * flag is set. The receiver is registered in onCreateView and unregistered in onDestroyView.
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

public class ChatWATab3 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;

    private OnFragmentInteractionListener mListener;
    private ProgressBar progressBar;

    private RecyclerView contactList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    /**
     * Created in onCreateView, so viewAll, getLastElement and onNotice can only run after the view
     * has been built.
     */
    private ChatWADatabaseHelper myDb;
    /**
     * Holds at most one entry per contact name; viewAll, onNotice and the adapter all read this
     * same list.
     */
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set from column 3 and column 4 of the last cursor row read; onNotice uses Name right after
     * getLastElement to find that contact's older entries.
     */
    private String Name,Msg;
    /**
     * Passed to every database query and compared with each broadcast's "package" extra, so this
     * tab only ever reacts to its own source.
     */
    private final String PackageName="Hike";
    /**
     * Holds the model most recently built by viewAll or getLastElement; onNotice appends it after
     * removing that contact's older entries.
     */
    private ChatWAModel chatWAModel;

    public ChatWATab3() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments Bundle so they survive when the system recreates the
     * fragment; onCreate reads them back.
     */
    public static ChatWATab3 newInstance(String param1, String param2) {
        ChatWATab3 fragment = new ChatWATab3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_tab3, container, false);

        myDb = new ChatWADatabaseHelper(getContext());

        // Loaded before the views are looked up, because the empty check below decides which of
        // them is visible.
        chatWAModelArrayList = viewAll();

        contactList = view.findViewById(R.id.fragment_tab3);

        contactList.addItemDecoration(new SimpleDividerItemDecoration( getActivity() ) );

        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_hike);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_hike);
        progressBar=view.findViewById(R.id.progressbar_hike);

        // An empty result hides the list and shows the placeholder text and image in its place.
        if (chatWAModelArrayList.isEmpty()) {
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        }else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }

        // With a reversed layout the last list index, where new entries are appended, is drawn
        // first, so the newest contact appears at the top.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        // onPreExecute and onPostExecute of this task toggle the progress bar and attach the
        // adapter to the list that viewAll has already filled.
        new LoadDATA().execute();
        // Registered against the view's context; onDestroyView removes the same receiver instance.
        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(onNotice, new IntentFilter("Msg"));
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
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


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds one model from the cursor that getLastPosition returns. If there are several rows,
     * each one overwrites the same model, so the last row wins. If there are none, an empty model
     * comes back and Name keeps its previous value.
     */
    public ChatWAModel getLastElement() {

        Cursor res = myDb.getLastPosition(PackageName);
        chatWAModel = new ChatWAModel();
        while (res.moveToNext()) {
            Name = res.getString(3);
            Msg = res.getString(4);
            chatWAModel.setName(res.getString(3));
            chatWAModel.setTxtmsg(res.getString(4));
            chatWAModel.setDtTm(res.getString(6));
            Bitmap bitmap = null;
            // Column 2 holds the contact image as bytes; BitmapFactory decodes it into the Bitmap
            // stored on the model.
            byte[] img = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(img);
            bitmap = BitmapFactory.decodeStream(imageStream);
            chatWAModel.setImage(bitmap);

        }
        res.close();
        return chatWAModel;
    }


    /**
     * Reads every stored row for PackageName in cursor order and rebuilds the list from scratch.
     * Each new row replaces any earlier entry with the same name and goes to the end of the list.
     */
    public ArrayList<ChatWAModel> viewAll() {

        Cursor res = myDb.getAllData(PackageName);
        chatWAModelArrayList = new ArrayList<>();
        while (res.moveToNext()) {
            chatWAModel = new ChatWAModel();
            Name = res.getString(3);
            Msg = res.getString(4);
            chatWAModel.setName(res.getString(3));
            chatWAModel.setTxtmsg(res.getString(4));
            chatWAModel.setDtTm(res.getString(6));
            Bitmap bitmap = null;
            byte[] img = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(img);
            bitmap = BitmapFactory.decodeStream(imageStream);
            chatWAModel.setImage(bitmap);
            // keep only the latest entry per contact name
            ListIterator<ChatWAModel> iter = chatWAModelArrayList.listIterator();
            // Example: rows A1, B, A2 give [A1], then [A1, B], then A1 is removed and A2 added,
            // leaving [B, A2].
            while (iter.hasNext()) {
                if (iter.next().getName().equals(Name))
                    iter.remove();
            }
            chatWAModelArrayList.add(chatWAModel);
        }
        res.close();
        return chatWAModelArrayList;
    }

    /**
     * Declared with the raw AsyncTask type, so params and result are plain Objects; doInBackground
     * returns null and does no work.
     */
    private class LoadDATA extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object aObject) {
            super.onPostExecute(aObject);
            // The adapter wraps the same list object that onNotice later changes, so
            // notifyDataSetChanged there redraws these rows.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);

            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Draws a divider line under each visible child, inset 35 px from both padded edges.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;
        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Example: width 1080 with no padding gives left 35 and right 1045.
            int left = parent.getPaddingLeft()+35;
            int right = parent.getWidth() - parent.getPaddingRight()-35;
            Log.d("ZPaddinggggg", left + "   " + right);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just under the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }


    /**
     * Reacts only to broadcasts whose "package" extra equals PackageName. The contact update runs
     * inside a try block, so a failing step is printed and skipped; the delete handling after the
     * try still runs.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pack = intent.getStringExtra("package");
            boolean myData = intent.getBooleanExtra("DeleteIntent", false);
            if(pack.equals(PackageName))
            {
                Log.d("BDBDBDB","hike");
                try {
                    if (chatWAModelArrayList != null ) {

                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);

                        // getLastElement sets Name and chatWAModel. The loop then removes every
                        // entry with that name, including the one just added, and the following
                        // add leaves exactly one entry for the contact, at the end of the list.
                        chatWAModelArrayList.add(getLastElement());
                        ListIterator<ChatWAModel> iter = chatWAModelArrayList.listIterator();
                        while (iter.hasNext()) {
                            if (iter.next().getName().equals(Name))
                                iter.remove();
                        }

                        chatWAModelArrayList.add(chatWAModel);
                        chatWAProgrammingAdapter.notifyDataSetChanged();


                    } else {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // When no list exists yet, the list, layout manager and adapter are all
                        // rebuilt from the database, just as onCreateView does.
                        chatWAModelArrayList = viewAll();
                        contactList = view.findViewById(R.id.fragment_tab3);
                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList, PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With "DeleteIntent" set, the list is emptied after any update above and the
                // placeholder is shown again.
                if (myData) {
                    chatWAModelArrayList.clear();
                    chatWAProgrammingAdapter.notifyDataSetChanged();
                    contactList.setVisibility(View.GONE);
                    tab_bg_txt.setVisibility(View.VISIBLE);
                    tab_bg_img.setVisibility(View.VISIBLE);
                }

            }

        }
    };

}
