/*
 * Entry screen for existing leagues, with three buttons that each push a LegheExistingFragment for
 * one kind ("private", "pubbliche" or "aPremi") through the host's showFragment. The host is
 * captured in onAttach and released in onDetach, so the button handlers and onResume work only
 * while the fragment is attached.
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
import com.beldarix.beldarix2015.service.Analytics;

public class LegheExistingMainFragment extends Fragment {
    private BeldaRixHome activity;

    public static LegheExistingMainFragment create() {
        return new LegheExistingMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must be BeldaRixHome; any other context fails here with a
            // ClassCastException.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Log.v("GuidaMainFragment", "onCreateOptionsMenu");

        // Clears the menu so that no items from a previously shown fragment remain; this screen
        // adds none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leghe_existing_main, container, false);

        Button privateBtn = view.findViewById(R.id.lega_privata_btn);
        privateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(LegheExistingFragment.create("private"));
            }
        });

        Button publicBtn = view.findViewById(R.id.lega_pubblica_btn);
        publicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(LegheExistingFragment.create("pubbliche"));
            }
        });

        Button premioBtn = view.findViewById(R.id.lega_apremi_btn);
        premioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(LegheExistingFragment.create("aPremi"));
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the host here means any use of activity after detach throws a
        // NullPointerException.
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, including when the user comes back from one of the league lists.
        Analytics.Screen.with(activity).name("s_legheEsistenti").send();
    }
}
