package com.beldarix.beldarix2015.fragment.home;

import android.os.Bundle;

import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;

/**
 * Edits a team's shirt ("tshirt") or stadium ("stadium") on the team-management page of the
 * league site.
 */
public class HomeEditShirtStadiumFragment extends HomeWebFragment {

    public static HomeEditShirtStadiumFragment create(Squadra squadra, String what) {
        HomeEditShirtStadiumFragment f = new HomeEditShirtStadiumFragment();
        Bundle args = new Bundle();
        args.putString("title", squadra.name);
        args.putString("url", Fragments.Tag.GESTIONE_SQUADRA.url + "/" + squadra.ID_Squadra + "/" + what);
        args.putString("screen", Fragments.Tag.GESTIONE_SQUADRA.screen + "|" + what);
        f.setArguments(args);
        return f;
    }
}
