package com.beldarix.beldarix2015.fragment.formincampo;

import android.content.Context;
import android.os.Bundle;

import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.home.HomeWebFragment;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;

/**
 * The web pages that change a matchday of a league (manual corrections, forced votes, sent
 * lineups, results), each the page of the admin Tag of the same name, for the league and matchday.
 */
public class FFormInCampoWebFragment extends HomeWebFragment {

    public enum Type {
        CORREZIONI_MAN(Fragments.Tag.CORREGGI_FANTAPUNTI),
        FORZA_VOTI(Fragments.Tag.FORZA_USO_6_POLITICI),
        MODIFICA_FORM(Fragments.Tag.MODIFICA_FORMAZIONI_INVIATE),
        RICALCOLA_RIS(Fragments.Tag.RICALCOLA_RISULTATI);

        final Fragments.Tag tag;

        Type(Fragments.Tag tag) {
            this.tag = tag;
        }
    }

    public static FFormInCampoWebFragment create(LgSquadra squadra, LgFGiornata fGiornata, Type type) {
        FFormInCampoWebFragment f = new FFormInCampoWebFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("url", type.tag.url + "/" + squadra.Lega.ID_Lega + (fGiornata != null ? "/" + fGiornata.ID_Giornata : ""));
        args.putString("screen", type.tag.screen);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getArguments().putString("title", context.getString(((Type) getArguments().getSerializable("type")).tag.title));
    }
}
