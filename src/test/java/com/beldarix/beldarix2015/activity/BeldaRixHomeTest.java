/*
 * Checks that each tab of the home activity keeps its own stack and that back stays inside the
 * current tab. It also checks that every Tag given to onNavigationItemSelected leads to its
 * fragment, activity, intent, dialog or web page. setUp clears the shared NavigationData team,
 * logs in through Backend and waits for a team to be selected again, because the tests build ids
 * and URLs from that team. A local league and team saved in DBManager are routed to settings and
 * market fragments instead.
 */
package com.beldarix.beldarix2015.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments.Tag;
import com.beldarix.beldarix2015.fragment.classifiche.FCompetizioniFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FGiornateFragment;
import com.beldarix.beldarix2015.fragment.guida.GuidaMainFragment;
import com.beldarix.beldarix2015.fragment.home.HomeAreaMercatoFragment;
import com.beldarix.beldarix2015.fragment.home.HomeFragment;
import com.beldarix.beldarix2015.fragment.home.HomeGestioneLegaFragment;
import com.beldarix.beldarix2015.fragment.home.HomeGestioneSquadraFragment;
import com.beldarix.beldarix2015.fragment.home.HomeWebFragment;
import com.beldarix.beldarix2015.fragment.invform.InvFormFragment;
import com.beldarix.beldarix2015.fragment.leghe.LegheMainFragment;
import com.beldarix.beldarix2015.fragment.live.LiveMainFragment;
import com.beldarix.beldarix2015.fragment.mercato.MercatoMainFragment;
import com.beldarix.beldarix2015.fragment.news.NewsMainFragment;
import com.beldarix.beldarix2015.fragment.probform.ProbFormMainFragment;
import com.beldarix.beldarix2015.fragment.scambi.ScambiMainFragment;
import com.beldarix.beldarix2015.fragment.settings.SettingsMainFragment;
import com.beldarix.beldarix2015.fragment.user.UserAccountFragment;
import com.beldarix.beldarix2015.fragment.voti.VotiFragment;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumMap;
import java.util.Map;

/** The dashboard host: its tabs with their back stacks, and where every menu Tag leads. */
@RunWith(RobolectricTestRunner.class)
public class BeldaRixHomeTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // NavigationData is a singleton that outlives each test, so clearing mSquadra keeps the
        // wait below from passing on an earlier test's team.
        NavigationData.getInstance().mSquadra = null;
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        Backend.await(() -> NavigationData.getInstance().mSquadra != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    private Fragment shown() {
        return Backend.shown(home);
    }

    /**
     * Calls Backend.idle after the tap so pending work runs before the caller checks shown().
     */
    private void tapTab(int id) {
        home.findViewById(id).performClick();
        Backend.idle();
    }

    @Test
    public void eachTabShowsItsRootAndBackStaysInTheTab() {
        assertTrue(shown() instanceof HomeFragment);
        home.onNavigationItemSelected(Tag.CLASSIFICHE);
        Backend.idle();
        assertTrue(shown() instanceof FCompetizioniFragment);
        tapTab(R.id.tab_guida);
        assertTrue(shown() instanceof GuidaMainFragment);
        tapTab(R.id.tab_settings);
        assertTrue(shown() instanceof UserAccountFragment);
        // The leghe tab shows FCompetizioniFragment again, so it kept the screen pushed onto
        // HomeFragment; back then pops only that screen.
        tapTab(R.id.tab_leghe);
        assertTrue(shown() instanceof FCompetizioniFragment);
        home.onBackPressed();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void everyTagReachesItsScreenOrPage() throws Exception {
        // The team selected in setUp supplies the league and team ids used in the expected URLs.
        Squadra squadra = NavigationData.getInstance().mSquadra;
        long idLega = squadra.Lega.ID_Lega;
        // a screen class, a started activity class, an intent action, "dialog", or "sheet:" and the web sheet's URL
        // (up to the token); Tags with a url and no entry: web pages
        Map<Tag, Object> expected = new EnumMap<>(Tag.class);
        // Flattened pairs of a Tag followed by its outcome, read two at a time below; the array
        // must keep that order and have an even length.
        Object[] table = {
                Tag.PROB_FORM, ProbFormMainFragment.class, Tag.VOTI_LIVE, LiveMainFragment.class,
                Tag.VOTI_UFFICIALI, VotiFragment.class, Tag.FORM_IN_CAMPO, FGiornateFragment.class,
                Tag.AREA_MERCATO, HomeAreaMercatoFragment.class, Tag.GESTIONE_LEGA, HomeGestioneLegaFragment.class,
                Tag.CLASSIFICHE, FCompetizioniFragment.class, Tag.AGGIUNGI_LEGA, LegheMainFragment.class,
                Tag.GESTIONE_SQUADRA, HomeGestioneSquadraFragment.class, Tag.SCAMBI, ScambiMainFragment.class,
                Tag.INVIO_FORM, InvFormFragment.class, Tag.SVINCOLATI, MercatoMainFragment.class,
                Tag.MERCATO_SVINCOLATI_ASTA, MercatoMainFragment.class, Tag.MERCATO_SVINCOLATI_QUOTAZIONE, MercatoMainFragment.class,
                Tag.ROSA, MercatoMainFragment.class, Tag.ROSE, MercatoMainFragment.class,
                Tag.GUIDA, GuidaMainFragment.class, Tag.NEWS, NewsMainFragment.class,
                Tag.ASTA_LIVE, BeldaRixAstaLive.class, Tag.GIOCHI, BeldaRixGame.class,
                Tag.GAZZETTA, Intent.ACTION_VIEW, Tag.CHAT_LEGA, Intent.ACTION_VIEW, Tag.INVITA_ALLA_LEGA, Intent.ACTION_CHOOSER,
                Tag.FANTABALLOTTAGGI, "dialog", Tag.PROMO, "dialog",
                Tag.CORRIEREFUN, "sheet:https://corrieredellosport.fun/leghe/" + idLega + "?fonte=5&widget=true",
                Tag.APRI_VERSIONE_WEB, "sheet:https://www.league-site.example/fantacalcio/lega/" + idLega + "?showContentOnly=1&os=android&ott=",
                Tag.ABBANDONA_SQUADRA, "dialog", Tag.ELIMINA_SQUADRA, "dialog",
                Tag.AREA_MERCATO_ADMIN, "nothing"};
        // An odd length would throw on the last i + 1, and a Tag listed twice keeps only its later
        // outcome.
        for (int i = 0; i < table.length; i += 2) expected.put((Tag) table[i], table[i + 1]);

        // Every Tag is tried in declaration order on the same activity, so each one starts from
        // the screen the previous one left.
        for (Tag tag : Tag.values()) {
            Object what = expected.get(tag);
            // Captured before the action so the dialog and unchanged-screen cases can compare
            // against the earlier state.
            Dialog before = ShadowDialog.getLatestDialog();
            Fragment screenBefore = shown();
            while (shadowOf(home).getNextStartedActivity() != null) ;
            // The loop above drains earlier started activities, so any intent found below belongs
            // to this tag.
            home.onNavigationItemSelected(tag);
            Backend.idle();
            String msg = tag.name();
            // With no entry, the tag must have a url; for league 7, say, the loaded URL must start
            // with the site, then tag.url, then /7?showContentOnly=1&ott=, using the team id
            // instead for AGGIUNGI_GESTORE.
            if (what == null) {
                assertTrue(msg, tag.url != null && shown() instanceof HomeWebFragment);
                WebView wv = shown().getView().findViewById(R.id.webview);
                Backend.await(() -> shadowOf(wv).getLastLoadedUrl() != null);
                String prefix = "https://www.league-site.example" + tag.url + "/" + (tag == Tag.AGGIUNGI_GESTORE ? squadra.ID_Squadra : idLega);
                String loaded = shadowOf(wv).getLastLoadedUrl();
                // The pattern needs exactly 32 lowercase hex characters after ott= and then an &,
                // so another parameter must follow.
                assertTrue(msg, loaded.startsWith(prefix + "?showContentOnly=1&ott=") && loaded.matches(".*ott=[0-9a-f]{32}&.*"));
            } else if (what instanceof Class && Fragment.class.isAssignableFrom((Class<?>) what)) {
                // assertEquals on the class means a subclass of the expected fragment would fail.
                assertEquals(msg, what, shown().getClass());
            } else if (what instanceof Class || ((String) what).startsWith("android.")) {
                // Activity classes and action strings such as Intent.ACTION_VIEW, whose value
                // starts with android., expect a started intent; the one-element array lets the
                // lambda hand back the intent it popped.
                Intent[] started = new Intent[1];
                Backend.await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
                // A Class is matched on the component's class name, a string on the intent's
                // action.
                assertTrue(msg, what instanceof Class ? started[0].getComponent().getClassName().equals(((Class<?>) what).getName())
                        : started[0].getAction().equals(what));
            } else if (what.equals("dialog")) {
                // Needs a dialog other than the one seen before, and showing; dismissing it keeps
                // it from covering the next tag.
                Backend.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
                ShadowDialog.getLatestDialog().dismiss();
            } else if (((String) what).startsWith("sheet:")) {
                // substring(6) drops sheet:; when the prefix ends in ott=, the rest of the URL
                // must be exactly 32 hex characters and nothing more.
                String prefix = ((String) what).substring(6);
                Backend.await(() -> Backend.webDialogUrl() != null && Backend.webDialogUrl().startsWith(prefix));
                assertTrue(msg, !prefix.endsWith("ott=") || Backend.webDialogUrl().substring(prefix.length()).matches("[0-9a-f]{32}"));
            } else {
                // Only AREA_MERCATO_ADMIN, mapped to nothing, reaches this branch; the shown
                // fragment must be the very same instance as before.
                assertSame(msg, screenBefore, shown());
            }
        }

        // a league without trades says so instead of opening them
        ((LgLega) squadra.Lega).tipoAcquisti = 2;
        // The cast needs the selected team's league to be an LgLega; the value is written into the
        // shared NavigationData team itself.
        home.onNavigationItemSelected(Tag.SCAMBI);
        Backend.idle();
        assertTrue(Backend.latestDialogText().contains(home.getString(R.string.scambi_non_disponibili)));
    }

    @Test
    public void aLocalTeamManagesItsLeagueOnTheDevice() throws Exception {
        // saveLcLega returns the new id, which is written back into the league so the team saved
        // next points at it.
        DBManager db = DBManager.getInstance(home);
        LcLega lega = new LcLega();
        lega.nome = "Lega del bar";
        lega.credits = 500;
        lega.ID_Lega = db.saveLcLega(lega);
        Squadra mine = new Squadra();
        mine.name = "Bar Sport";
        mine.Lega = lega;
        db.saveLcSquadra(mine, lega, true);
        // Selects the first own team that getLcSquadre(true) returns, which here is the team just
        // saved.
        NavigationData.selectSquadra(db.getLcSquadre(true).get(0));

        // For this local team, league and team management both open SettingsMainFragment and the
        // market area opens MercatoMainFragment, unlike the routing the table test expects for the
        // server team.
        home.onNavigationItemSelected(Tag.GESTIONE_LEGA);
        Backend.idle();
        assertTrue(shown() instanceof SettingsMainFragment);
        home.onNavigationItemSelected(Tag.GESTIONE_SQUADRA);
        Backend.idle();
        assertTrue(shown() instanceof SettingsMainFragment);
        home.onNavigationItemSelected(Tag.AREA_MERCATO);
        Backend.idle();
        assertTrue(shown() instanceof MercatoMainFragment);
    }
}
