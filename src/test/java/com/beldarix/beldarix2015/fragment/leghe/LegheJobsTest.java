/*
 * Exercises the leagues hub under Robolectric: public leagues and invite links, creating leagues
 * online and on the device, browsing with search and filters, joining a public league and
 * exporting a local league. login clears the selected team and the team list, which keep state
 * between tests, logs in and waits until a team is selected. tap and tapInCard click views in the
 * fragment Backend reports as shown and then idle, so each step's result is in place before the
 * next assertion. Each test checks the data singletons, the URL of a web dialog or web view, or
 * the server database exposed by Backend.
 */
package com.beldarix.beldarix2015.fragment.leghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The leagues hub: find, create (online and on the device), browse, join, convert. */
@RunWith(RobolectricTestRunner.class)
public class LegheJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Backend.stop();
    }

    private BeldaRixHome login(String email, String password) throws Exception {
        // Without this reset the await below could pass on a team left from an earlier test.
        NavigationData.getInstance().mSquadra = null;
        LegheData.getInstance().Teams.clear();
        controller = Backend.homeAs(email, password);
        home = controller.get();
        Backend.await(() -> NavigationData.getInstance().mSquadra != null);
        return home;
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    private void tap(int id) {
        current().getView().findViewById(id).performClick();
        Backend.idle();
    }

    /** Lays the list out and taps the view id inside its card at position. */
    private void tapInCard(RecyclerView list, int position, int id) {
        // Lays the list out at a fixed 1080x1920 so the card at position has a bound view holder
        // to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        Backend.idle();
    }

    @Test
    public void hubOpensPublicLeaguesAndInviteLinks() throws Exception {
        login("mario@example.org", "forza123");
        home.onNavigationItemSelected(Fragments.Tag.AGGIUNGI_LEGA);
        assertTrue(current() instanceof LegheMainFragment);

        tap(R.id.leghe_pubbliche_btn);
        Backend.await(() -> Backend.webDialogUrl() != null);
        assertTrue(Backend.webDialogUrl().startsWith("https://www.league-site.example/fantacalcio/lega/cerca?showContentOnly=1&os=android&ott="));

        ((EditText) current().getView().findViewById(R.id.link_invito)).setText("www.league-site.example/invito/abc123");
        // An invite link typed without a scheme must open the web dialog on the full HTTPS invite
        // page.
        tap(R.id.entra_btn);
        Backend.await(() -> Backend.webDialogUrl().contains("invito"));
        assertTrue(Backend.webDialogUrl().startsWith("https://www.league-site.example/invito/abc123?showContentOnly=1&os=android&ott="));
    }

    @Test
    public void newPrivateLeagueOpensTheCreationPage() throws Exception {
        login("mario@example.org", "forza123");
        home.onNavigationItemSelected(Fragments.Tag.AGGIUNGI_LEGA);
        tap(R.id.add_league_btn);
        assertTrue(current() instanceof LegheNewMainFragment);
        tap(R.id.lega_privata_btn);
        assertTrue(current() instanceof LegheWebViewFragment);
        android.webkit.WebView web = current().getView().findViewById(R.id.webview);
        Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The private league option loads the creation page with the private access parameter into
        // the fragment's own web view.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.league-site.example/fantacalcio/crea-lega?accessoLega=privata&showContentOnly=1&ott="));
    }

    @Test
    public void wizardCreatesALocalLeagueWithMyTeam() throws Exception {
        login("mario@example.org", "forza123");
        String team = Backend.createLocalLeague(home, "Lega del Bar");
        boolean found = false;
        // Accumulates with |= over all of the user's teams; a team counts only if it has the
        // returned name and is local.
        for (Squadra s : LocalData.getInstance().MieSquadre) found |= s.name.equals(team) && s.isLocal();
        assertTrue(found);
    }

    @Test
    public void browsingSearchesTheLeaguesOfTheChosenKind() throws Exception {
        login("mario@example.org", "forza123");
        // Shows the browsing fragment directly instead of going through the hub.
        home.showFragment(LegheExistingMainFragment.create());
        tap(R.id.lega_privata_btn);
        assertTrue(current() instanceof LegheExistingFragment);
        // Exactly one private league comes back from the fixtures.
        Backend.await(() -> LegheData.getInstance().Leghe.size() == 1);
        assertEquals("Lega degli Amici", LegheData.getInstance().Leghe.get(0).nomeLega);

        // Back returns to the kind choice so the public option can be tapped.
        home.onBackPressed();
        tap(R.id.lega_pubblica_btn);
        Backend.await(() -> LegheData.getInstance().Leghe.size() == 1 && LegheData.getInstance().Leghe.get(0).nomeLega.equals("Lega Aperta"));

        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // setQuery with submit true runs the search; a query with no matches empties the list, a
        // matching one brings back one league.
        search.setQuery("nessuna", true);
        Backend.await(() -> LegheData.getInstance().Leghe.isEmpty());
        search.setQuery("aperta", true);
        Backend.await(() -> LegheData.getInstance().Leghe.size() == 1);

        // the public leagues' filter: auction market only (Lega Aperta has prices)
        shadowOf(home).clickMenuItem(R.id.action_filter);
        Backend.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView options = filter.findViewById(R.id.recyclerview_list);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        // Matches a row whose only text is the auction label, as texts ends each text with a
        // newline.
        for (int i = 0; i < options.getChildCount(); i++)
            if (Backend.texts(options.getChildAt(i)).equals(home.getString(R.string.asta) + "\n")) options.getChildAt(i).performClick();
        filter.findViewById(R.id.button_positive).performClick();
        // The only public league left is not auction-only, so the filtered list is empty and the
        // screen shows the no-leagues message.
        Backend.await(() -> LegheData.getInstance().Leghe.isEmpty());
        assertTrue(Backend.texts(current().getView()).contains(home.getString(R.string.no_leghe_found)));

        // Reset rebuilds the rows of the open dialog: they show the cleared filter, and Lega Aperta is found again
        shadowOf(home).clickMenuItem(R.id.action_filter);
        Backend.idle();
        RecyclerView reopened = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_list);
        reopened.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        reopened.layout(0, 0, 1080, reopened.getMeasuredHeight());
        // The negative button is Reset; the list is measured and laid out again since reset
        // rebuilds the rows, and each row must be laid out before checking.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        reopened.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        reopened.layout(0, 0, 1080, reopened.getMeasuredHeight());
        assertEquals(reopened.getAdapter().getItemCount(), reopened.getChildCount());
        for (int i = 0; i < reopened.getChildCount(); i++)
            if (Backend.texts(reopened.getChildAt(i)).equals(home.getString(R.string.asta) + "\n"))
                assertFalse(((CheckedTextView) reopened.getChildAt(i).findViewById(R.id.pl_drw_header_txt)).isChecked());
        Backend.await(() -> LegheData.getInstance().Leghe.size() == 1);
    }

    @Test
    public void joiningAPublicLeagueAddsMyNewTeam() throws Exception {
        // The second test account, which has a single team, joins the public league; the team list
        // should then hold two.
        login("sara@example.org", "gol2024");
        home.showFragment(LegheExistingMainFragment.create());
        tap(R.id.lega_pubblica_btn);
        Backend.await(() -> LegheData.getInstance().Leghe.size() == 1);
        tapInCard(current().getView().findViewById(R.id.leghe_list), 0, R.id.lega_iscriviti_btn);
        Dialog join = ShadowDialog.getLatestDialog();
        // Joining a public league hides the password panel, so only a team name is asked for.
        assertEquals(View.GONE, join.findViewById(R.id.password_panel).getVisibility());
        ((EditText) join.findViewById(R.id.edt_name)).setText("Sara Aperta");
        join.findViewById(R.id.button_positive).performClick();
        Backend.await(() -> LegheData.getInstance().Teams.size() == 2);
        assertTrue(Backend.latestDialogText().contains("Iscrizione completata"));
        JSONArray squadre = Backend.serverDb().getJSONArray("squadre");
        // The new team is the last entry of the server's teams, with the typed name.
        assertEquals("Sara Aperta", squadre.getJSONObject(squadre.length() - 1).getJSONObject("squadra").getString("name"));
    }

    @Test
    public void convertingALocalLeagueMovesItOnline() throws Exception {
        login("mario@example.org", "forza123");
        String team = Backend.createLocalLeague(home, "Lega da Esportare");
        // Back is pressed twice before the team spinner is read from the activity.
        home.onBackPressed();
        home.onBackPressed();
        Backend.idle();
        Spinner spinner = home.findViewById(R.id.teamSpinner);
        // Selects the spinner row whose team has the name the local league was created with.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (((Squadra) spinner.getAdapter().getItem(i)).name.equals(team)) spinner.setSelection(i);
        Backend.await(() -> NavigationData.getInstance().mSquadra.name.equals(team));

        home.findViewById(R.id.converti_lega).performClick();
        Backend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.await(() -> Backend.latestDialogText().contains("Lega esportata"));
        JSONArray leghe = Backend.serverDb().getJSONArray("leghe");
        // After export the league is the server's last league and the team no longer appears among
        // the device's own teams.
        assertEquals("Lega da Esportare", leghe.getJSONObject(leghe.length() - 1).getJSONObject("lega").getString("nome"));
        for (Squadra s : LocalData.getInstance().MieSquadre) assertFalse(s.name.equals(team));

        // Confirming the result dialog starts a share chooser whose text carries the league code.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Intent share = Backend.nextStarted(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("codice 3"));
    }
}
