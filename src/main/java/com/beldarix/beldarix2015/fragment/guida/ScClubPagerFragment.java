/*
 * Pages through the guide's club cards with a ViewPager2, one ScClubFragment per entry of
 * GuidaData's Clubs, starting at the position passed to create. The start page and each page
 * selected afterwards are marked read through GuidaData. Next and previous menu actions step the
 * pager within its bounds. The tab strip is hidden but still linked to the pager, so each tab
 * carries the club name. The fragment observes UserData between onAttach and onDetach, and
 * refreshes the pager when that observable sends operation code 0.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.guida.SchedaClub;
import com.beldarix.beldarix2015.view.CenteringTabLayout;
import com.beldarix.beldarix2015.view.SplitToolbar;
import com.beldarix.beldarix2015.view.ViewPager2ArrowIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ScClubPagerFragment extends Fragment implements Observer
{
   /**
    * Index of the current club: read from the arguments in onCreate, then overwritten on each page
    * change.
    */
   private int position;
   private BeldaRixHome activity;
   private ClubPagerAdapter pagerAdapter;
   private ViewPager2 pager;
    private CenteringTabLayout tabLayout;
    private SplitToolbar bottomToolbar;
    private ViewPager2ArrowIndicator arrowIndicator;

    /**
     * Page count and titles are read from GuidaData's Clubs on each call, so after
     * notifyDataSetChanged the pager follows the collection's current size.
     */
    private class ClubPagerAdapter extends FragmentStateAdapter {

        public ClubPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public CharSequence getPageTitle(int pos)
        {
            Vector<SchedaClub> clubs = GuidaData.getInstance().Clubs;
            // Positions past the end of the collection yield a null title instead of an index
            // error.
            if (pos < clubs.size())
                return clubs.get(pos).nome;

            return null;
        }
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return  ScClubFragment.create(position);
        }

        @Override
        public int getItemCount() {
            return  GuidaData.getInstance().Clubs.size();
        }
    }

   
   /**
    * The start position travels in the arguments bundle, so it is still available when the
    * framework recreates the fragment.
    */
   public static ScClubPagerFragment create(int position)
   {
       ScClubPagerFragment fragment = new ScClubPagerFragment();
       
       Bundle args = new Bundle();
       args.putInt("position", position);
       fragment.setArguments(args);
       
       return fragment;
   }
    
   @Override
   public void onAttach(Context activity)
   {
       super.onAttach(activity);
       try {
           this.activity = (BeldaRixHome) activity;
       } catch (ClassCastException cce) {
           throw new ClassCastException(activity.toString() + " must implement onViewSelected");
       }

       // Registered on each attach and removed in onDetach, which keeps registrations balanced
       // across reattachments.
       UserData.getInstance(this.activity).addObserver(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       position = getArguments().getInt("position");
       setRetainInstance(true);
        setHasOptionsMenu(true);
   }
  
   @Override
   public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
   {
       menu.clear();
       activity.setTitle(this, getString(R.string.guida), "");
       // bottomToolbar is assigned in onCreateView, so this relies on the view existing before the
       // menu is built.
       hideBottomToolbar();
       super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
       View view = inflater.inflate(R.layout.fragment_pager_minitab, container, false);

       pager = view.findViewById(R.id.view_pager);

       tabLayout = view.findViewById(R.id.tablayout);
       tabLayout.setVisibility(View.GONE);

       arrowIndicator = view.findViewById(R.id.viewPagerArrowIndicator);
       arrowIndicator.setColor(R.color.white);
       arrowIndicator.bind(pager);

       pagerAdapter = new ClubPagerAdapter(this);
       pager.setAdapter(pagerAdapter);
       // The range check keeps an out-of-range argument from moving the pager or indexing past the
       // collection. Passing false skips the scroll animation for the first page.
       if (position >= 0 && position < GuidaData.getInstance().Clubs.size()) {
           pager.setCurrentItem(position, false);
           GuidaData.doSetScClubRead(activity, GuidaData.getInstance().Clubs.get(position).getId());
       }
       // The mediator fills each tab's text through configureTab, even though the tab row itself
       // is hidden.
       new TabLayoutMediator(tabLayout,
                pager,(tab,position)-> configureTab(tab,position))
                .attach();

       pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
           @Override
           public void onPageSelected(int pos) {
               // Keeps the field in step with the pager. The size check skips marking a club as
               // read if Clubs has shrunk below the selected page.
               position = pos;
               if (position < GuidaData.getInstance().Clubs.size())
                   GuidaData.doSetScClubRead(activity, GuidaData.getInstance().Clubs.get(position).getId());
               if (activity!=null) {
                   // Rebuilding the options menu makes onCreateOptionsMenu run again for the new
                   // page. The null check covers callbacks arriving after onDetach has cleared
                   // activity.
                   activity.supportInvalidateOptionsMenu();
               }
           };
       });

       bottomToolbar = view.findViewById(R.id.bottom_toolbar);

       return view;
   }

    private void hideBottomToolbar()
    {
        bottomToolbar.setVisibility(View.GONE);
    }
   
   @Override
   public void onDetach()
   {
       super.onDetach();
       
       UserData.getInstance(activity).deleteObserver(this);
       // Cleared so the page callback can tell that the fragment is no longer attached.
       activity = null;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
       int itemId = item.getItemId();
       switch (itemId) {
           case R.id.action_next:
               // Example: with 5 clubs and page 4 showing, next does nothing, while on page 2 it
               // moves to page 3. Both actions are consumed even at the edge.
               if (pager.getCurrentItem() < pagerAdapter.getItemCount() - 1)
                   pager.setCurrentItem(pager.getCurrentItem() + 1);
               return true;

           case R.id.action_previous:
               if (pager.getCurrentItem() > 0)
                   pager.setCurrentItem(pager.getCurrentItem() - 1);
               return true;
       }

       return super.onOptionsItemSelected(item);
   }
   

   @Override
   public void update(Observable observable, Object data)
   {
       if (observable instanceof UserData)
       {
           // The payload is unboxed as an Integer operation code. Only code 0 refreshes the pages;
           // other codes are ignored.
           int op = (Integer) data;
           switch(op)
           {
               case 0:
                   if (pagerAdapter != null)
                       pagerAdapter.notifyDataSetChanged();
                   break;
           }
       }
   }

    private void configureTab(@NonNull TabLayout.Tab tab, int position)
    {
        CharSequence title = pagerAdapter.getPageTitle(position);
        tab.setText(title);
    }
   
   @Override
   public void onResume()
   {
       super.onResume();
   }
   
}
