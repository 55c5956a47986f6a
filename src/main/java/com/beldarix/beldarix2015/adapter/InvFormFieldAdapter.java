package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.helper.OnStartDragListener;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;

import java.util.Vector;

/**
 * The lineup drawn on the pitch: the whole shared vector, starters at 0-10 and the bench from 11,
 * in one grid. It binds like the starters' list (lineupType 1, captain icons included) into a
 * pitch cell. The pitch is dragged through an ItemTouchHelper (DropItemTouchHelperCallback), so
 * the DragSortAdapter of the lists is given a RecyclerView of its own that never drags.
 */
public class InvFormFieldAdapter extends InvFormArrayAdapter
{
    private final Vector<IfCalciatore> players;
    private final OnStartDragListener dragListener;

    public InvFormFieldAdapter(Context context, Vector<IfCalciatore> players, OnStartDragListener dragListener, int[] ruoliFissi, int[] captainIds)
    {
        super(context, new RecyclerView(context), 1, players, ruoliFissi, captainIds);
        this.players = players;
        this.dragListener = dragListener;
    }

    @Override
    public int getItemCount()
    {
        return players.size();
    }

    @Override
    public Vector<IfCalciatore> getData()
    {
        return players;
    }

    /**
     * Only bench players move, between bench slots without a fixed role (the lists' rule).
     */
    @Override
    public boolean move(int fromPosition, int toPosition)
    {
        if (fromPosition < 11 || toPosition < 11 || fromPosition >= players.size() || toPosition >= players.size()
                || getRuoloFisso(fromPosition - 11) != 0 || getRuoloFisso(toPosition - 11) != 0)
            return false;
        players.add(toPosition, players.remove(fromPosition));
        return true;
    }

    @Override
    public CalciatoreHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invform_field_item, parent, false);
        final CalciatoreHolder h = new CalciatoreHolder(this, v);
        v.setOnClickListener(h);
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = h.getAdapterPosition();
                if (dragListener != null && position >= 11 && getRuoloFisso(position - 11) == 0)
                    dragListener.onStartDrag(h);
                return true;
            }
        });
        return h;
    }

    @Override
    public void onBindViewHolder(CalciatoreHolder holder, int pos)
    {
        super.onBindViewHolder(holder, pos);
        // A pitch cell shows the player, not the list row's extras.
        holder.rowNumber.setVisibility(View.GONE);
        holder.matchText.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.GONE);
        holder.votiButton.setVisibility(View.GONE);
        holder.statsLayout.setVisibility(View.GONE);
    }
}
