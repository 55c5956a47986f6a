/*
 * Shows the league's teams, taken from the LocalData singleton's SquadreLega vector, as cards in a
 * RecyclerView, and lets the user add, edit or remove a team through MaterialDialog forms built on
 * the fragment_team layout. Each confirmed form builds a fresh Squadra with Squadra.updateFields
 * and hands it to LocalData.saveSquadra, while removal goes through LocalData.removeSquadra by
 * list position. The fragment registers itself as an Observer of LocalData in onAttach and
 * unregisters in onDetach, and update() redraws the whole list when LocalData notifies. The
 * activity reference set in onAttach is what onCreateView and every dialog builder use, so views
 * and dialogs are built only while the fragment is attached.
 */
package com.beldarix.beldarix2015.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class SettingsTeamsFragment extends Fragment implements Observer {

    private static final String TAG = SettingsTeamsFragment.class.toString();
    public final static String ARG_PAGE = "ARG_PAGE";
    
    private BeldaRixHome activity;

    private RecyclerView recyclerView;
    private TeamsAdapter adapter;

    /**
     * Factory that attaches an empty arguments bundle; nothing is put in it, so the fragment's
     * content comes only from LocalData.
     */
    public static SettingsTeamsFragment create() {
        Bundle args = new Bundle();

        SettingsTeamsFragment fragment = new SettingsTeamsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome; the cast's exception is replaced by one carrying
            // its own message.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Registration is what lets LocalData's notifications reach update(); it is undone in
        // onDetach.
        LocalData.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_teams, container, false);

        recyclerView = view
                .findViewById(R.id.teams_list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given LocalData's own SquadreLega vector, so each bind reads whatever
        // that vector holds at that moment.
        adapter = new TeamsAdapter(activity, LocalData.getInstance().SquadreLega);
        recyclerView.setAdapter(adapter);

        FloatingActionButton addTeam = view
                .findViewById(R.id.add_team);
        addTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-team dialog: the OK handler reads the same custom view that is set up below
                // before show() is called.
                AbstractDialog dialog = new MaterialDialog.Builder(activity)
                        .setTitle(R.string.nuova_squadra)
                        .setCustomLayout(R.layout.fragment_team)
                        .setPositiveButton(android.R.string.ok,
                                new AbstractDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        View contentView = ((MaterialDialog)dialog).getCustomView();
                                        // The tick's checked state is passed as the third argument
                                        // to saveSquadra.
                                        CheckBox isCheckedTeam2Delete = contentView
                                                .findViewById(
                                                        R.id.is_my_team_tick);
                                        Squadra squadra = new Squadra();
                                        // The last argument is 0 here, where the edit path passes
                                        // the credits already spent in that team from DBManager.
                                        Squadra.updateFields(squadra, contentView,
                                                LocalData.getInstance().Lega.credits, 0);
                                        // The new team is linked to the current league object held
                                        // by LocalData.
                                        squadra.Lega = LocalData.getInstance().Lega;
                                        // Position 0 is passed for a new team; the edit path
                                        // passes the card's adapter position instead.
                                        LocalData.saveSquadra(activity, squadra, isCheckedTeam2Delete.isChecked(), 0);
                                        dialog.dismiss();
                                    }
                                }).build();

                // The credits field starts empty with the league's base credits as its hint,
                // unlike the edit dialog, which fills in the remaining credits.
                EditText credits = dialog.getCustomView().findViewById(R.id.additional_credits);
                credits.setHint(String.valueOf(LocalData.getInstance().Lega.credits));
                // For a new team the tick is always enabled; the edit dialog disables it when the
                // team is already marked as the user's.
                dialog.getCustomView()
                        .findViewById(
                                R.id.is_my_team_tick).setEnabled(true);

                dialog.show();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the activity reference matters because the dialog listeners created in this
        // fragment read it when they run.
        activity = null;

        // Unregistering stops LocalData from calling update() on a fragment that is no longer
        // attached.
        LocalData.getInstance().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void update(Observable observable, Object data) {
        // Any LocalData notification rebinds every card; the data argument is ignored.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds Squadra entries to settings_team_list_item cards, each carrying a toolbar menu with
     * edit and remove actions.
     */
    private class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamViewHolder> {
        private Context context;
        /**
         * Held by reference, not copied, so changes LocalData makes to this vector appear on the
         * next notifyDataSetChanged.
         */
        private Vector<Squadra> teams;

        class TeamViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView imageView;
            public Toolbar toolbar;

            public TeamViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.teamName);
                imageView = view.findViewById(R.id.teamImage);
                toolbar =  view.findViewById(R.id.card_toolbar);
                // The menu is inflated only when the layout has a card_toolbar, yet
                // onBindViewHolder uses the toolbar and its action_remove item without a check, so
                // the item layout must provide both.
                if (toolbar != null) {
                    toolbar.inflateMenu(R.menu.team_card_tb_menu);
                }
            }
        }

        public TeamsAdapter(Context context, Vector<Squadra> teams) {
            this.context = context;
            this.teams = teams;
        }

        @Override
        public void onBindViewHolder(final TeamViewHolder holder, final int position) {
            final Squadra item = this.teams.get(position);
            holder.nameView.setText(item.name);
            // The team whose ID equals the league's my_team_id gets the my_squadra image; every
            // other team gets the plain squadra image.
            holder.imageView.setImageResource(item.getID() == LocalData.getInstance().Lega.my_team_id ? R.drawable.my_squadra : R.drawable.squadra);

            // The listener is set again on each bind and captures this bind's item and position,
            // which the edit and remove handlers use later.
            holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_edit:

                            AbstractDialog dialog = new MaterialDialog.Builder(activity)
                                    .setTitle(R.string.edit_squadra)
                                    .setCustomLayout(R.layout.fragment_team)
                                    .setPositiveButton(android.R.string.ok,
                                            new AbstractDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    View contentView = ((MaterialDialog)dialog).getCustomView();
                                                    CheckBox isCheckedTeam2Delete = contentView
                                                            .findViewById(
                                                                    R.id.is_my_team_tick);
                                                    EditText team_credits = contentView.findViewById(R.id.additional_credits);
                                                    // Utils.getEditTextValue gives the field's text,
                                                    // which is parsed as a whole number of credits.
                                                    int correctCredits = Integer.parseInt(Utils.getEditTextValue(team_credits));

                                                    // The entered credits must be at least the team's
                                                    // minimum; otherwise a popup is shown and, because
                                                    // dismiss is not called, the edit dialog stays open.
                                                    if ( correctCredits >= item.getMinCrediti()) {
                                                        Squadra squadra = new Squadra();
                                                        // The credits already spent in this team are read
                                                        // from the database and passed to updateFields along
                                                        // with the league's base credits.
                                                        Squadra.updateFields(squadra, contentView,
                                                                LocalData.getInstance().Lega.credits,
                                                                DBManager.getInstance(activity)
                                                                        .getCreditiSpesiInTeam(
                                                                                item.getID()));
                                                        // Only the name, credits and my-team fields come
                                                        // from the form; the ID and the four player groups
                                                        // are copied from the existing team so the roster
                                                        // survives the save.
                                                        squadra.ID_Squadra = item.getID();
                                                        squadra.portieri = item.portieri;
                                                        squadra.difensori = item.difensori;
                                                        squadra.centrocampisti = item.centrocampisti;
                                                        squadra.attaccanti = item.attaccanti;
                                                        squadra.Lega = LocalData.getInstance().Lega;

                                                        // The rebuilt team is saved at the position captured
                                                        // when this card was bound.
                                                        LocalData.saveSquadra(activity, squadra, isCheckedTeam2Delete.isChecked(), position);
                                                        dialog.dismiss();
                                                    }
                                                    else {
                                                        Dialogs.Popup.getDialog(activity,
                                                                getString(R.string.crediti_insuff)).show();
                                                    }
                                                }
                                            })
                                    .setNegativeButton(R.string.close,
                                            new AbstractDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).build();

                            View contentView = dialog.getCustomView();
                            EditText t_name = contentView.findViewById(
                                    R.id.get_team_name);
                            t_name.setText(item.name);
                            EditText team_credits = contentView.findViewById(R.id.additional_credits);
                            // Prefill is remaining credits: league credits plus the team's
                            // additional credits minus credits spent, e.g. 500 + 20 - 480 gives
                            // 40.
                            team_credits.setText(String.valueOf(LocalData.getInstance().Lega.credits +
                                    item.additionalCredits -
                                    DBManager.getInstance(activity).getCreditiSpesiInTeam(item.getID())));
                            team_credits.setHint(String.valueOf(LocalData.getInstance().Lega.credits));
                            CheckBox cb = contentView
                                    .findViewById(
                                            R.id.is_my_team_tick);
                            // A team already marked as the user's shows the tick checked and
                            // locked; other teams can be ticked.
                            cb.setChecked(item.isMyTeam());
                            cb.setEnabled(!item.isMyTeam());
                            dialog.show();
                            break;
                        case R.id.action_remove:
                            new MaterialDialog.Builder(activity).setTitle(R.string.remove)
                                    .setMessage(R.string.team_remove_confirm)
                                    .setPositiveButton(android.R.string.ok,
                                            new AbstractDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removal is by the position captured at bind time,
                                                    // not by team ID.
                                                    LocalData.removeSquadra(activity, position);
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(android.R.string.no,
                                            new AbstractDialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).build().show();
                            break;
                    }
                    // Returns false for every menu item, handled or not.
                    return false;
                }
            });
            // The remove action is hidden on the user's own team, so that team cannot be removed
            // from its card.
            holder.toolbar.getMenu().findItem(R.id.action_remove).setVisible(!item.isMyTeam());
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_team_list_item, parent, false);

            TeamViewHolder vhItem = new TeamViewHolder(view);
            return vhItem;
        }

        @Override
        public int getItemCount() {
            // A null vector is shown as an empty list instead of failing.
            return teams == null ? 0 : teams.size();
        }
    }
}
