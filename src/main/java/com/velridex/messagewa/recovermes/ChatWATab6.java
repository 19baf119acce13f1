/*
 * Lists notifications stored under the "WeChat" key, keeping one entry per sender, and refreshes
 * the list from a local broadcast. onCreateView reads every row through viewAll, chooses the list
 * or the placeholder, and starts LoadDATA, which attaches an adapter over that list on completion.
 * A receiver on the "Msg" action acts only when the "package" extra is "WeChat": it pulls the
 * newest row and moves that sender to the list end, or empties the list when DeleteIntent is true.
 * The shared fields Name, chatWAModel and chatWAModelArrayList link the loaders to the receiver.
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

public class ChatWATab6 extends Fragment {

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
     * Serves as the database filter, as the required "package" extra on broadcasts, and as the tag
     * passed to the adapter.
     */
    private final String PackageName = "WeChat";
    private ChatWAModel chatWAModel;
    private ChatWADatabaseHelper myDb;

    public ChatWATab6() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the fragment's arguments Bundle, which onCreate unpacks.
     */
    public static ChatWATab6 newInstance(String param1, String param2) {
        ChatWATab6 fragment = new ChatWATab6();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as after the empty constructor, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_tab6, container, false);
        // Created before viewAll, which uses it straight away.
        myDb=new ChatWADatabaseHelper(getContext());
        // Runs the query synchronously, so the list is complete when the empty check below reads
        // it.
        chatWAModelArrayList = viewAll();


       contactList=view.findViewById(R.id.fragment_tab6);
        contactList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        tab_bg_txt = view.findViewById(R.id.tab_bg_txt_wechat);
        tab_bg_img = view.findViewById(R.id.tab_bg_img_wechat);
        progressBar=view.findViewById(R.id.progressbar_wechat);
        // With no stored rows, the placeholder text and image replace the list.
        if (chatWAModelArrayList.isEmpty()){
            contactList.setVisibility(View.GONE);
            tab_bg_txt.setVisibility(View.VISIBLE);
            tab_bg_img.setVisibility(View.VISIBLE);
        }else {
            contactList.setVisibility(View.VISIBLE);
            tab_bg_txt.setVisibility(View.GONE);
            tab_bg_img.setVisibility(View.GONE);
        }
        // Reverse layout places positions bottom-up, so the most recently appended entry sits at
        // the top end.
        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        // chatWAProgrammingAdapter stays null until this task's onPostExecute assigns it.
        new LoadDATA().execute();
        //bordcast recevier





        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(onNotice,new IntentFilter("Msg"));


        return view;

    }
    /**
     * Name is set by viewAll and getLastElement to the sender of the last row read, and the
     * receiver compares entries against it.
     */
    private String Name,Msg;
    private BroadcastReceiver onNotice= new BroadcastReceiver() {
        // Receives every "Msg" broadcast, including those meant for the "Messenger" tab, so the
        // package check comes first.
        @Override
        public void onReceive(Context context, Intent intent) {

            String pack=intent.getStringExtra("package");
            // A missing DeleteIntent extra reads as false, leaving the list intact.
            boolean delete_status=intent.getBooleanExtra("DeleteIntent",false);
            if(pack.equals(PackageName)) {
                Log.d("BDBDBDB","Wechat");
                try{
                    // The null branch reloads everything from the database and creates a fresh
                    // layout manager and adapter.
                    if(chatWAModelArrayList!=null){
                        contactList.setVisibility(View.VISIBLE);
                        tab_bg_txt.setVisibility(View.GONE);
                        tab_bg_img.setVisibility(View.GONE);
                        // Appends the newest row, then the loop drops every entry named Name,
                        // including that new object, and the next line appends it once. Example:
                        // [C, D] with new C' gives [C, D, C'], then [D], then [D, C'].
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
                        contactList=view.findViewById(R.id.fragment_tab6);
                        contactList.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
                        linearLayoutManager.setStackFromEnd(true);
                        linearLayoutManager.setReverseLayout(true);
                        chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(),chatWAModelArrayList,PackageName);
                        contactList.setAdapter(chatWAProgrammingAdapter);
                    }
                }catch (Exception e){
                    // Errors are printed and swallowed; the delete check below runs regardless.
                    e.printStackTrace();
                }
                // Checked after the add, so a delete broadcast appends the latest row and then
                // clears everything and shows the placeholder.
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
     * Does nothing once onDetach has cleared the listener.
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
        // Attaching to a host that does not implement the listener throws a RuntimeException.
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
     * Reads the rows getLastPosition returns into one model, with later rows overwriting earlier
     * ones. It sets Name and chatWAModel as side effects; an empty cursor returns a blank model
     * and leaves Name as before. Columns: 2 image, 3 name, 4 message, 6 date-time.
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
            // The blob is decoded with BitmapFactory, which yields null when the bytes are not a
            // decodable image.
            byte[] image = lastData.getBlob(2);
            ByteArrayInputStream bais = new ByteArrayInputStream(image);
            Bitmap bit = BitmapFactory.decodeStream(bais);
            chatWAModel.setImage(bit);
        }
        lastData.close();
        return chatWAModel;
    }


    /**
     * Rebuilds the field list from every row for this key and returns it. Each row first evicts
     * earlier entries with the same name, so entries follow the order of each name's final row.
     * Example: rows X1, Y1, X2 leave [Y1, X2]. No rows give an empty list.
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
     * The background step returns null at once, so the task only switches views and attaches the
     * adapter on the main thread.
     */
    private class LoadDATA extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible and the list hidden until onPostExecute.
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
            // The adapter shares the list object that the receiver later changes before calling
            // notifyDataSetChanged.
            chatWAProgrammingAdapter = new ChatWAProgrammingAdapter(getContext(),chatWAModelArrayList,PackageName);
            contactList.setAdapter(chatWAProgrammingAdapter);
            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }


    /**
     * Paints a divider below each visible child, drawn on top of the rows.
     */
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the padded width minus 35 px per side; a width of 720 with 10 px
            // padding each side gives left 45 and right 675.
            int left = parent.getPaddingLeft()+35;
            int right = parent.getWidth() - parent.getPaddingRight()-35;
            Log.d("ZPaddinggggg",left+"   "+right);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // top sits below the child's bottom margin; bottom adds the drawable's intrinsic
                // height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
