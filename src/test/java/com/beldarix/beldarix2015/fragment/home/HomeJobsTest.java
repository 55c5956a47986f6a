/*
 * Exercises the dashboard and the team and league management screens under Robolectric, mostly as
 * the first test account, each test checking the screen, the shared data singletons, the started
 * intents and the fixture server database that Backend exposes. setUp only starts Backend; a test
 * creates its activity through the login helper or Backend.homeAs, which is why tearDown guards
 * against a null controller. The login helper clears the selected team and the team list first,
 * because these singletons keep their state from test to test, and then waits until a team is
 * selected again. tapTile lays a tile list out, finds the tile whose data carries the wanted tag
 * and taps it.
 */
package com.beldarix.beldarix2015.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.DashboardAdapter;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.classifiche.FCompetizioniFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FFormInCampoPagerFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FGiornateFragment;
import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** The dashboard and the team/league management screens, as mario. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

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

    /** Logs mario in; the dashboard selects his first team, "Real Mario" of "Lega degli Amici". */
    private BeldaRixHome mario() throws Exception {
        // Without this reset the await below could pass on a team left over from an earlier test
        // before this login had selected one.
        NavigationData.getInstance().mSquadra = null;
        LegheData.getInstance().Teams.clear();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        Backend.await(() -> NavigationData.getInstance().mSquadra != null);
        return home;
    }

    private String screen() {
        return Backend.texts(home.getWindow().getDecorView());
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    /** Taps the management tile of tag in a list of tiles. */
    private void tapTile(int listId, Fragments.Tag tag) throws Exception {
        RecyclerView list = current().getView().findViewById(listId);
        // Measures at a width of exactly 1080 and a height of at most 4000, then lays out at the
        // measured height, so the RecyclerView binds its view holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        DashboardAdapter adapter = (DashboardAdapter) list.getAdapter();
        // Adapter data and view holders share positions, so index i found in the data is also the
        // holder tapped; a tag found nowhere ends in the AssertionError below.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getData().get(i).getTag() == tag) {
                // the online team's tiles are drawn enabled
                assertEquals(1f, list.findViewHolderForAdapterPosition(i).itemView.getAlpha(), 0);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                Backend.idle();
                return;
            }
        // Reached only if no tile in the adapter carries the tag.
        throw new AssertionError("no tile " + tag);
    }

    @Test
    public void dashboardShowsTheSelectedTeamAndSwitchesTeams() throws Exception {
        mario();
        assertEquals("Real Mario", NavigationData.getInstance().mSquadra.name);
        // The screen text is all text under the window's decor view, so the league name may appear
        // anywhere on the dashboard.
        assertTrue(screen().contains("Lega degli Amici"));
        // Lega degli Amici: mercatoDefault 1 -> asta live
        assertEquals(home.getString(R.string.asta_live), ((TextView) home.findViewById(R.id.mercato_default_btn)).getText().toString());

        ((Spinner) home.findViewById(R.id.teamSpinner)).setSelection(1);
        Backend.await(() -> "Mario Stars".equals(NavigationData.getInstance().mSquadra.name));
        // Selecting the second team stores its id, 21 in the fixtures, under selectedIdSquadra;
        // the default of 0 makes a missing key fail the check.
        assertEquals(21, home.getSharedPreferences("navigation", Activity.MODE_PRIVATE).getLong("selectedIdSquadra", 0));
        // Lega Aperta: mercatoDefault 3 -> acquista/cedi
        assertEquals(home.getString(R.string.acquista_cedi), ((TextView) home.findViewById(R.id.mercato_default_btn)).getText().toString());

        home.findViewById(R.id.classifiche_btn).performClick();
        // No idle call is needed here: the fragment is already shown when performClick returns.
        assertTrue(current() instanceof FCompetizioniFragment);
    }

    /** The dashboard's match widget shows the team's next match; it opens the match's lineups and the matchdays. */
    @Test
    public void matchWidgetShowsTheNextMatchAndOpensItsLineups() throws Exception {
        mario();
        View widget = home.findViewById(R.id.dashboard_fic_cnt);
        String match = Backend.texts(widget);
        // The widget's text lists the two teams on consecutive lines, home team first, under the
        // matchday label.
        assertTrue(match, match.contains("3° giornata") && match.contains("Real Mario\nAtletico Luca"));
        // both carry the lineup they sent for the 2nd matchday
        assertTrue(match, match.contains("Inviata da: mario\n") && match.contains("Inviata 1 giornata fa!"));
        widget.findViewById(R.id.card_view).performClick();
        // The await needs both the fragment type and the opponent's name, so it passes only once
        // the lineups page has loaded its data.
        Backend.await(() -> current() instanceof FFormInCampoPagerFragment && Backend.texts(current().getView()).contains("Atletico Luca"));
        home.onBackPressed();
        Backend.idle();
        // Back first returns to the dashboard, where the matchday button can be found.
        home.findViewById(R.id.fic_button).performClick();
        assertTrue(current() instanceof FGiornateFragment);
    }

    @Test
    public void aUserWithOneTeamKeepsItWhenTheTeamsReload() throws Exception {
        // The login helper is not used, so the singletons are not cleared; the account has a
        // single team, id 14 in the fixtures, and it must stay selected after the guide download
        // and the settling that follow.
        controller = Backend.homeAs("sara@example.org", "gol2024");
        home = controller.get();
        assertEquals(14, NavigationData.getInstance().mSquadra.ID_Squadra);
        Backend.downloadGuide(home);
        Backend.settle();
        assertEquals(14, NavigationData.getInstance().mSquadra.ID_Squadra);
    }

    @Test
    public void teamsComeFromTheCacheWhileItIsFresh() throws Exception {
        mario();
        Spinner spinner = home.findViewById(R.id.teamSpinner);
        assertEquals("Real Mario", ((Squadra) spinner.getAdapter().getItem(0)).name);
        assertEquals("Mario Stars", ((Squadra) spinner.getAdapter().getItem(1)).name);

        // With Backend stopped, the two teams can come only from what the login cached, which is
        // the point of the test.
        Backend.stop();
        LegheData.getInstance().Teams.clear();
        LegheData.doGetLgSquadre(home, false, false);
        // Two teams, the same count the spinner showed above.
        assertEquals(2, LegheData.getInstance().Teams.size());
    }

    @Test
    public void contestSignUpOpensTheEnrolmentPageAndTheRules() throws Exception {
        // Contest settings are put into the server database before login, so they are already
        // there when the app settings are read at login.
        Backend.serverDb().getJSONObject("app").getJSONObject("settings").put("concorso", new JSONObject()
                .put("ID_LegaConcorso", 99).put("showFloatingConcorso", 1)
                .put("linkIscrizioneConcorso", "https://www.league-site.example/concorso/iscrizione")
                .put("urlRegolamentoEPremiConcorso", "https://www.league-site.example/concorso/regolamento"));
        mario();
        // The flag stored in dash_prefs202324 shows the contest settings reached the device; the
        // default of 0 keeps the await waiting until then.
        Backend.await(() -> home.getSharedPreferences("dash_prefs202324", Activity.MODE_PRIVATE).getInt("showFloatingConcorso", 0) == 1);
        ((Spinner) home.findViewById(R.id.teamSpinner)).setSelection(1);
        Backend.await(() -> home.findViewById(R.id.floating_concorso).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.floating_concorso).performClick();
        Backend.idle();
        // The contest sheet is the latest dialog after the tap; its rules entry must start a view
        // intent with the rules URL.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.regolamento_e_premi).performClick();
        assertEquals("https://www.league-site.example/concorso/regolamento", Backend.nextStarted(home, Intent.ACTION_VIEW).getDataString());

        // The button is tapped again for a fresh sheet, whose enrolment entry opens the web dialog
        // instead.
        home.findViewById(R.id.floating_concorso).performClick();
        Backend.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iscriviti).performClick();
        Backend.await(() -> Backend.webDialogUrl() != null);
        assertTrue(Backend.webDialogUrl().startsWith("https://www.league-site.example/concorso/iscrizione?showContentOnly=1&os=android&ott="));
    }

    @Test
    public void inviteSharesTheServersInvitationText() throws Exception {
        mario();
        home.findViewById(R.id.invita_alla_lega).performClick();
        // The chooser wraps the share intent in EXTRA_INTENT; the text must name the league and
        // carry its password.
        Intent share = Backend.nextStarted(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Lega degli Amici"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("password amici"));
    }

    @Test
    public void creaRoseSavesTheLeaguesMarketMode() throws Exception {
        mario();
        home.findViewById(R.id.mercato_default_edit_btn).performClick();
        Backend.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bustachiusa_sel).performClick();
        // The button's label switches to the sealed-bid label; by the mapping in the comments
        // above, value 2 is expected on the server.
        Backend.await(() -> home.getString(R.string.busta_chiusa).equals(((TextView) home.findViewById(R.id.mercato_default_btn)).getText().toString()));
        // Checks the first league's stored mercatoDefault, so the choice reached the server
        // database and not just the label.
        assertEquals(2, Backend.serverDb().getJSONArray("leghe").getJSONObject(0).getJSONObject("lega").getInt("mercatoDefault"));
    }

    /** "Svincolati" closes the market sheet and opens the market area; the teams' reload that the closing starts ends with the activity. */
    @Test
    public void creaRoseSvincolatiOpensTheMarketAreaAndReloadsTheTeams() throws Exception {
        mario();
        java.io.File cache = new java.io.File(home.getCacheDir(), "leagues_202324");
        // Empties the leagues cache directory so the count below sees only files written after the
        // sheet closes; listFiles returns null when the directory is missing, which would throw
        // here.
        for (java.io.File f : cache.listFiles()) f.delete();
        home.findViewById(R.id.mercato_default_edit_btn).performClick();
        Backend.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.svincolati_mercato).performClick();
        Backend.settle();
        assertTrue(current() instanceof HomeAreaMercatoFragment);
        // Exactly one file means one reload wrote its cache before the activity was settled.
        assertEquals(1, cache.listFiles().length);
    }

    @Test
    public void leagueChatOpensTheChatPage() throws Exception {
        mario();
        // Calls the navigation handler directly with the tag, without opening the drawer.
        home.onNavigationItemSelected(Fragments.Tag.CHAT_LEGA);
        Intent view = Backend.nextStarted(home, Intent.ACTION_VIEW);
        assertEquals("https://www.league-site.example/fantacalcio/lega/chat/1", view.getDataString());
    }

    @Test
    public void deletingATeamNeedsTheConfirmationAndDropsIt() throws Exception {
        mario();
        home.onNavigationItemSelected(Fragments.Tag.GESTIONE_SQUADRA);
        assertTrue(current() instanceof HomeGestioneSquadraFragment);
        tapTile(R.id.dashboard_menu_abbandona, Fragments.Tag.ELIMINA_SQUADRA);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.elimina).performClick();
        // Tapping delete without the confirmation checkbox shows a toast and removes nothing, so
        // both teams are still listed.
        assertEquals(home.getString(R.string.devi_selezionare_la_checkbox_per_confermare), ShadowToast.getTextOfLatestToast());
        assertEquals(2, LegheData.getInstance().Teams.size());

        // Checks the confirmation box, then deletes again; the list then holds only the second
        // team.
        sheet.findViewById(R.id.ho_capito).performClick();
        sheet.findViewById(R.id.elimina).performClick();
        Backend.await(() -> LegheData.getInstance().Teams.size() == 1);
        assertEquals("Mario Stars", LegheData.getInstance().Teams.get(0).name);
    }

    @Test
    public void manageMyTeamEditsNameStadiumAndUploadsTheCrest() throws Exception {
        mario();
        home.onNavigationItemSelected(Fragments.Tag.GESTIONE_SQUADRA);
        View screen = current().getView();
        assertEquals("Real Mario", ((TextView) screen.findViewById(R.id.team_nomesquadra)).getText().toString());

        screen.findViewById(R.id.team_nomesquadra_panel).performClick();
        Backend.await(() -> Backend.webDialogUrl() != null);
        // The team name panel opens the web dialog on the alias page of team 11 rather than
        // editing the name in place.
        assertTrue(Backend.webDialogUrl().startsWith("https://www.league-portal.example/fantacalcio/gestione-squadra-alias/11?showContentOnly=1&os=android&ott="));

        screen.findViewById(R.id.stemma_panel).performClick();
        Intent pick = Backend.nextStarted(home, Intent.ACTION_CHOOSER);
        Uri img = Uri.parse("content://media/external/images/1");
        // Builds a real 8x8 PNG so that whatever decodes the picked image gets valid bytes.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Registers the PNG as the content behind the URI, then returns the URI as the chooser's
        // result, as if the user had picked that image.
        shadowOf(home.getContentResolver()).registerInputStream(img, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
        JSONArray squadre = Backend.serverDb().getJSONArray("squadre");
        // The list is taken once; the await polls its first team until the uploaded crest data
        // appears there.
        Backend.await(() -> squadre.getJSONObject(0).has("stemmaData"));

        screen.findViewById(R.id.team_stadium_panel).performClick();
        // The stadium panel shows its fragment synchronously; the web view's first load is then
        // awaited.
        assertTrue(current() instanceof HomeEditShirtStadiumFragment);
        android.webkit.WebView web = current().getView().findViewById(R.id.webview);
        Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.league-site.example/fantacalcio/gestione-squadra/11/stadium?showContentOnly=1&ott="));
    }

    @Test
    public void leagueAdministrationTilesOpenTheirPages() throws Exception {
        mario();
        home.onNavigationItemSelected(Fragments.Tag.GESTIONE_LEGA);
        assertTrue(current() instanceof HomeGestioneLegaFragment);
        assertTrue(screen().contains("Lega degli Amici"));
        // Tapping the tile under the other-actions list opens the league's web version in the web
        // dialog.
        tapTile(R.id.dashboard_menu_altro, Fragments.Tag.APRI_VERSIONE_WEB);
        Backend.await(() -> Backend.webDialogUrl() != null);
        assertTrue(Backend.webDialogUrl().startsWith("https://www.league-site.example/fantacalcio/lega/1?showContentOnly=1&os=android&ott="));
        // The rules tile, in its own list, opens a web fragment in the content area instead of a
        // dialog.
        tapTile(R.id.dashboard_menu_regole, Fragments.Tag.REGOLE_LEGA);
        assertTrue(current() instanceof HomeWebFragment);
    }
}
