/*
 * Lists every team held in MercatoData.mSquadre with its purchased players per role, total credits
 * and maximum offer. The Squadra passed to create is the viewer's own team and only affects the
 * icons: in a local league each team gets a built-in icon, with a distinct one for the viewer's
 * team, otherwise each team's crest is loaded from its stemma with Picasso. TeamsAdapter keeps no
 * list of its own and reads the singleton on every bind and count. onResume reports the screen to
 * Analytics.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MercatoRoseListFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private static final String TAG = MercatoRoseListFragment.class.toString();
    /**
     * The viewer's team, deserialized from the arguments in onCreate; it is compared by id with
     * each listed team.
     */
    private Squadra squadra;

    private RecyclerView teamsList;
    private TeamsAdapter adapter;

    private BeldaRixHome home;
    
    public static MercatoRoseListFragment create(Squadra squadra) {
        Bundle args = new Bundle();
        // Squadra is stored as a Serializable, so the fragment receives a deserialized copy rather
        // than the caller's instance.
        args.putSerializable("squadra", squadra);
        MercatoRoseListFragment fTabSquadre = new MercatoRoseListFragment();
        fTabSquadre.setArguments(args);

        return fTabSquadre;
    }

    public MercatoRoseListFragment() {

    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try {
        	home = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }
    

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        squadra = (Squadra) getArguments().getSerializable("squadra");
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already placed in the menu before the title is set to the teams heading.
        menu.clear();
        home.setTitle(this, getString(R.string.squadre), "");

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_mercato_sq_list, container, false);

        teamsList = view.findViewById(R.id.teams_list);
        teamsList.setLayoutManager(new LinearLayoutManager(home));
        teamsList.setItemAnimator(new DefaultItemAnimator());
        adapter = new TeamsAdapter(R.layout.asta_squadra_list_item, home);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        teamsList.setAdapter(adapter);


        return view;
    }

    /**
     * Has no data of its own: position indexes MercatoData.mSquadre directly, so the singleton's
     * list must not change size between getItemCount and binding without a notify.
     */
    private class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamViewHolder> {
        private OnItemClickListener itemClickListener;
        private final Context context;
        private final int layoutId;

        class TeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView teamName;
            public ImageView teamImage;
            public TextView pointsP, pointsD, pointsE, pointsA;
            public TextView maxOfferta;
            public TextView credits;
            public TextView rolesHeader;

            public TeamViewHolder(View v) {
                super(v);
                teamName = v.findViewById(R.id.teamName);
                teamImage = v.findViewById(R.id.teamImage);
                pointsP = v.findViewById(R.id.fanta_team_P_value);
                pointsD = v.findViewById(R.id.fanta_team_D_value);
                pointsE = v.findViewById(R.id.fanta_team_C_value);
                pointsA = v.findViewById(R.id.fanta_team_A_value);
                maxOfferta = v.findViewById(R.id.fanta_team_maxofferta);
                credits = v.findViewById(R.id.fanta_team_credits);
                rolesHeader = v.findViewById(R.id.roles_header);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // changing; it is passed on unchecked.
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }
        
        public TeamsAdapter(int layoutId, Context context) {
            this.layoutId = layoutId;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(TeamViewHolder holder, int position) {
            MercatoLega rules = MercatoData.getInstance().mLega;
            Squadra squadra = MercatoData.getInstance().mSquadre.get(position);

            int pointsPRage = rules.portieri;
            // Counts of players bought per role, matching the "acquistati" header set below.
            int pointsPSquad = squadra.portieri;
            int pointsDSquad = squadra.difensori;
            int pointsESquad = squadra.centrocampisti;
            int pointsASquad = squadra.attaccanti;

            holder.teamName.setText(squadra.name);
            // The outer fragment's squadra decides the icon mode; the local squadra is the row
            // being bound.
            if (MercatoRoseListFragment.this.squadra.isLocal()) {
                holder.teamImage.setImageResource(squadra.getID() == MercatoRoseListFragment.this.squadra.getID() ? R.drawable.my_squadra : R.drawable.squadra);
            } else {
                if (squadra.stemma != null) {
                    // The crest is resized to a 32dp square in pixels, center-cropped and given
                    // 3dp rounded corners, with the server team drawable shown while loading and
                    // on error.
                    int sizeDp = Utils.dpToPx(32);
                    Picasso.get().load(squadra.stemma).resize(sizeDp, sizeDp).centerCrop().placeholder(R.drawable.my_squadra_server).error(R.drawable.my_squadra_server).
                            transform(new RoundedCornersTransformation(Utils.dpToPx(3), 0)).into(holder.teamImage);
                }
                else
                    holder.teamImage.setImageResource(R.drawable.my_squadra_server);
            }

            holder.pointsP.setText("" + pointsPSquad);
            holder.pointsD.setText("" + pointsDSquad);
            holder.pointsE.setText("" + pointsESquad);
            holder.pointsA.setText("" + pointsASquad);

            holder.rolesHeader.setText(R.string.acquistati);
            // Shows total spendable credits, e.g. crediti 250 plus additionalCredits 10 shows 260.
            holder.credits.setText("" + (squadra.crediti+squadra.additionalCredits));
            // getMaxOfferta(0, 0) is shown when positive; zero or less shows the warning string
            // inside the same maxofferta_is text.
            holder.maxOfferta.setText(Html.fromHtml(
                    getResources().getString(R.string.maxofferta_is,
                    squadra.getMaxOfferta(0,0) > 0 ? Integer.valueOf(squadra.getMaxOfferta(0,0)) : getResources().getString(R.string.warning))));
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new TeamViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null team list shows as an empty list.
            return MercatoData.getInstance().mSquadre == null?0:MercatoData.getInstance().mSquadre.size();
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            itemClickListener = clickListener;
        }
        
    }
    
	@Override
	public void onDetach() {
		super.onDetach();
		this.home = null;
	}
	

    @Override
    public void onResume() {
        super.onResume();

        // Sends the screen name to Analytics each time the fragment resumes.
        Analytics.Screen.with(home).name("s_svincolatiSquadreSummary").send();
    }
}
