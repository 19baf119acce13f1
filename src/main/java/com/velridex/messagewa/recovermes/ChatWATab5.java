/*
 * Shows one list entry per sender for notifications stored under the "Messenger" key, read from
 * ChatWADatabaseHelper and kept live through a local broadcast. onCreateView loads every row with
 * viewAll and picks either the list or the placeholder. It then starts LoadDATA, whose
 * onPostExecute attaches an adapter built over that same list. A receiver for the "Msg" action
 * handles only broadcasts whose "package" extra matches: it moves the newest sender to the list
 * end, or clears the list when a delete flag is set. The fields Name, chatWAModel and
 * chatWAModelArrayList are written by the loaders and read by the receiver.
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

public class ChatWATab5 extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView contactList;

    private  View view;
    private TextView tab_bg_txt;
    private ImageView tab_bg_img;
    private ProgressBar progressBar;
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private ChatWAProgrammingAdapter chatWAProgrammingAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Used three ways: as the filter for getAllData and getLastPosition, as the value the
     * broadcast's "package" extra must equal, and as the tag handed to the adapter.
     */
    private final String PackageName = "Messenger";
    private ChatWAModel chatWAModel;
    private ChatWADatabaseHelper myDb;

    public ChatWATab5() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, so they are restored when the system re-creates
     * the fragment; onCreate reads them back.
     */
    public static ChatWATab5 newInstance(String param1, String param2) {
        ChatWATab5 fragment = new ChatWATab5();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_tab5, container, false);
        // The helper must exist before viewAll, which queries it at once.
        myDb=new ChatWADatabaseHelper(getContext());
        // Loads on the main thread, so the list is complete before the views are looked up and can
        // decide which of list or placeholder is shown.
        chatWAModelArrayList = viewAll();


       contactList=view.findViewById(R.id.fragment_tab5);
        contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_messenger);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_messenger);
        progressBar=view.findViewById(R.id.progressbar_messenger);
        // An empty list shows the placeholder text and image in place of the RecyclerView.
        if (chatWAModelArrayList.isEmpty()){
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        }else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }
        // Reverse layout lays positions out from the bottom up, so the last list entry, the one
        // appended most recently, sits at the top end.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // The adapter is attached in LoadDATA's onPostExecute; until that runs,
        // chatWAProgrammingAdapter is still null.
        new LoadDATA().execute();
        //bordcast recevier







        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(onNotice,new IntentFilter("Msg"));


        return view;

    }
    /**
     * Name holds the sender of the last row read by viewAll or getLastElement, and the receiver
     * matches list entries against it; Msg is written alongside it.
     */
    private String Name,Msg;
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts on the same "Msg" action for another key, such as the WeChat tab's, fail
            // this check and are ignored here.
            String pack=intent.getStringExtra("package");
            // DeleteIntent defaults to false, so an ordinary new-message broadcast never clears
            // the list.
            boolean delete_status=intent.getBooleanExtra("DeleteIntent",false);
            if(pack.equals(PackageName)) {
                Log.d("BDBDBDB","Messenger");
                try{
                    // A non-null list means onCreateView already loaded it; the else branch
                    // rebuilds the list, layout manager and adapter from the database.
                    if(chatWAModelArrayList!=null){
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // getLastElement also sets Name and chatWAModel. The added object is
                        // removed again by the loop because its name equals Name, then re-added
                        // once at the end. Example: [A, B] plus new A' gives [A, B, A']; the loop
                        // leaves [B], and the final add yields [B, A'].
                        chatWAModelArrayList.add(getLastElement());
                        ListIterator<ChatWAModel> it=chatWAModelArrayList.listIterator();
                        while(it.hasNext()){
                            ChatWAModel existing=it.next();
                            if(existing.getName().equals(Name))
                            {
                                it.remove();
                            }
                        }
                        chatWAModelArrayList.add(chatWAModel);
                        chatWAProgrammingAdapter.notifyDataSetChanged();
                    }else {
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        chatWAModelArrayList = viewAll();
                        contactList=view.findViewById(R.id.fragment_tab5);
                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(),chatWAModelArrayList,PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                }catch (Exception e){
                    // Any failure in the update is logged and swallowed, and the delete check
                    // below still runs.
                    e.printStackTrace();
                }
                // Runs after the add, so a delete broadcast first appends the latest row, then
                // empties the whole list and restores the placeholder.
                if(delete_status){
                    chatWAModelArrayList.clear();
                    chatWAProgrammingAdapter.notifyDataSetChanged();
                    contactList.setVisibility(View.GONE);
                    tab_bg_txt.setVisibility(View.VISIBLE);
                    tab_bg_img.setVisibility(View.VISIBLE);
                }


            }

        }

    };



    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Forwards the Uri to the host only while attached, because onDetach nulls the listener.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach time with a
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
     * Builds one model from the rows getLastPosition returns. Each row overwrites the same object,
     * so with several rows the last one wins. With no rows it returns an empty model and leaves
     * Name unchanged. Columns used: 2 image blob, 3 name, 4 message, 6 date-time.
     */
    public ChatWAModel getLastElement()
    {
        Cursor lastData= myDb.getLastPosition(PackageName);
        chatWAModel=new ChatWAModel();

        while (lastData.moveToNext()){
            Name=lastData.getString(3);
            Msg=lastData.getString(4);
            chatWAModel.setName(lastData.getString(3));
            chatWAModel.setTxtmsg(lastData.getString(4));
            chatWAModel.setDtTm(lastData.getString(6));
            // decodeStream returns null for bytes it cannot decode, so the model's image may be
            // null.
            byte[] image = lastData.getBlob(2);
            ByteArrayInputStream bais = new ByteArrayInputStream(image);
            Bitmap bit = BitmapFactory.decodeStream(bais);
            chatWAModel.setImage(bit);
        }
        lastData.close();
        return chatWAModel;
    }


    /**
     * Replaces the field list with one built from every stored row for this key, and returns that
     * same list. Before each append it removes entries with the same name, so each name keeps only
     * its latest row. Example: rows A1, B1, A2 give [A1], then [A1, B1], then [B1, A2]. An empty
     * cursor yields an empty list.
     */
    public ArrayList<ChatWAModel> viewAll(){
        Cursor data= myDb.getAllData(PackageName);
        chatWAModelArrayList = new ArrayList<>();
        while (data.moveToNext()){
            chatWAModel=new ChatWAModel();
            Name=data.getString(3);
            Msg=data.getString(4);
            chatWAModel.setName(data.getString(3));
            chatWAModel.setTxtmsg(data.getString(4));
            chatWAModel.setDtTm(data.getString(6));
            byte[] image = data.getBlob(2);
            ByteArrayInputStream bais = new ByteArrayInputStream(image);
            Bitmap bit = BitmapFactory.decodeStream(bais);
            chatWAModel.setImage(bit);
            ListIterator<ChatWAModel> it=chatWAModelArrayList.listIterator();
            while(it.hasNext()){
                ChatWAModel existing=it.next();
                if(existing.getName().equals(Name))
                {
                    it.remove();
                }
            }
            chatWAModelArrayList.add(chatWAModel);
        }
        data.close();
        return chatWAModelArrayList;
    }

    /**
     * doInBackground does nothing, so this task only hides and shows views on the main thread
     * around attaching the adapter.
     */
    private class LoadDATA extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list and shows the spinner until onPostExecute runs.
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(view.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Wraps the list loaded in onCreateView; the receiver later changes this same list
            // object and calls notifyDataSetChanged.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(),chatWAModelArrayList,PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);
            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }


    /**
     * Draws a horizontal divider over each visible row's bottom edge, inset from both sides.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Insets 35 px from each padded edge: a width of 1080 with no padding gives left 35
            // and right 1045.
            int left = parent.getPaddingLeft()+35;
            int right = parent.getWidth() - parent.getPaddingRight()-35;
            Log.d("ZPaddinggggg",left+"   "+right);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child, after its bottom margin, and is as tall
                // as the drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
