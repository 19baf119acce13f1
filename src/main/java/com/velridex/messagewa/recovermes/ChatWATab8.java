/*
 * Shows one row per contact for the entries that ChatWADatabaseHelper holds under the "Telegram"
 * key, keeping only each name's latest entry. onCreateView loads all rows through viewAll, picks
 * either the list or the placeholder, starts LoadDATA to attach the adapter, and registers
 * onNotice for local "Msg" broadcasts. onNotice acts only when the package extra matches the key:
 * it appends the newest row and removes that name's older rows, or reloads everything when no list
 * exists, and it clears the list on a delete flag. getLastElement and viewAll leave Name and
 * chatWAModel set as scratch state, and onNotice reads them right after calling getLastElement.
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

public class ChatWATab8 extends Fragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key for both database queries and for the adapter, and compared with each broadcast's
     * package extra, so it decides which stored entries appear here.
     */
    private final String PackageName = "Telegram";
    private String mParam1;
    private String mParam2;
    private ProgressBar progressBar;
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView; getLastElement and viewAll depend on it and so can't run earlier.
     */
    private ChatWADatabaseHelper myDb;
    /**
     * Most recently built model from viewAll or getLastElement; onNotice appends this same object
     * after removing entries by name.
     */
    private ChatWAModel chatWAModel;
    /**
     * Name from the last cursor row read, used by onNotice as the key for removal.
     */
    private String Name;
    private String Msg;
    /**
     * The list the adapter shows; onNotice changes it in place so notifyDataSetChanged reflects
     * the changes, while viewAll swaps in a new list.
     */
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private RecyclerView contactList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    private LinearLayoutManager linearLayoutManager;
    private View view;

    public ChatWATab8() {
        // Required empty public constructor
    }

    /**
     * Puts the two strings into the arguments bundle so onCreate can restore them after the
     * fragment is recreated.
     */
    public static ChatWATab8 newInstance(String param1, String param2) {
        ChatWATab8 fragment = new ChatWATab8();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, and both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tab8, container, false);

        myDb = new ChatWADatabaseHelper(getContext());
        // Loaded on the main thread before the views are found, so the empty check below matches
        // the database at this point.
        chatWAModelArrayList = viewAll();

        contactList = view.findViewById(R.id.fragment_tab8);
        contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_telegram);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_telegram);
        progressBar = view.findViewById(R.id.progressbar_telegram);

        // No rows means the placeholder text and image are shown instead of the list.
        if (chatWAModelArrayList.isEmpty()) {
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);

        } else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);

        }
        // Reverse layout draws the last list item at the top, so the most recently appended
        // contact is shown first.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);

        // LoadDATA hides the list and shows the spinner, then binds an adapter to the list loaded
        // above.
        new LoadDATA().execute();


        // Registered for each created view and removed in onDestroyView; only the "Msg" action is
        // delivered.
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
        // Attaching to a context that doesn't implement the listener throws immediately.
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
     * Copies the cursor from getLastPosition into one new model; with several rows the last one
     * wins, and with none an empty model returns while Name keeps its old value. It also sets the
     * Name, Msg and chatWAModel fields.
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
            // Column 2 holds image bytes; if they don't decode, decodeStream gives null and the
            // model stores that null.
            byte[] image = res.getBlob(2);
            ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);

            chatWAModel.setImage(theImage);
        }
        // The cursor is closed after the loop, because its values can't be read once it is closed.
        res.close();
        return chatWAModel;
    }

    /**
     * Builds a new list from every row of getAllData and assigns it to the field as well, so an
     * adapter holding the previous list won't see later changes.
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
            // Removing before appending keeps entries in order of their latest row. For example,
            // rows A1, B, A2 give [A1], then [A1, B], then [B, A2].
            chatWAModelArrayList.add(chatWAModel);
        }
        res.close();
        return chatWAModelArrayList;

    }

    /**
     * Its pre and post callbacks run on the main thread, so the progress bar stays visible until
     * the adapter is attached.
     */
    private class LoadDATA extends AsyncTask<Void, Void, Void> {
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
            // The adapter gets the same list object that onNotice later changes, so
            // notifyDataSetChanged is enough to refresh it.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);

            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "Msg" broadcast goes to every registered tab; this package extra selects the
            // tab that reacts.
            String CompairPackage = intent.getStringExtra("package");
            boolean DeleteTrue = intent.getBooleanExtra("DeleteIntent",false);


            if (CompairPackage.equals(PackageName)) {
                Log.d("BDBDBDB",PackageName);

                try {
                    // Incremental path for when a list already exists, as it does after
                    // onCreateView.
                    if (chatWAModelArrayList != null) {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);

                        // getLastElement sets Name to the newest row's name, and the loop removes
                        // all entries with that name, including the one just added, before that
                        // object is appended once. For example, [A, B] with a newest A becomes [A,
                        // B, A], then [B], then [B, A].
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

                        // Rebuild path: it reloads all rows and rebinds a new reversed layout
                        // manager and a new adapter, as onCreateView does.
                        chatWAModelArrayList = viewAll();

                        contactList = view.findViewById(R.id.fragment_tab8);

                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);

                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(), chatWAModelArrayList,PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                } catch (Exception e) {
                    // Failures in either path are only printed, and the delete check below still
                    // runs.
                    e.printStackTrace();
                }

                // On a delete broadcast, the list is emptied, the adapter told, and the placeholder
                // is shown.
                if (DeleteTrue == true){
                    // This runs after the update, so a delete broadcast first appends the last row
                    // and then empties the whole list.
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
     * Paints a horizontal divider beneath each visible row, inset on both sides.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // The divider is inset 35 pixels inside the padding on each side.
            int dividerLeft = parent.getPaddingLeft() + 35;
            int dividerRight = parent.getWidth() - parent.getPaddingRight() - 35;

            Log.d("ZPaddinggggg", dividerLeft + "   " + dividerRight);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider begins below the child's bottom margin and spans the drawable's
                // intrinsic height; for a child bottom of 300, a margin of 4 and a 2-pixel
                // drawable, it covers 304 to 306.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

                mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                // Drawing in onDrawOver places the divider above the row content.
                mDivider.draw(c);
            }
        }
    }
}
