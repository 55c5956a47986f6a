/*
 * Shows notification messages in the shared text list row. The row's icon is hidden, and its
 * subtitle and extra views carry the message and the arrival time. The message vector is read
 * directly on each count and bind. setData swaps the vector and turns null into an empty one, so a
 * null passed there never reaches getItemCount, but it does not notify the RecyclerView. Rows have
 * no click handling.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.notifiche.NotificationMsg;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Vector;

/**
 * Received notifications: title, message and when it arrived.
 */
public class NotificationArrayAdapter extends RecyclerView.Adapter<NotificationArrayAdapter.MsgHolder>
{
    private final Context context;
    private Vector<NotificationMsg> messages;

    public NotificationArrayAdapter(Context context, Vector<NotificationMsg> messages)
    {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Replaces the rows; the caller redraws the list.
     */
    public void setData(Vector<NotificationMsg> messages)
    {
        this.messages = (messages != null) ? messages : new Vector<NotificationMsg>();
    }

    @Override
    public int getItemCount()
    {
        return messages.size();
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder holder, int position)
    {
        NotificationMsg msg = messages.get(position);
        // The holder does not cache the icon, so it is looked up and hidden again on every bind.
        holder.itemView.findViewById(R.id.list_item_icon).setVisibility(View.GONE);
        holder.title.setText(msg.title);
        holder.message.setText(msg.message);
        // The subtitle and extra views are made visible on every bind, so whether they show does
        // not depend on how the shared layout declares them.
        holder.message.setVisibility(View.VISIBLE);
        // A timestamp of 0 or less counts as unknown and leaves the date blank. The blank text is
        // still set, so a recycled row loses its old date.
        holder.date.setText(msg.timestamp > 0 ? Utils.DateTime.prettyDate(msg.timestamp) : "");
        holder.date.setVisibility(View.VISIBLE);
    }

    static class MsgHolder extends RecyclerView.ViewHolder
    {
        TextView title, message, date;

        MsgHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.list_item_title);
            message = itemView.findViewById(R.id.list_item_subtitle);
            date = itemView.findViewById(R.id.list_item_extra);
        }
    }
}
