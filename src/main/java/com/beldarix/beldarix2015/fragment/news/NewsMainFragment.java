/*
 * Lists the news items of the current NewsData category in a RecyclerView with endless scrolling,
 * and a tapped row opens NewsPagerFragment at that position. The adapter is given NewsData's Items
 * list, and update decides how to announce changes by comparing the category and item count it
 * last drew with the current ones. Scrolling near the end requests more items, using the current
 * count as the offset. The menu offers a category dialog and a refresh from offset 0. The fragment
 * observes NewsData between attach and detach, and its instance is retained across configuration
 * changes.
 */
package com.beldarix.beldarix2015.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.NewsListAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.EndlessRecyclerViewScrollListener;

import java.util.Observable;
import java.util.Observer;

public class NewsMainFragment extends Fragment implements Observer {
    private NewsListAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private BeldaRixHome activity;
    /**
     * Number of rows last announced to the adapter. update uses it as the start of an inserted
     * range.
     */
    private int itemCount;
    /**
     * The category last drawn. update compares it by reference with NewsData's current category.
     */
    private Object shownCategory;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Bound to the looper of the thread that constructs the fragment. update posts its adapter
     * changes through it so they run on that thread.
     */
    private final Handler handler = new Handler();

    public static NewsMainFragment create() {
        return new NewsMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        NewsData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps fields such as itemCount and shownCategory across
        // configuration changes. onCreateView still builds a new adapter and a new scroll listener
        // each time.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.news_ab_menu, menu);
        // The title shown comes from NewsData's current category, not from this fragment's own
        // state.
        activity.setTitle(this, NewsData.getInstance().Category.title, "");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        recyclerView = rootView.findViewById(R.id.rss_list);
        recyclerView.setHasFixedSize(true);
        adapter = new NewsListAdapter(activity, NewsData.getInstance().Items);
        // These take a baseline matching what the new adapter shows, so the first update compares
        // against the rows the user actually sees.
        itemCount = NewsData.getInstance().Items.size();
        shownCategory = NewsData.getInstance().Category;
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is passed to NewsPagerFragment, which indexes the same
                // shared list.
                activity.showFragmentIn(NewsPagerFragment.create(position), "leghe");
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.no_rss_found);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // totalItemsCount becomes the fetch offset; for example, with 20 rows loaded, the
                // next fetch starts at 20.
                loadMore(totalItemsCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NewsData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes the host activity instead of popping this fragment.
                getActivity().finish();
                return true;
            case R.id.action_filter:
                Dialogs.showNewsCategoryDialog(activity);
                return true;
            case R.id.action_refresh:
                // Refresh reloads the current category from offset 0. The smaller or equal list
                // size that results sends update down its full-redraw branch.
                NewsData.doGetRssItems(activity, NewsData.getInstance().Category, 0, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs the list screen with the current category's name.
        Analytics.Screen.with(activity)
                .name("s_listaArticoli")
                .param("categoria", NewsData.getInstance().Category.name)
                .send();
    }

    @Override
    public void update(Observable o, Object arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the category changed or the list did not grow, e.g. after a refresh, every row
                // is redrawn and the scroll listener is reset so paging starts over. Otherwise only
                // the appended rows are inserted: itemCount 20 and size 30 inserts 10 rows at 20.
                Object category = NewsData.getInstance().Category;
                if (category != shownCategory || itemCount >= NewsData.getInstance().Items.size()) {
                    adapter.notifyDataSetChanged();
                    scrollListener.resetState();
                } else
                    adapter.notifyItemRangeInserted(itemCount, NewsData.getInstance().Items.size() - itemCount);
                // The baseline is updated only after the notify call, and itemCount is read from
                // the adapter so that it matches the rows just announced.
                shownCategory = category;
                itemCount = adapter.getItemCount();
            }
        });
        // Unlike the adapter work above, this runs at once on the thread that delivered the
        // notification.
        activity.setTitle(this, NewsData.getInstance().Category.title, "");
    }

    private void loadMore(int itemsCount) {
        // The fetch is always for NewsData's current category, with itemsCount as the offset.
        NewsData.doGetRssItems(activity, NewsData.getInstance().Category, itemsCount, false);
    }
}
