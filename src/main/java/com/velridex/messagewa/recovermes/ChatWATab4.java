/*
 * Lists saved chats for one messaging source, with one row per contact, and refreshes that list
 * while the fragment's view is alive. At onCreateView, viewAll reads all rows for the PackageName
 * value from ChatWADatabaseHelper and keeps the newest entry per name. The RecyclerView is then
 * set up and LoadDATA attaches the adapter. The onNotice receiver listens for local "Msg"
 * broadcasts whose "package" extra matches. It replaces that contact's entry with the newest
 * stored row, or empties the list when the "DeleteIntent" extra is true. Registration happens in
 * onCreateView and unregistration in onDestroyView.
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

public class ChatWATab4 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;

    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;
    private RecyclerView contactList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    /**
     * Built in onCreateView; viewAll, getLastElement and onNotice all query through it, so none of
     * them can run earlier.
     */
    private ChatWADatabaseHelper myDb;
    /**
     * Shared by viewAll, onNotice and the adapter, and holds no more than one entry per contact
     * name.
     */
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Overwritten from cursor columns 3 and 4 on every row read; onNotice matches Name after
     * getLastElement to remove that contact's older entries.
     */
    private String Name,Msg;
    /**
     * The key for every database query and the value each broadcast's "package" extra must equal.
     */
    private final String PackageName="Allo";
    /**
     * The last model that viewAll or getLastElement built; onNotice appends it once that contact's
     * old entries are gone.
     */
    private ChatWAModel chatWAModel;

    public ChatWATab4() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments Bundle, which outlives fragment recreation; onCreate
     * copies them back into fields.
     */
    public static ChatWATab4 newInstance(String param1, String param2) {
        ChatWATab4 fragment = new ChatWATab4();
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
         view = inflater.inflate(R.layout.fragment_tab4, container, false);

        myDb = new ChatWADatabaseHelper(getContext());

        // Read before the views are found, since its size decides what the following block shows.
        chatWAModelArrayList = viewAll();

        contactList = view.findViewById(R.id.fragment_tab4);

        contactList.addItemDecoration(new SimpleDividerItemDecoration( getActivity() ) );

        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_allo);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_allo);
        progressBar=view.findViewById(R.id.progressbar_allo);

        // If no rows came back, the list is hidden and the placeholder text and image appear.
        if (chatWAModelArrayList.isEmpty()) {
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        }else {

            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }
        // Reversing the layout draws the highest list index first, and that is where new entries
        // are appended, so the latest contact is on top.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // This task hides the list behind the progress bar and then attaches the adapter; the data
        // itself was loaded by viewAll above.
        new LoadDATA().execute();
        // Uses the view's context, and the same onNotice instance is unregistered in
        // onDestroyView.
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
        // A host activity that does not implement the listener makes attachment throw a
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
     * Fills a single model from the cursor of getLastPosition. With several rows the last one
     * overwrites the rest. With no rows the model stays empty and Name is left unchanged.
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
            // The image is stored as bytes in column 2 and decoded with BitmapFactory before being
            // set on the model.
            byte[] img = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(img);
            bitmap = BitmapFactory.decodeStream(imageStream);
            chatWAModel.setImage(bitmap);

        }
        res.close();
        return chatWAModel;
    }


    /**
     * Rebuilds the list from every stored row for PackageName, in cursor order. A later row with
     * an already seen name drops the earlier entry and is appended at the end.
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
            // Example: rows X1, Y, X2 give [X1], then [X1, Y], then X1 is dropped and X2 appended,
            // ending as [Y, X2].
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
     * The raw AsyncTask type leaves params and result as Objects; doInBackground only returns
     * null.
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
            // The adapter keeps a reference to the same list that onNotice edits, so later
            // notifyDataSetChanged calls redraw it.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,"Allo");
            contactList.setAdapter(chatWAProgrammingAdapter);

            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Paints a horizontal divider under each visible child, trimmed by 35 px inside the padding on
     * each side.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;
        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Example: width 720 with 16 px padding on each side gives left 51 and right 669.
            int left = parent.getPaddingLeft()+35;
            int right = parent.getWidth() - parent.getPaddingRight()-35;
            Log.d("ZPaddinggggg", left + "   " + right);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider's top sits under the child's bottom margin, and its height is the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Ignores broadcasts for other sources. A failure inside the try block is printed and the rest
     * of that block is skipped. The delete check after it runs either way.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pack = intent.getStringExtra("package");
            boolean myData = intent.getBooleanExtra("DeleteIntent", false);
            if(pack.equals(PackageName))
            {
                Log.d("BDBDBDB","Allo");

                try {
                    if (chatWAModelArrayList != null) {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);

                        // getLastElement refreshes Name and chatWAModel. Removing every entry with
                        // that name also drops the entry just added, so the next add leaves the
                        // contact once, at the end of the list.
                        chatWAModelArrayList.add(getLastElement());
                        ListIterator<ChatWAModel> iter = chatWAModelArrayList.listIterator();
                        while (iter.hasNext()) {
                            if (iter.next().getName().equals(Name))
                                iter.remove();
                        }
                        chatWAModelArrayList.add(chatWAModel);
                        chatWAProgrammingAdapter.notifyDataSetChanged();

                    } else {
                        Log.d("Checkjjhjj","BD-ELSE-lOOP");
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // With no list yet, the data, layout manager and adapter are rebuilt here
                        // the same way onCreateView builds them.
                        chatWAModelArrayList = viewAll();
                        contactList = view.findViewById(R.id.fragment_tab4);
                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList, "Allo");
                        contactList.setAdapter(chatWAProgrammingAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A true "DeleteIntent" empties the list after any update above and brings the
                // placeholder back.
                if(myData)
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

}
