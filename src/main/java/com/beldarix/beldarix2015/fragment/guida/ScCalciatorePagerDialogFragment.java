/*
 * Shows player cards in a full-screen dialog, paging through them with ViewPager2. There is one
 * ScCalciatoreFragment page per entry of GuidaData's Schede, starting at the position passed to
 * create. It observes UserData between attach and detach and rebuilds the pages when notified with
 * argument 0. Each page change records the position, refreshes the activity's menu and may show an
 * ad.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.view.SplitToolbar;

import java.util.Observable;
import java.util.Observer;

public class ScCalciatorePagerDialogFragment extends DialogFragment implements
        Observer {
    /**
     * Set to null in onDetach, which is why the page callback checks it before use.
     */
    private BeldaRixHome home;
    private ViewPager2 viewPager;
    private SchedePagerAdapter pagerAdapter;
    private int position;
    private int type;
    private int tab;

    private SplitToolbar bottomToolbar;

    /**
     * Same as the three-argument create with tab 0.
     */
    public static ScCalciatorePagerDialogFragment create(int position, int type) {
        ScCalciatorePagerDialogFragment fragment = new ScCalciatorePagerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        args.putInt("tab", 0);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * position, type and tab go into the arguments so the framework can re-create the dialog with
     * them.
     */
    public static ScCalciatorePagerDialogFragment create(int position, int type, int tab) {
        ScCalciatorePagerDialogFragment fragment = new ScCalciatorePagerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        args.putInt("tab", tab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            home = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onViewSelected");
        }

        UserData.getInstance(home).addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes non-null arguments, so instances must come from create.
        Bundle args = getArguments();
        position = args.getInt("position");
        type = args.getInt("type");
        tab = args.getInt("tab");

        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pager_schede, container, false);

        // Instantiate a ViewPager and its adapter.

        viewPager = v.findViewById(R.id.view_pager);

        pagerAdapter = new SchedePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // Jumps to the requested page without animation only when position is inside Schede;
        // otherwise the pager stays on the first page.
        if (position >= 0 && position < GuidaData.getInstance().Schede.size())
            viewPager.setCurrentItem(position, false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the field in step with the visible page.
                ScCalciatorePagerDialogFragment.this.position = position;
                if (home != null) {
                    home.supportInvalidateOptionsMenu();

                    // An ad is shown on a page change only when neither the no-ads nor the guide
                    // purchase is owned.
                    if (!home.purchaseNoAds() && !home.purchaseGuida(false))
                        Ads.show(home);
                }
            }
        });

        bottomToolbar = v.findViewById(R.id.bottom_toolbar);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserData.getInstance(home).deleteObserver(this);
        // Nulled so a page callback arriving after detach does nothing.
        home = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next: {
                // Next and previous stop at the ends: with 5 pages, next on page 4 or previous on
                // page 0 leaves the pager where it is.
                if (viewPager.getCurrentItem() < (pagerAdapter.getItemCount() - 1))
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            }
            case R.id.action_previous: {
                if (viewPager.getCurrentItem() > 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Widens the dialog window to fill the screen on every resume. This assumes the fragment
        // is shown as a dialog, since getDialog would otherwise be null.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg is unboxed as an int, so UserData must pass an Integer; only code 0 rebuilds the
        // pages.
        if (o instanceof UserData && (int) arg == 0) {
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }
    }

    private class SchedePagerAdapter extends FragmentStateAdapter {

        public SchedePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets its own position plus the type and tab shared by the whole dialog.
            return ScCalciatoreFragment.create(position, type, tab);
        }

        @Override
        public int getItemCount() {
            // The count is read live from Schede, so notifyDataSetChanged picks up any change in
            // its size.
            return GuidaData.getInstance().Schede.size();
        }
    }
}
