package com.beldarix.beldarix2015.data;

import android.content.Context;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.core.Squadra;

import java.util.Observable;

/**
 * The team the dashboard and the drawer work on. Observers get the Integer 1 when the selected
 * team changes. The id of the last chosen team is kept in the "navigation" preferences so the
 * spinner can select it again.
 */
public class NavigationData extends Observable {

    /** A promo card for the guide screen: text, a "new" badge and the page it opens. */
    public static class Promo {
        public String text;
        public boolean isNew;
        public String url;
    }

    private static final String PREFS = "navigation";

    private static NavigationData instance;

    public static NavigationData getInstance() {
        if (instance == null) {
            instance = new NavigationData();
        }
        return instance;
    }

    public Squadra mSquadra;
    public long mSelectedIdSquadra;
    public Promo mPromo;

    @Override
    public void notifyObservers(Object arg) {
        this.setChanged();
        super.notifyObservers(arg);
    }

    /** null means no team (the spinner has no entry). */
    public static void selectSquadra(Squadra squadra) {
        getInstance().mSquadra = squadra;
        getInstance().notifyObservers(1);
    }

    public static void saveSquadraIdToSP(Context context, long idSquadra) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("selectedIdSquadra", idSquadra).apply();
        getInstance().mSelectedIdSquadra = idSquadra;
    }

    public static void loadSquadraIdFromSP(BeldaRixHome home) {
        getInstance().mSelectedIdSquadra = home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("selectedIdSquadra", 0);
    }
}
