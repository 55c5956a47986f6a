/*
 * Drives EmptyRecyclerView with a minimal adapter whose count reads a live list. It checks that
 * the list and its empty view swap visibility as the count goes 0, 1, 0, and that the empty view
 * shows the message passed with it.
 */
package com.beldarix.beldarix2015.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmptyRecyclerViewTest {

    @Test
    public void showsEmptyViewWhileAdapterHasNoItems() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> items = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Reading the list on every call lets the test change the count by editing items
                // and then notifying the adapter.
                return items.size();
            }
        };
        EmptyRecyclerView list = new EmptyRecyclerView(context);
        TextView emptyView = new TextView(context);

        // As the screens do: the empty view first, then the adapter.
        list.setEmptyView(emptyView, R.string.no_players_found);
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // setEmptyView also writes the given string resource into the empty view.
        assertEquals(context.getString(R.string.no_players_found), emptyView.getText().toString());

        items.add("Rossi");
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        items.clear();
        // Both an item-insert notification and a full data-change notification are acted on: the
        // first hid the empty view, and this one brings it back.
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
