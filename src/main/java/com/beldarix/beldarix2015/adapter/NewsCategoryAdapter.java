/*
 * Lists news categories as rows with an icon and a title, and marks one row with bold text and the
 * activated state. The selected field decides which row is marked. A tap stores the row's position
 * there, redraws every row and then tells the listener. Until resetSelected sets it back to -1,
 * that position wins; after that, each row compares its category with the one held by the NewsData
 * singleton. resetSelected does not redraw, so the caller must notify the adapter before the
 * change shows.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.model.news.NewsCategory;

import java.util.ArrayList;

/**
 * News categories. The tapped row is marked until resetSelected; with none tapped, the category
 * being shown (NewsData) is marked.
 */
public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.CategoryHolder>
{
    private final Context context;
    private final ArrayList<NewsCategory> categories;
    private OnItemClickListener itemClickListener;
    /**
     * -1 means no row has been tapped since the last reset. Any other value is an adapter
     * position, not a category, so it stays with the row slot if the list changes.
     */
    private int selected = -1;

    public NewsCategoryAdapter(Context context, ArrayList<NewsCategory> categories)
    {
        this.context = context;
        this.categories = categories;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, such as the -1 a tap can
     * report while the data changes.
     */
    public NewsCategory getItemAt(int position)
    {
        return categories.get(position);
    }

    public void resetSelected()
    {
        selected = -1;
    }

    @Override
    public int getItemCount()
    {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position)
    {
        NewsCategory category = categories.get(position);
        holder.icon.setImageResource(category.img);
        holder.title.setText(category.title);
        // Example: after a tap on row 2, only row 2 is marked, whatever NewsData holds. After
        // resetSelected, a row is marked when NewsCategory.equals matches its category to the one
        // in NewsData.
        boolean marked = (selected != -1) ? position == selected : category.equals(NewsData.getInstance().Category);
        // The style and the activated state are both set on every bind, whichever way they go,
        // because recycled holders would otherwise keep a previous row's mark.
        holder.title.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setActivated(marked);
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView icon;
        TextView title;

        CategoryHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.list_item_icon);
            title = itemView.findViewById(R.id.list_item_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // A full redraw is needed because the previously marked row, wherever it is, must lose
            // its mark. The listener is called after the redraw is requested.
            selected = getAdapterPosition();
            notifyDataSetChanged();
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, selected);
        }
    }
}
