/*
 * Shows one fantasy team's roster during the transfer market, reading the team at the index given
 * to create from the shared MercatoData singleton. While attached, the fragment observes
 * MercatoData and rebuilds its player list when notified with code 1 or 3. buildRoster either lays
 * out a fixed number of slots per role from the league settings, filling gaps with placeholder
 * entries, or copies the team's players as they are. RosterAdapter binds that same list: entries
 * of type 1 show price, quotation and a sell button, while other entries show a buy button that
 * records the role and team and broadcasts code 4.
 */
package com.beldarix.beldarix2015.fragment.mercato;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class MercatoRoseFragment extends Fragment implements Observer {

    private static final String TAG = MercatoRoseFragment.class.toString();
	private BeldaRixHome home;
    private EmptyRecyclerView  rosterView;
	private RosterAdapter adapter;
	/**
	 * The adapter receives this same Vector instance, so buildRoster clears and refills it in
	 * place and notifyDataSetChanged is enough to show new data without a new adapter.
	 */
	private Vector<IfCalciatore> players;
    
    /**
     * When true, buy and sell buttons are hidden in every row.
     */
    private boolean standalone;


    /**
     * Index into MercatoData.mSquadre; if it is out of range no roster is built and no adapter is
     * set.
     */
    private int position;


    /**
     * The slot branch expects calciatori grouped by role in order 1 to 4, because idx only
     * advances when the next player matches the current role. Example: portieri 3, difensori 8,
     * and a roster of 2 goalkeepers followed by defenders gives two filled goalkeeper slots, one
     * placeholder goalkeeper slot, then the defender loop starts consuming at idx 2.
     */
    private void buildRoster(Vector<Calciatore> calciatori, MercatoLega settings) {
        // A team with no entry in mRose leaves the previous list contents untouched.
        if (calciatori == null) return;

        // Fixed slots are used only when roles are limited and the league operator is neither ">="
        // nor "<="; otherwise the roster is shown without placeholders.
        if (!settings.unlimitedRoles() && !settings.op.equals(">=") && !settings.op.equals("<=")) {
            players.clear();
            int idx = 0;

            for (int i = 0; i < settings.portieri; i++) {
                // Placeholder for an empty goalkeeper slot; it is kept if the next player is not a
                // goalkeeper or the roster is exhausted.
                IfCalciatore cal = new IfCalciatore(0, 1);
                if (idx < calciatori.size() && calciatori.get(idx).id_ruolo == 1) {
                    cal = IfCalciatore.fromCalciatore(calciatori.get(idx));
                    idx++;
                }
                players.add(cal);
            }

            for (int i = 0; i < settings.difensori; i++) {
                IfCalciatore cal = new IfCalciatore(0, 2);
                if (idx < calciatori.size() && calciatori.get(idx).id_ruolo == 2) {
                    cal = IfCalciatore.fromCalciatore(calciatori.get(idx));
                    idx++;
                }
                players.add(cal);

            }

            for (int i = 0; i < settings.centrocampisti; i++) {
                IfCalciatore cal = new IfCalciatore(0, 3);
                if (idx < calciatori.size() && calciatori.get(idx).id_ruolo == 3) {
                    cal = IfCalciatore.fromCalciatore(calciatori.get(idx));
                    idx++;
                }
                players.add(cal);
            }

            for (int i = 0; i < settings.attaccanti; i++) {
                IfCalciatore cal = new IfCalciatore(0, 4);
                if (idx < calciatori.size() && calciatori.get(idx).id_ruolo == 4) {
                    cal = IfCalciatore.fromCalciatore(calciatori.get(idx));
                    idx++;
                }
                players.add(cal);
            }
        }
        else
        {
            // One entry per owned player, in the roster's order.
            replacePlayers(calciatori, players);
        }

    }

    /**
     * The arguments go into a Bundle so the framework can restore them when it recreates the
     * fragment; onCreate reads them back.
     */
    public static MercatoRoseFragment create(int position, boolean standalone) {
        MercatoRoseFragment fragment = new MercatoRoseFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("standalone", standalone);
        fragment.setArguments(args);
        return fragment;
    }

	private static void replacePlayers(Vector<Calciatore> calciatori, Vector<IfCalciatore> players) {
		players.clear();
		for (Calciatore cal : calciatori)
			players.add(IfCalciatore.fromCalciatore(cal));
	}

	// Constructor is left empty
    public MercatoRoseFragment() {}

    /**
     * Can run before onCreateView has built the adapter, so only the data is rebuilt in that case.
     */
    private void refreshRoster()
    {
        if(position<MercatoData.getInstance().mSquadre.size()) {
            Squadra squadra = MercatoData.getInstance().mSquadre.get(position);
            buildRoster(MercatoData.getInstance().mRose.get(squadra.getID()), MercatoData.getInstance().mLega);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try {
        	home = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement BeldaRixHome");
        }
        
        // Registration here is paired with deleteObserver in onDetach, so notifications arrive
        // only while attached but possibly before the view exists.
        MercatoData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was built through create, which always sets these arguments.
        position = args.getInt("position");
        standalone = args.getBoolean("standalone");
        players = new Vector<>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View rootView =  inflater.inflate(R.layout.fragment_mercato_squadra, container, false);
        
        rosterView = rootView.findViewById(R.id.squadra_list);
        rosterView.setLayoutManager(new LinearLayoutManager(home));
        rosterView.setItemAnimator(new DefaultItemAnimator());
        rosterView.addItemDecoration(new DividerItemDecoration(home, 1));
        rosterView.setHasFixedSize(true);
        rosterView.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.no_players_found);

        // Without a valid team index no adapter is attached to the list.
        if (position<MercatoData.getInstance().mSquadre.size()) {
            Squadra squadra = MercatoData.getInstance().mSquadre.get(position);
            buildRoster(MercatoData.getInstance().mRose.get(squadra.getID()), MercatoData.getInstance().mLega);
            adapter = new RosterAdapter(home, players, squadra);
            rosterView.setAdapter(adapter);
        }
                
        return rootView;
    }

    /**
     * Shares the fragment's players Vector and the team whose roster it shows, used by the sell
     * and buy actions.
     */
    private class RosterAdapter extends RecyclerView.Adapter<RosterAdapter.RosterViewHolder>
    {

        private final Context context;
        private Vector<IfCalciatore> players;
        private Squadra squadra;

        public RosterAdapter(Context context, Vector<IfCalciatore> data, Squadra squadra) {
            this.context = context;
            players = data;
            this.squadra = squadra;
        }
        
        class RosterViewHolder extends RecyclerView.ViewHolder
        {
            public TextView playerName;
            public ImageView playerRole;
            public TextView playerClub;
            public ImageView playerClubIcon;
            public TextView playerCredits;
            public TextView quotation;
            public ImageButton sellButton, buyButton;

            public View itemView;

            public RosterViewHolder(View v) {
                super(v);
                playerName = v.findViewById(R.id.playerName);
                playerRole = v.findViewById(R.id.playerRole);
                playerClub = v.findViewById(R.id.playerClub);
                playerClubIcon = v.findViewById(R.id.playerClubIcon);
                playerCredits = v.findViewById(R.id.playerCredits);
                quotation = v.findViewById(R.id.pl_item_quotazione);
                buyButton = v.findViewById(R.id.btnAcquista);
                sellButton = v.findViewById(R.id.btnCedi);
                itemView = v;
            }
        
        }

        @Override
        public void onBindViewHolder(RosterViewHolder holder, int position) {
            final IfCalciatore player = players.get(position);
            // Rows are recycled, so alpha is reset first; otherwise a row dimmed for an earlier
            // player would stay faded.
            holder.itemView.setAlpha(1.0f);
            if (player.type == 1) {
                // Players already queued for sale in the cart's Cessioni are dimmed to 0.4, looked
                // up by a Calciatore built from the player's id.
                holder.itemView.setAlpha(MercatoData.getInstance().mCarrello.Cessioni.contains(new Calciatore(player.getId()))?(float)0.4:(float)1);
                holder.playerName.setText(player.calciatore);
                holder.playerClub.setText(Utils.getShortName(player.nome_club));
                holder.playerClubIcon.setImageDrawable(Utils.loadDrawable(context, "drawable/img_scheda_club_" + player.id_club));
                holder.playerCredits.setText(String.valueOf(player.prezzo));
                holder.playerCredits.setVisibility(View.VISIBLE);
                // A quotation of zero or less shows "-".
                holder.quotation.setText((player.quotazione > 0) ? Html.fromHtml("" + player.quotazione) : "-");
                holder.quotation.setVisibility(View.VISIBLE);

                holder.buyButton.setVisibility(View.GONE);
                // A queued player keeps an INVISIBLE sell button, which still takes its space so
                // the row layout does not shift.
                holder.sellButton.setVisibility((MercatoData.getInstance().mCarrello.Cessioni.contains(new Calciatore(player.getId())))?View.INVISIBLE:View.VISIBLE);
                holder.sellButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialogs.Popup.showCediDialog(home, player, squadra);
                    }
                });
            } else {
                // Placeholder slot: no player name or club icon, only a buy button for its role.
                holder.playerName.setText("---");
                holder.playerClub.setText(Utils.getShortName(player.nome_club));
                holder.playerClubIcon.setImageDrawable(null);
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the wanted role and team in MercatoData, then broadcasts code 4;
                        // this fragment's update ignores 4, so the reaction happens in other
                        // observers.
                        MercatoData.setRuolo(player.id_ruolo);
                        MercatoData.getInstance().SelectedSquadraId = squadra.getID();
                        MercatoData.getInstance().notifyObservers(Integer.valueOf(4));
                    }
                });

                holder.sellButton.setVisibility(View.GONE);
                holder.playerCredits.setVisibility(View.GONE);
                holder.quotation.setVisibility(View.GONE);
            }

            // The role icon is looked up by drawable name from the role id; role 0 clears it so a
            // recycled row does not keep an old icon.
            if (player.id_ruolo != 0) {
                final String ruoloId = "drawable/id_ruolo_" + player.id_ruolo;
                holder.playerRole.setImageDrawable(Utils.loadDrawable(context, ruoloId));
            } else {
                holder.playerRole.setImageDrawable(null);
            }

            // Applied last so it overrides the button visibility set above for both row kinds.
            if (standalone) {
                holder.buyButton.setVisibility(View.GONE);
                holder.sellButton.setVisibility(View.GONE);
            }
        }
        

        @Override
        public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.asta_squadra_cal_list_item, parent, false);
            return new RosterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return players == null?0:players.size();
        }

    }

	@Override
	public void onDetach() {
		super.onDetach();
		this.home = null;
		MercatoData.getInstance().deleteObserver(this);
	}


    @Override
    public void update(Observable observable, Object data) {
        // Every notification from MercatoData is expected to carry an Integer code.
        Integer result = (Integer) data;
        // Only codes 1 and 3 rebuild the roster; other codes are ignored here.
        if (result.intValue() == 1 || result.intValue() == 3)
            refreshRoster();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
