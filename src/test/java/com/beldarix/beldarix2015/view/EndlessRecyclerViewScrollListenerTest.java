/*
 * Gives EndlessRecyclerViewScrollListener a layout manager whose item count and last visible
 * position come from two test fields. The test calls onScrolled directly and records each
 * onLoadMore call as a (page, totalItemsCount) pair.
 */
package com.beldarix.beldarix2015.view;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    /**
     * These are read by the overridden layout manager, so setting them replaces real layout and
     * scrolling.
     */
    private int itemCount;
    private int lastVisible;

    @Test
    public void asksForNextPageNearTheEndOnceItemsArrive() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
        final List<int[]> requests = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                requests.add(new int[]{page, totalItemsCount});
            }
        };
        // This list is never laid out; it is only passed through to onScrolled.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());

        itemCount = 20;
        lastVisible = 14;              // 5 rows left below: not fewer than the threshold of 5
        listener.onScrolled(list, 0, 10);
        assertEquals(0, requests.size());

        lastVisible = 15;              // 4 rows left: the next page (offset 20) is asked for
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);   // still loading: not asked twice
        assertEquals(1, requests.size());
        // The first request is page 1, with the 20 items then present.
        assertEquals(1, requests.get(0)[0]);
        assertEquals(20, requests.get(0)[1]);

        // A new request comes only after the count grows from 20 to 40: 40 − 36 − 1 = 3 rows lie
        // below the last visible one, which is under 5.
        itemCount = 40;
        lastVisible = 36;
        listener.onScrolled(list, 0, 10);
        assertEquals(2, requests.size());
        assertEquals(40, requests.get(1)[1]);
    }
}
