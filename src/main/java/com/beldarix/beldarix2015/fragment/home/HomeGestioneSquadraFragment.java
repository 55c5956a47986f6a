/*
 * Shows and edits a single team: its crest, name, stadium, shirt, president and up to five
 * managers, plus two navigation lists for squad and market actions and for leaving or deleting the
 * team. The team arrives as a Serializable in the arguments, is read in onCreate, and bindTeamView
 * draws it and wires every edit control to the host BeldaRixHome, which opens the image picker,
 * web dialogs or HomeEditShirtStadiumFragment. Between onAttach and onDetach the fragment is
 * registered as an observer of the LegheData singleton; on each notification update swaps in the
 * entry with the same ID from LegheData's team list and redraws the current view. Each web dialog,
 * when dismissed, asks LegheData to reload the league's teams with doGetLgSquadre.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.DashboardAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.nav.NavigationItem;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class HomeGestioneSquadraFragment extends Fragment implements Observer {
    public static final String TAG = "UserAccountProfileFragment";

    // List items to draw.
    private static Fragments.Tag[] tagsRosaMercato = new Fragments.Tag[]{
            Fragments.Tag.ROSA,
            Fragments.Tag.AREA_MERCATO
    };
    /**
     * Same filtering rules as the other list: only tags Fragments.isVisible allows for the current
     * team appear, in this order.
     */
    private static Fragments.Tag[] tagsAbbandona = new Fragments.Tag[]{
            Fragments.Tag.ABBANDONA_SQUADRA,
            Fragments.Tag.ELIMINA_SQUADRA
    };
    // BeldaRix Activity implementing callback interface
    public BeldaRixHome mActivity;
    /**
     * The team on screen. It is set from the arguments in onCreate and replaced in update by the
     * matching LegheData entry, so click handlers that read it later use the newest copy.
     */
    private Squadra squadra;

    @Override
    public void update(Observable arg0, Object arg1) {
        for (Squadra t : LegheData.getInstance().Teams) {
            if (t.getID() == squadra.getID()) {
                this.squadra = t;
                bindTeamView(getView());
                break;
            }
        }
    }

    /**
     * Redraws every team field from squadra and sets the click listeners again, so it can be
     * called repeatedly on the same view. The header alone falls back to the NavigationData team
     * when squadra is null; the rest of the method reads squadra directly.
     */
    private void bindTeamView(View rootView) {

        if (rootView == null) return;

        fillHeader(squadra == null ? NavigationData.getInstance().mSquadra : squadra, rootView);

        // stemma
        ImageView stemma_img = rootView.findViewById(R.id.stemma);
        // The crest here fits a 70 dp square with its aspect ratio kept and, unlike the header
        // thumbnail, has no circle crop.
        Picasso.get()
                .load(squadra.stemma)
                .resize(Utils.dpToPx(70), Utils.dpToPx(70))
                .centerInside()
                .into(stemma_img);

        // The panel and the pencil icon call pickImg with the same argument, so tapping either
        // does exactly the same thing.
        rootView.findViewById(R.id.stemma_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pickImg(16);
            }
        });
        rootView.findViewById(R.id.stemma_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pickImg(16);
            }
        });

        // nome
        TextView nomesquadra = rootView.findViewById(R.id.team_nomesquadra);
        nomesquadra.setText(squadra.name);

        rootView.findViewById(R.id.team_nomesquadra_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alias page for this team ID in a web dialog; closing the dialog
                // reloads the league's teams so a name changed there can be redrawn.
                mActivity.showWebDialogWithOTT("https://www.league-portal.example/fantacalcio/gestione-squadra-alias/" + squadra.ID_Squadra, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LegheData.doGetLgSquadre(mActivity, true, false);
                    }
                });
            }
        });
        rootView.findViewById(R.id.team_nomesquadra_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showWebDialogWithOTT("https://www.league-portal.example/fantacalcio/gestione-squadra-alias/" + squadra.ID_Squadra, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LegheData.doGetLgSquadre(mActivity, true, false);
                    }
                });
            }
        });

        // stadio
        ImageView stadio = rootView.findViewById(R.id.team_stadium);
        Picasso.get()
                .load(squadra.stadium)
                .resize(Utils.dpToPx(250), Utils.dpToPx(150))
                .centerInside()
                .into(stadio);
        TextView nomestadio = rootView.findViewById(R.id.team_stadium_name);
        // An empty stadium name shows the placeholder string instead of a blank label.
        nomestadio.setText(squadra.stadiumName.length() > 0 ? squadra.stadiumName : getString(R.string.il_tuo_stadio));
        rootView.findViewById(R.id.team_stadium_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel and edit icon open the same editor with the team and the mode string
                // "stadium"; the shirt controls below pass "tshirt" instead.
                mActivity.showFragment(HomeEditShirtStadiumFragment.create(squadra, "stadium"));
            }
        });
        rootView.findViewById(R.id.team_stadium_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(HomeEditShirtStadiumFragment.create(squadra, "stadium"));
            }
        });

        // uniforme
        ImageView shirt = rootView.findViewById(R.id.team_uniforme);
        Picasso.get()
                .load(squadra.uniformeShirt)
                .resize(Utils.dpToPx(250), Utils.dpToPx(150))
                .centerInside()
                .into(shirt);
        rootView.findViewById(R.id.team_uniforme_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(HomeEditShirtStadiumFragment.create(squadra, "tshirt"));
            }
        });
        rootView.findViewById(R.id.team_uniforme_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showFragment(HomeEditShirtStadiumFragment.create(squadra, "tshirt"));
            }
        });

        // gestori
        rootView.findViewById(R.id.team_gestore_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the alias dialog, this variant takes a navigation tag and the team ID as
                // a string, and it also reloads the teams on dismissal.
                mActivity.showWebDialogWithOTT(Fragments.Tag.AGGIUNGI_GESTORE, String.valueOf(squadra.ID_Squadra), new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LegheData.doGetLgSquadre(mActivity, true, false);
                    }
                });
            }
        });

        // With no president, the whole president and managers section keeps whatever the layout
        // defines, including the manager slots.
        if (squadra.presidente != null) {
            ImageView presidente = rootView.findViewById(R.id.team_presidente);
            TextView namepresidente = rootView.findViewById(R.id.team_presidente_name);
            final TextView labelpresidente = rootView.findViewById(R.id.team_presidente_label);
            Picasso.get()
                    .load(squadra.presidente.pictureUrl)
                    .resize(Utils.dpToPx(80), Utils.dpToPx(80))
                    .centerInside()
                    .transform(new CropCircleTransformation())
                    .into(presidente, new Callback() {
                        @Override
                        public void onSuccess() {
                            labelpresidente.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            namepresidente.setText(squadra.presidente.name);

            // An empty or null manager list leaves all five slots as the layout defines them.
            if (squadra.gestori != null && squadra.gestori.size() > 0) {
                int idd;
                LinearLayout layout;
                ImageView img;
                TextView name;
                // up to five manager slots, looked up by resource name
                for (int i = 0; i < 5; i++) {
                    idd = i + 1;
                    layout = rootView.findViewById(Utils.getIDFromString(mActivity, "id", "team_gestore_" + idd + "_cnt"));
                    img = rootView.findViewById(Utils.getIDFromString(mActivity, "id", "team_gestore_" + idd + "_img"));
                    name = rootView.findViewById(Utils.getIDFromString(mActivity, "id", "team_gestore_" + idd + "_name"));
                    if (i < squadra.gestori.size()) {
                        // The president may also appear in the manager list. His slot hides only
                        // the picture and name, and leaves the slot's container visibility
                        // unchanged.
                        if (squadra.gestori.get(i).uid == squadra.presidente.uid) {
                            name.setVisibility(View.GONE);
                            img.setVisibility(View.GONE);
                        } else {
                            Picasso.get()
                                    .load(squadra.gestori.get(i).pictureUrl)
                                    .resize(Utils.dpToPx(80), Utils.dpToPx(80))
                                    .centerInside()
                                    .transform(new CropCircleTransformation())
                                    .into(img);
                            name.setText(squadra.gestori.get(i).name);
                            name.setVisibility(View.VISIBLE);
                            img.setVisibility(View.VISIBLE);
                            // Tapping a manager's picture opens the add-manager screen through the
                            // activity.
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mActivity.onNavigationItemSelected(Fragments.Tag.AGGIUNGI_GESTORE);
                                }
                            });
                            layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                }
            }

        }


    }

    /**
     * Builds one dashboard list from a tag group using the team in NavigationData, not squadra.
     * Hidden tags are skipped, disabled ones are kept with their flag, and clicks send the tag of
     * the row at that position to the activity.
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
                item.setEnabled(Fragments.isEnabled(menuitem, Team));
                arrayItems.add(item);
            }
        }
        DashboardAdapter mAdapter = new DashboardAdapter(getActivity(), arrayItems);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects positions outside the adapter data, such as the -1 RecyclerView reports
                // for a row with no position.
                if (mAdapter != null && position >= 0 && position < mAdapter.getData().size()) {
                    NavigationItem obj = mAdapter.getData().get(position);
                    if (obj != null) {
                        mActivity.onNavigationItemSelected(obj.getTag());
                    }
                }
            }
        });
        dashboard.setNestedScrollingEnabled(false);
        dashboard.setHasFixedSize(true);
        dashboard.setAdapter(mAdapter);
        dashboard.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * The team goes into the arguments under "fsquadra", which onCreate reads back; Squadra must
     * be Serializable for putSerializable to accept it.
     */
    public static HomeGestioneSquadraFragment create(Squadra squadra) {
        HomeGestioneSquadraFragment f = new HomeGestioneSquadraFragment();
        Bundle args = new Bundle();
        args.putSerializable("fsquadra", squadra);
        f.setArguments(args);
        return f;
    }

    private void fillHeader(Squadra Team, View rootView) {

        if (Team == null || rootView == null) return;

        // title
        TextView team = rootView.findViewById(R.id.team);
        team.setText(Team.name);
        TextView lega = rootView.findViewById(R.id.lega);
        lega.setText(Team.Lega.nome);

        // thumb
        int thumbMax_width = Utils.dpToPx(45);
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
        NavBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        // Registered here and removed in onDetach, so update can also run while the fragment has
        // no view; the null check in bindTeamView covers that case.
        LegheData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //tell the FragmentManager that our Fragment should receive menu callbacks.
        setHasOptionsMenu(true);

        // Needs the arguments set by create; a fragment built any other way has null arguments and
        // fails here.
        squadra = (Squadra) getArguments().getSerializable("fsquadra");

        // Shows an ad on each creation unless the activity reports the no-ads purchase.
        if (!mActivity.purchaseNoAds()) Ads.show(mActivity);
    }

    /**
     * Called because of setHasOptionsMenu(true); clearing the menu removes items added earlier
     * before the title is set.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        mActivity.setTitle(this, getString(R.string.gestione_lega), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_gestionesquadra, container, false);
        // The team fields are bound before the two lists are built; both steps use the same
        // freshly inflated view.
        bindTeamView(rootView);

        // gestisci rosa e mercato
        setupDashboard(tagsRosaMercato, rootView.findViewById(R.id.dashboard_menu_rosa_mercato));
        // abbandona e elimina
        setupDashboard(tagsAbbandona, rootView.findViewById(R.id.dashboard_menu_abbandona));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // Stops LegheData notifications once the fragment no longer has an activity, since update
        // and its handlers rely on mActivity.
        LegheData.getInstance().deleteObserver(this);
    }
}
