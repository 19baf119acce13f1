package com.velridex.messagewa.recovermes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Binds ChatWAChatModel items to chat_item_layout rows. It keeps the caller's list by reference,
 * so items added to that list show after notifyDataSetChanged().
 */
public class ChatWAChatAdapter extends RecyclerView.Adapter<ChatWAChatAdapter.ChatViewHolder> {

    private Context context;
    private ArrayList<ChatWAChatModel> arrayList;

    public ChatWAChatAdapter(Context context, ArrayList<ChatWAChatModel> arrayList) {

        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_layout, parent, false);
        return new ChatViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        ChatWAChatModel model = arrayList.get(position);
        holder.txtMsgInChat.setText(model.getTxtmsg());
        // The date/time string is shown exactly as stored, with no formatting.
        holder.chat_time.setText(model.getDtTm());
    }

    @Override
    public int getItemCount() {
        // This logs on every call, and RecyclerView calls it many times per layout pass.
        Log.d("ArraySize", "" + arrayList.size());
        return arrayList.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView txtMsgInChat, chat_time;

        public ChatViewHolder(View itemView) {
            super(itemView);

            txtMsgInChat = itemView.findViewById(R.id.txtMsgInChat);
            chat_time = itemView.findViewById(R.id.chat_time);
        }
    }


}
