/*
 * Shows one row per contact for the entries that ChatWADatabaseHelper holds under the "Line" key,
 * keeping only each name's latest entry. onCreateView loads every row through viewAll, switches
 * between the list and the placeholder, starts LoadDATA to attach the adapter, and registers
 * onNotice for local "Msg" broadcasts. onNotice acts only when the broadcast's package extra
 * equals the key. It then either appends the newest row and drops that name's older rows, or
 * rebuilds the whole list, and it empties the list on a delete flag. The fields Name and
 * chatWAModel are scratch state that getLastElement and viewAll write and that onNotice reads
 * right after calling getLastElement.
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

public class ChatWATab7 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key passed to both database queries and to the adapter, and compared with each broadcast's
     * package extra; it selects which stored entries this tab shows.
     */
    private final String PackageName = "Line";
    private String mParam1;
    private ProgressBar progressBar;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView, so getLastElement and viewAll can only run after the view exists.
     */
    private ChatWADatabaseHelper myDb;
    /**
     * Model built most recently by viewAll or getLastElement; onNotice re-adds this exact object
     * after removing entries by name.
     */
    private ChatWAModel chatWAModel;
    /**
     * Name from the last cursor row read; onNotice uses it as the key for removing duplicates.
     */
    private String Name;
    private String Msg;
    /**
     * The list the adapter displays; onNotice changes it in place so notifyDataSetChanged shows
     * the changes, while viewAll replaces it with a new list.
     */
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private RecyclerView contactList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    private View view;
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    private LinearLayoutManager linearLayoutManager;

    public ChatWATab7() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments bundle, so onCreate can read them back even after
     * the system recreates the fragment.
     */
    public static ChatWATab7 newInstance(String param1, String param2) {
        ChatWATab7 fragment = new ChatWATab7();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab7, container, false);

        myDb = new ChatWADatabaseHelper(getContext());
        // Loaded on the main thread before the views are looked up, so the empty check below
        // reflects what the database held at this moment.
        chatWAModelArrayList = viewAll();

        contactList = view.findViewById(R.id.fragment_tab7);
        contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_line);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_line);
        progressBar = view.findViewById(R.id.progressbar_line);

        // With no rows, the placeholder text and image replace the list.
        if (chatWAModelArrayList.isEmpty()) {
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        } else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }

        // Reverse layout puts the last list item at the top; entries are appended at the end, so
        // the most recently added contact appears first.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        // LoadDATA hides the list and shows the progress bar, then attaches an adapter over the
        // already loaded list.
        new LoadDATA().execute();

        // Registered once per created view and removed in onDestroyView; only the "Msg" action
        // reaches onNotice.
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
        // The host must implement the listener interface; attaching to any other context throws at
        // once.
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
     * Reads the cursor from getLastPosition into one new model; if several rows come back each
     * overwrites it, so the last row wins, and with no rows an empty model returns and Name keeps
     * its earlier value. Besides returning the model, it sets the Name, Msg and chatWAModel
     * fields.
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
            // Column 2 holds image bytes; decodeStream yields null when they don't decode, and
            // that null is stored on the model unchanged.
            byte[] image = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);

            chatWAModel.setImage(theImage);
        }
        // Closed only after every row is copied, since cursor values can't be read after closing.
        res.close();
        return chatWAModel;
    }


    /**
     * Builds a fresh list from every row of getAllData and also assigns it to the field, so an
     * adapter holding the old list no longer sees later changes.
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

            byte[] image = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);
            chatWAModel.setImage(theImage);

            // Keep only the latest entry per contact name
            ListIterator<ChatWAModel> itr = chatWAModelArrayList.listIterator();
            while (itr.hasNext()) {
                if (itr.next().getName().equals(Name)) {
                    itr.remove();
                }
            }
            // Removing first and then appending orders entries by their latest row. For example,
            // rows A1, B, A2 give [A1], then [A1, B], then [B, A2].
            chatWAModelArrayList.add(chatWAModel);
        }
        res.close();
        return chatWAModelArrayList;

    }

    /**
     * Runs its two UI callbacks on the main thread, one before and one after the background step,
     * so the spinner shows until the adapter is set.
     */
    private class LoadDATA extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter receives the same list object that onNotice later changes, which is why
            // notifyDataSetChanged is enough there.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);

            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    }


    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "Msg" broadcast reaches every registered tab; the package extra decides which
            // tab responds.
            String CompairPackage = intent.getStringExtra("package");
            boolean DeleteTrue = intent.getBooleanExtra("DeleteIntent",false);


            if (CompairPackage.equals(PackageName)) {
                Log.d("BDBDBDB",PackageName);

                try {
                    // Incremental path, used when a list already exists, for example after
                    // onCreateView.
                    if (chatWAModelArrayList != null) {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);

                        // getLastElement sets Name to the newest row's name, and the loop then
                        // removes every entry with that name, including the one just added, before
                        // the same object is appended again. For example, [A, B] with a newest B
                        // becomes [A, B, B], then [A], then [A, B].
                        chatWAModelArrayList.add(getLastElement());
                        ListIterator<ChatWAModel> itr = chatWAModelArrayList.listIterator();
                        while (itr.hasNext()) {
                            if (itr.next().getName().equals(Name)) {
                                itr.remove();
                            }
                        }
                        chatWAModelArrayList.add(chatWAModel);

                        chatWAProgrammingAdapter.notifyDataSetChanged();

                    } else {

                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);

                        // Full rebuild path: it reloads all rows, then binds a new layout manager
                        // and adapter with the same reversed order as onCreateView.
                        chatWAModelArrayList = viewAll();

                        contactList = view.findViewById(R.id.fragment_tab7);

                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);

                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                } catch (Exception e) {
                    // Failures in either path are printed and otherwise ignored, and the delete
                    // check below still runs.
                    e.printStackTrace();
                }

                // A delete broadcast empties the in-memory list, tells the adapter and shows the
                // placeholder.
                if (DeleteTrue == true){
                    // This runs after the update above, so a delete broadcast first appends the
                    // last row and then clears the whole list.
                    chatWAModelArrayList.clear();
                    chatWAProgrammingAdapter.notifyDataSetChanged();
                    contactList.setVisibility(View.GONE);
                    tab_bg_txt.setVisibility(View.VISIBLE);
                    tab_bg_img.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Draws a horizontal divider under each visible row, inset from both sides.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // The divider stops 35 pixels inside the padding on the left and on the right.
            int dividerLeft = parent.getPaddingLeft() + 35;
            int dividerRight = parent.getWidth() - parent.getPaddingRight() - 35;

            Log.d("ZPaddinggggg",dividerLeft+"   "+dividerRight);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height; a child ending at 200 with margin 0 and a 2-pixel
                // drawable gets a divider from 200 to 202.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

                mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                // onDrawOver paints after the rows, so the divider sits on top of any item content
                // that overlaps it.
                mDivider.draw(c);
            }
        }
    }

}
