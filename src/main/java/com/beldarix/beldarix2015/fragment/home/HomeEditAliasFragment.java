package com.beldarix.beldarix2015.fragment.home;

import android.os.Bundle;

import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;

/**
 * Edits a team's name and alias on the team-management page of the league site.
 */
public class HomeEditAliasFragment extends HomeWebFragment {

    public static HomeEditAliasFragment create(Squadra squadra) {
        HomeEditAliasFragment f = new HomeEditAliasFragment();
        Bundle args = new Bundle();
        args.putString("title", squadra.name);
        args.putString("url", Fragments.Tag.GESTIONE_SQUADRA.url + "/" + squadra.ID_Squadra);
        args.putString("screen", Fragments.Tag.GESTIONE_SQUADRA.screen);
        f.setArguments(args);
        return f;
    }
}
