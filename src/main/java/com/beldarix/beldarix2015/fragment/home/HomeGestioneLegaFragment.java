/*
 * Builds the league administration home screen: a header showing the current team and its league,
 * five vertical lists of navigation entries grouped by topic, and a separate invite button. The
 * team always comes from the NavigationData singleton, and setupDashboard turns each fixed tag
 * array into list rows filtered and flagged for that team. Every row click, the invite button and
 * the toolbar arrow are forwarded to the host BeldaRixHome, which onAttach captures and onDetach
 * clears, so these handlers only work while the fragment is attached. create stores a league id in
 * the arguments bundle under "idlega".
 */
package com.beldarix.beldarix2015.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.DashboardAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.nav.NavigationItem;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class HomeGestioneLegaFragment extends Fragment {
    public static final String TAG = "UserAccountProfileFragment";
    // List items to draw.
    private static Fragments.Tag[] tagsGenerali = new Fragments.Tag[]{
            Fragments.Tag.INFO_GENERALI_LEGA,
            Fragments.Tag.REGISTRO_LEGA
    };
    /**
     * In each group the array order is the display order, but setupDashboard drops any tag that
     * Fragments.isVisible rejects, so a group can show fewer rows or none.
     */
    private static Fragments.Tag[] tagsRegole = new Fragments.Tag[]{
            Fragments.Tag.REGOLE_LEGA,
            Fragments.Tag.IMPOSTAZIONI_MERCATO
    };
    private static Fragments.Tag[] tagsRisultati = new Fragments.Tag[]{
            Fragments.Tag.RICALCOLA_RISULTATI,
            Fragments.Tag.MODIFICA_FORMAZIONI_INVIATE,
            Fragments.Tag.CORREGGI_FANTAPUNTI,
            Fragments.Tag.FORZA_USO_6_POLITICI
    };
    private static Fragments.Tag[] tagsClassificheCalendari = new Fragments.Tag[]{
            Fragments.Tag.GIORNATE_COMPETIZIONI,
            Fragments.Tag.MODIFICA_CLASSIFICHE,
            Fragments.Tag.MODIFICA_CALENDARI,
            Fragments.Tag.MODIFICA_ACCOPPIAMENTI_COPPA,
            Fragments.Tag.MODIFICA_COMPOSIZIONE_GIRONI
    };
    private static Fragments.Tag[] tagsAltro = new Fragments.Tag[]{
            Fragments.Tag.CHAT_LEGA_ADMIN,
            Fragments.Tag.IMPORTA_SQUADRE_ROSE,
            Fragments.Tag.APRI_VERSIONE_WEB,
            Fragments.Tag.ELIMINA_SQUADRE_GESTORI,
            Fragments.Tag.ELIMINA_LEGA
    };
    // BeldaRix Activity implementing callback interface
    public BeldaRixHome mActivity;

    /**
     * Builds one RecyclerView from a tag group and sends clicks on a row to the activity with that
     * row's tag. Rows are indexed after filtering, so if the second of the four result tags were
     * hidden, position 1 would map to the third tag in the array rather than the second.
     */
    private void setupDashboard(Fragments.Tag[] menu, RecyclerView dashboard) {
        NavigationItem item;
        ArrayList<NavigationItem> arrayItems = new ArrayList<>();
        // Add Items to List
        Squadra Team = NavigationData.getInstance().mSquadra;
        for (Fragments.Tag menuitem : menu) {
            if (Fragments.isVisible(menuitem, Team)) {
                item = new NavigationItem();
                item.setType(1);
                item.setTag(menuitem);
                // Hidden tags are skipped entirely, while visible but not enabled tags are still
                // added, with the flag left for the adapter to use.
                item.setEnabled(Fragments.isEnabled(menuitem, Team));
                arrayItems.add(item);
            }
        }
        DashboardAdapter mAdapter = new DashboardAdapter(getActivity(), arrayItems);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions outside the current data, such as -1, which
                // RecyclerView reports when a row has no adapter position.
                if (mAdapter != null && position >= 0 && position < mAdapter.getData().size()) {
                    NavigationItem obj = mAdapter.getData().get(position);
                    if (obj != null) {
                        mActivity.onNavigationItemSelected(obj.getTag());
                    }
                }
            }
        });
        dashboard.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter content changes do not change the list's own size.
        dashboard.setHasFixedSize(true);
        dashboard.setAdapter(mAdapter);
        dashboard.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Fills the title, league name, crest thumbnail and circular shirt, and wires the toolbar back
     * arrow. It returns without touching the view when either the team or the view is null.
     */
    private void fillHeader(Squadra Team, View rootView) {

        if (Team == null || rootView == null) return;

        // title
        TextView team = rootView.findViewById(R.id.team);
        team.setText(Team.name);
        TextView lega = rootView.findViewById(R.id.lega);
        lega.setText(Team.Lega.nome);

        // thumb
        int thumbMax_width = Utils.dpToPx(45);
        // Picasso's centerInside needs the preceding resize; together they fit the image within a
        // 45 dp square while keeping its aspect ratio, and the circle crop is then applied to that
        // result.
        Picasso.get()
                .load(Team.stemma)
                .resize(thumbMax_width, thumbMax_width)
                .centerInside()
                .transform(new CropCircleTransformation())
                .into((ImageView) rootView.findViewById(R.id.logo));

        // shirt
        int shirtMax_width = Utils.dpToPx(150);
        Picasso.get()
                .load(Team.uniformeShirt)
                .resize(shirtMax_width, shirtMax_width)
                .centerInside()
                .transform(new CropCircleTransformation())
                .into((ImageView) rootView.findViewById(R.id.maglia));

        // navigation button
        Toolbar NavBar = rootView.findViewById(R.id.toolbar);
        // The toolbar arrow goes back through the activity, the same as the system back action.
        NavBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Factory that puts the league id into the arguments bundle before the fragment is attached.
     */
    public static HomeGestioneLegaFragment create(long idlega) {
        HomeGestioneLegaFragment f = new HomeGestioneLegaFragment();
        Bundle args = new Bundle();
        args.putLong("idlega", idlega);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time unless the host is BeldaRixHome, because every click handler calls
        // mActivity.
        try {
            mActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //tell the FragmentManager that our Fragment should receive menu callbacks.
        // Runs on every creation of this fragment, so an ad can show each time the screen is
        // opened unless the activity reports the no-ads purchase.
        if (!mActivity.purchaseNoAds()) Ads.show(mActivity);
    }

    /**
     * Called because setHasOptionsMenu(true) was set in onCreate; clearing the menu removes items
     * added by the activity or earlier fragments before the screen title is set.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        mActivity.setTitle(this, getString(R.string.gestione_lega), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_gestionelega, container, false);
        fillHeader(NavigationData.getInstance().mSquadra, rootView);

        // generali
        setupDashboard(tagsGenerali, rootView.findViewById(R.id.dashboard_menu_generali));
        // regole
        setupDashboard(tagsRegole, rootView.findViewById(R.id.dashboard_menu_regole));
        // risultati
        setupDashboard(tagsRisultati, rootView.findViewById(R.id.dashboard_menu_risultati));
        // classifiche e calendari
        setupDashboard(tagsClassificheCalendari, rootView.findViewById(R.id.dashboard_menu_classifichecalendari));
        // altro
        setupDashboard(tagsAltro, rootView.findViewById(R.id.dashboard_menu_altro));

        // The invite button is wired directly and does not go through the Fragments.isVisible or
        // isEnabled checks that the list rows get.
        rootView.findViewById(R.id.invita_alla_lega).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onNavigationItemSelected(Fragments.Tag.INVITA_ALLA_LEGA);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not hold on to it.
        mActivity = null;
    }
}
