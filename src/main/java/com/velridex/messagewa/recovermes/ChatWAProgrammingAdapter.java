package com.velridex.messagewa.recovermes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * RecyclerView adapter for chat summaries of one messaging package. Tapping a row opens the chat,
 * and a long press starts multi-select. It is also searchable by contact name through getFilter().
 */
public class ChatWAProgrammingAdapter extends RecyclerView.Adapter<ChatWAProgrammingAdapter.ProgrammingViewHolder> implements Filterable {
    /**
     * Unfiltered copy taken at construction. The filter always searches this copy, so clearing the
     * search brings back every row that deleteChats has not removed from it.
     */
    private ArrayList<ChatWAModel> chatWAModelTemparray = null;
    private Context context;
    private ArrayList<ChatWAModel> chatWAModelArrayList;
    private ChatWADatabaseHelper chatWADatabaseHelper;
    private String PackageName;
    private ItemFilter filter;
    private int color_code;
    private ChatWANoResultfound chatWANoResultfound;
    private InterstitialAd interstitialAd;
    public ChatWAProgrammingAdapter() {
    }


    /**
     * Selection and no-result listeners stay null with this constructor. Every callback site
     * checks for null.
     */
    public ChatWAProgrammingAdapter(Context context, ArrayList<ChatWAModel> chatWAModelArrayList, String PackageName){
        this.context = context;
        this.chatWAModelArrayList = chatWAModelArrayList;
        this.PackageName = PackageName;
        chatWADatabaseHelper = new ChatWADatabaseHelper(context);
        chatWAModelTemparray = new ArrayList<>();
        this.chatWAModelTemparray.addAll(chatWAModelArrayList);
        filter = new ItemFilter();
    }
    /**
     * Static, so every adapter instance shares one selection and it outlives any single adapter.
     * Entries are positions in chatWAModelArrayList as currently displayed, which may be the
     * filtered list; they move with their rows when a search or a new adapter changes that list.
     */
    private static ArrayList<Integer> selectedpositions = new ArrayList<>();
    /**
     * The adapter whose rows the positions above index. Only it moves them when its list changes.
     */
    private static ChatWAProgrammingAdapter selecting;
    /**
     * Static flag that is true while multi-select mode is active. It decides whether a tap opens
     * the chat or toggles the row.
     */
    private static boolean selectionMode = false;
    private  ChatWAOnmultipleselection chatWAOnmultipleselection;
    public ChatWAProgrammingAdapter(Context context, ArrayList<ChatWAModel> chatWAModelArrayList, String PackageName,ChatWAOnmultipleselection chatWAOnmultipleselection,ChatWANoResultfound chatWANoResultfound){
        this.context = context;
        this.chatWAModelArrayList = chatWAModelArrayList;
        this.PackageName = PackageName;
        this.chatWAOnmultipleselection =chatWAOnmultipleselection;
        this.chatWANoResultfound=chatWANoResultfound;
        chatWADatabaseHelper = new ChatWADatabaseHelper(context);
        chatWAModelTemparray = new ArrayList<>();
        this.chatWAModelTemparray.addAll(chatWAModelArrayList);
        filter = new ItemFilter();
        Log.e("ChatWAProgrammingAdapter"," inside of ChatWAProgrammingAdapter"+selectedpositions.size());
    }

 /**
  * Builds a new interstitial on every call and destroys the one it replaces.
  */
 void loadFacebookInterstitial() {
     if (interstitialAd != null) {
         interstitialAd.destroy();
     }
     interstitialAd = new InterstitialAd(context, context.getString(R.string.full_fb));

     interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
         @Override
         public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
// Interstitial ad displayed callback

         }

         // Loads a fresh ad after dismissal so the next show call has one ready.
         @Override
         public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

// Interstitial dismissed callback
             loadFacebookInterstitial();
         }

         @Override
         public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
         }


         @Override
         public void onAdLoaded(com.facebook.ads.Ad ad) {
// Interstitial ad is loaded and ready to be displayed
         }

         @Override
         public void onAdClicked(com.facebook.ads.Ad ad) {
// Ad clicked callback
         }

         @Override
         public void onLoggingImpression(com.facebook.ads.Ad ad) {
// Ad impression logged callback
         }
     });
     interstitialAd.loadAd();

 }



    /**
     * Does nothing unless the ad is loaded and not invalidated. The caller gets no signal either
     * way.
     */
    void showFacebookInterstitial() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }

        if (interstitialAd.isAdInvalidated()) {
            return;
        }

        interstitialAd.show();
    }


    @NonNull
    @Override
    public ProgrammingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
        return new ProgrammingViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgrammingViewHolder holder, int position) {
        Log.e("ChatWAProgrammingAdapter"," inside of onBindiewholder"+selectedpositions.size());

        // The highlight depends only on whether the position is in the selection. After the
        // selection changes, rows must be rebound to update it.
        if (selectedpositions.contains(position)) {
            Log.e("ChatWAProgrammingAdapter"," inside of onBindiewholder inside if");
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.selected_color));
        } else {
            Log.e("ChatWAProgrammingAdapter"," inside of onBindiewholder inside else");
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        final ChatWAModel chatWAModel = chatWAModelArrayList.get(position);
        loadFacebookInterstitial();

        holder.txtTitle.setText(chatWAModel.getName());
        holder.txtMsg.setText(chatWAModel.getTxtmsg());
        // The picture covers the initial's circle. Rows are recycled, so a row without one hides
        // it: CircularImageView can't draw without a bitmap.
        holder.imgIcon.setVisibility(chatWAModel.getImage() == null ? View.GONE : View.VISIBLE);
        if (chatWAModel.getImage() == null) {
            // The name must have at least one non-space character, or substring(0, 1) throws. A
            // row with an image clears the initial, which a tap hands on to the chat screen.
            holder.chat_text_null_dp.setText(chatWAModel.getName().trim().substring(0, 1));

        } else {
            holder.chat_text_null_dp.setText("");
            holder.imgIcon.setImageBitmap(chatWAModel.getImage());
        }
        holder.txtTime.setText(chatWAModel.getDtTm());
    }

    @Override
    public int getItemCount() {
        return chatWAModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public class ProgrammingViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtMsg, txtTime;
        RelativeLayout rowLayout;
        CircularImageView imgIcon;
        TextView chat_text_null_dp;

        public ProgrammingViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtMsg = itemView.findViewById(R.id.txtMgs);
            txtTime = itemView.findViewById(R.id.txtTime);
            rowLayout = itemView.findViewById(R.id.vcvc);
            chat_text_null_dp = itemView.findViewById(R.id.chat_text_null_dp);
            imgIcon = itemView.findViewById(R.id.imgIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = getAdapterPosition();
                    // Outside selection mode a tap opens the chat, passing the row's displayed
                    // title, package name, initial letter and the contact's picture.
                    if (!selectionMode) {
                        //if not long clicked open the chat
                        String title = txtTitle.getText().toString();
                        Log.d("Name123", title);

                        String textdp = chat_text_null_dp.getText().toString();
                        Intent intent = new Intent(context, ChatWAChatActivity.class);
                        intent.putExtra("PersonName", title);
                        intent.putExtra("PackageName", PackageName);
                        intent.putExtra("ContactINIdpNULL", textdp);
                        intent.putExtra("PersonDP", chatWAModelArrayList.get(i).getImage());
                        intent.putExtra("TabPosition", Arrays.asList(ChatWAMainActivity.TITLES).indexOf(PackageName));

                        context.startActivity(intent);
                        // Only rows at even positions show an interstitial, and only after the
                        // chat activity has been started.
                        if (i % 2 == 0) {
                            showFacebookInterstitial();
                        }

                    } else {
                        //in multiple selection mode toggle the item
                        if (selectedpositions.contains(i)) {
                            selectedpositions.remove(Integer.valueOf(i));
                            if (chatWAOnmultipleselection != null) {
                                //pass selectedpositions size back
                                chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
                            }
                            // Deselecting the last item leaves selection mode and tells the
                            // listener it ended.
                            if (selectedpositions.size() <= 0) {
                                //Deactive handler here
                                selectionMode = false;
                                if (chatWAOnmultipleselection != null) {
                                    chatWAOnmultipleselection.onMultipleselect(selectionMode);
                                }
                            }

                        } else {
                            //add items
                            selectedpositions.add(i);
                            if (chatWAOnmultipleselection != null) {
                                //pass selectedpositions size back
                                chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
                            }
                        }
                        // Rebinds every row so all selection highlights are redrawn.
                        notifyDataSetChanged();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press always turns selection mode on and notifies the listener before
                    // the pressed row is toggled.
                    selectionMode = true;
                    selecting = ChatWAProgrammingAdapter.this;
                    if (chatWAOnmultipleselection != null) {
                        //Activate multiple selection
                        chatWAOnmultipleselection.onMultipleselect(selectionMode);
                    }
                    int i = getAdapterPosition();
                    if (selectedpositions.contains(i)) {
                        selectedpositions.remove(Integer.valueOf(i));
                        if (chatWAOnmultipleselection != null) {
                            //pass selectedpositions size back
                            chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
                        }
                        if (selectedpositions.size() <= 0) {
                            //Deactive handler here
                            selectionMode = false;
                            if (chatWAOnmultipleselection != null) {
                                chatWAOnmultipleselection.onMultipleselect(selectionMode);
                            }
                        }

                    } else {
                        //add items
                        selectedpositions.add(i);
                        if (chatWAOnmultipleselection != null) {
                            //pass selectedpositions size back
                            chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
                        }
                    }
                    notifyDataSetChanged();
                    // Consumed, so lifting the finger does not also click and toggle the row back.
                    return true;
                }
            });
        }

    }

    private int getAppColor(){
        // A null PackageName makes this switch throw NullPointerException. Any name not listed
        // gets the grey default.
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
     * Case-insensitive substring search on contact name over the unfiltered copy. Matches keep
     * their original order.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null. An empty string matches every name and restores the
            // full list.
            String filterString = constraint.toString();

            FilterResults results = new FilterResults();

            final ArrayList<ChatWAModel> list = chatWAModelTemparray;

            int count = list.size();
            final ArrayList<ChatWAModel> nlist = new ArrayList<>(count);

            ArrayList<ChatWAModel> filteredlist = new ArrayList<>(count);

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().toLowerCase().contains(filterString.toLowerCase())) {
                    filteredlist.add(list.get(i));
                }
            }

            results.values = filteredlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is replaced by the filter result. The list passed to the
            // constructor is no longer the one shown or edited. The selection moves with its rows
            // to their positions in the result; a row the search hides is no longer selected.
            ArrayList<ChatWAModel> shown = chatWAModelArrayList;
            chatWAModelArrayList = (ArrayList<ChatWAModel>) results.values;
            if (selecting == ChatWAProgrammingAdapter.this) {
                selectedpositions = moveSelection(shown, chatWAModelArrayList);
            }
            if (selectionMode && chatWAOnmultipleselection != null) {
                chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
            }

            // An empty result tells the no-result listener true, and anything else tells it false.
            if( chatWAModelArrayList.size()==0){

                if(chatWANoResultfound!=null) {
                    chatWANoResultfound.onnoresult(true);
                }
            }
            else{
                if(chatWANoResultfound!=null) {
                    chatWANoResultfound.onnoresult(false);
                }
            }

            notifyDataSetChanged();
        }
    }
    /**
     * The selected positions of the from list, moved to the same contacts' rows in the to list. A
     * contact that the to list lacks is left out.
     */
    private static ArrayList<Integer> moveSelection(ArrayList<ChatWAModel> from, ArrayList<ChatWAModel> to) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int position : selectedpositions) {
            for (int i = 0; position < from.size() && i < to.size(); i++) {
                if (to.get(i).getName().equals(from.get(position).getName())) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }

    /**
     * Takes over the selection made on the rows that the replaced adapter showed.
     */
    void takeSelectionOf(ChatWAProgrammingAdapter replaced) {
        if (selecting == replaced) {
            selectedpositions = moveSelection(replaced.chatWAModelArrayList, chatWAModelArrayList);
            selecting = this;
        }
    }

    /**
     * Deletes the stored messages of every selected contact and removes their rows. When nothing
     * is left, it broadcasts that the package is empty.
     */
    public void deleteChats(String packageName) {
        Log.e("ChatWAProgrammingAdapter","inside deleteChats");

        // Names are looked up by position before any row is removed, because removals shift later
        // positions. The database delete uses the adapter's PackageName field. The argument is
        // used only in the broadcast.
        for (int i = 0; i < selectedpositions.size(); i++) {
            Log.e("ChatWAProgrammingAdapter","inside first for");
            String name = chatWAModelArrayList.get(selectedpositions.get(i)).getName();
            chatWADatabaseHelper.deleteAllTxt(name, PackageName);
        }

        // remove from the highest position down so earlier removals don't shift later ones
        Collections.sort(selectedpositions, Collections.reverseOrder());
        for (int i = 0; i < selectedpositions.size(); i++) {
            Log.e("ChatWAProgrammingAdapter","inside second for");
            chatWAModelTemparray.remove(chatWAModelArrayList.remove(selectedpositions.get(i).intValue()));
            notifyItemRemoved(selectedpositions.get(i).intValue());
        }

        // Clears the shared selection and leaves selection mode without calling the selection
        // listener.
        selectedpositions = new ArrayList<>();
        selectionMode = false;
        notifyDataSetChanged();

        Log.e("ChatWAProgrammingAdapter","inside second if");
        // When the list is now empty, a local broadcast with action "Msg" carries the package and
        // DeleteIntent=true.
        if (chatWAModelArrayList.size() <= 0) {
            Log.e("ChatWAProgrammingAdapter","inside second if");
            Intent intent = new Intent("Msg");
            intent.putExtra("package", packageName);
            intent.putExtra("DeleteIntent", true);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }
    /**
     * Clears the selection and mode without notifying the selection listener.
     */
    public void unselectall(){
        Log.e("ChatWAProgrammingAdapter","inside onDestroy adapter");
        selectedpositions = new ArrayList<>();
        selectionMode = false;
        notifyDataSetChanged();
    }
    /**
     * Selects every position of the currently displayed list, which is only the matches while a
     * search is active. It turns selection mode on but reports only the count, not
     * onMultipleselect.
     */
    public void selectall(){
        Log.e("ChatWAProgrammingAdapter","inside onDestroy adapter");
        selectedpositions = new ArrayList<>();
        for(int i=0;i<chatWAModelArrayList.size();i++){
            selectedpositions.add(i);
        }
        selectionMode = true;
        selecting = this;
        if (chatWAOnmultipleselection != null) {

            chatWAOnmultipleselection.onSelectionclick(selectedpositions.size());
        }
        notifyDataSetChanged();
    }
}
