/*
 * Lets the user pick the kind of league to create. The private and public buttons check the
 * UserData session on each click: without a valid session the host starts the user activity,
 * otherwise the host shows LegheWebViewFragment with type "privata" or "pubblica". The on-device
 * button starts the host's wizard activity with no session check. The host is captured in onAttach
 * and cleared in onDetach.
 */
package com.beldarix.beldarix2015.fragment.leghe;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.UserData;

public class LegheNewMainFragment extends Fragment {

  private BeldaRixHome activity;

  public LegheNewMainFragment() {
  }

  /**
   * General purpose factory for building fragment
   */
  public static LegheNewMainFragment create() {
    // No arguments are needed, since every choice is made by the buttons.
    return new LegheNewMainFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must be BeldaRixHome. Otherwise attachment fails with a ClassCastException.
      activity=(BeldaRixHome) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()+ " must implement onViewSelected");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onCreateOptionsMenu is called and can clear the menu and set the title.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Log.v("LegheNewMainFragment","onCreateOptionsMenu");
    // Clearing drops menu items left by other screens, so this one shows none.
    menu.clear();
    activity.setTitle(this,"Crea Nuova Lega","");
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.fragment_leghe_new_main, container, false);

    Button privatelega=view.findViewById(R.id.lega_privata_btn);
    privatelega.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checked at click time, so a session that expired after the screen opened still sends the
        // user to log in.
        if (!UserData.getInstance(activity).isValidSession()) {
          activity.startUserActivity(true);
        }
        else {
          // This string becomes leagueType in LegheWebViewFragment, where it is used both in the
          // page URL and in the title.
          activity.showFragment(LegheWebViewFragment.create("privata"));
        }
      }
    });

    Button publicLega=view.findViewById(R.id.lega_pubblica_btn);
    publicLega.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!UserData.getInstance(activity).isValidSession()) {
          activity.startUserActivity(true);
        }
        else {
          activity.showFragment(LegheWebViewFragment.create("pubblica"));
        }
      }
    });

    Button ondeviceLega=view.findViewById(R.id.lega_ondevice_btn);
    ondeviceLega.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Unlike the other two buttons, this one does not require a session.
          activity.startWizardActivity();
      }
    });

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The host reference is dropped on detach; the click listeners above depend on it being set.
    activity=null;
  }
}
