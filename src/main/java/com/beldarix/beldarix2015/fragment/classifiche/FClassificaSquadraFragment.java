/*
 * Shows one team's entry from a standings table: its position and name in a header, then a list of
 * label and value rows. Which rows appear depends on the standings type. create packs the entry
 * and the type into the arguments. onCreate unpacks them, builds the shared values list and its
 * adapter, and fills the rows once. onCreateView then binds the header and gives the same adapter
 * to the ListView. The instance is retained, so the list and the adapter outlive configuration
 * changes while the view is rebuilt.
 */
package com.beldarix.beldarix2015.fragment.classifiche;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.classifiche.LgSquadraClassifica;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione.LgValue;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;

import java.util.ArrayList;
import java.util.List;

public class FClassificaSquadraFragment extends Fragment {
	
    // Activity (Fragment Context)
	private BeldaRixHome home;
	
    // Class fields
	private LgSquadraClassifica classifica;
	/**
	 * This one list is shared by reference with the adapter. Rows are appended only in
	 * populateRows, so the adapter shows them once notifyDataSetChanged runs.
	 */
	private ArrayList<LgValue> values;

	// ListView adapter
	private ValueAdapter adapter;
	
	
	
    // Private Methods ------------------------------------------
    private void populateRows( String tipoClassifica ) {
    	
		// Row vuota:
		values.add(new LgValue("",0.0));

		// The leading row has an empty label, which getView leaves unfilled, so it shows as a
		// blank spacer. A null type would throw here. Row counts: "partite" gives 8 (blank, Punti,
		// Fantapunti and five match figures), "punti" gives 3, and any other type gives 2.
		if ( tipoClassifica.equals("partite") || tipoClassifica.equals("punti") )
			values.add(new LgValue("Punti:",classifica.Punti));		
			
    	// Fantapunti is added for every type, so every list has at least this row after the
    	// spacer.
    	values.add(new LgValue("Fantapunti:",classifica.fPunti));
		
		if ( tipoClassifica.equals("partite") ) {			
			values.add(new LgValue("Gol fatti:",classifica.GolFa));
			values.add(new LgValue("Gol subiti:",classifica.GolSu));
			values.add(new LgValue("Vittorie:",classifica.Vittorie));
			values.add(new LgValue("Pareggi:",classifica.Nulle));
			values.add(new LgValue("Sconfitte:",classifica.Perse));
		}
	
		// This needs the adapter to exist already, which is why onCreate builds it before calling
		// this method.
		this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Runs each time the options menu is built. It assumes the host is an AppCompatActivity with a
     * support action bar, because neither the cast nor the returned bar is checked.
     */
    private void configureActionBar() {
    	AppCompatActivity activityContext = (AppCompatActivity)getActivity();
    	
		ActionBar actionBar = activityContext.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setSubtitle(R.string.mia_posizione);
    }
    
    
    
    // Public Static Methods ------------------------------------
    public static FClassificaSquadraFragment create( LgSquadraClassifica classifica, String tipoClassifica ) {
        // The entry is stored as a Serializable and the type as a string, under the same keys that
        // onCreate reads back. Arguments survive when the fragment is re-created.
        FClassificaSquadraFragment fragment = new FClassificaSquadraFragment();

        Bundle args = new Bundle();
        args.putSerializable("classificasq", classifica);
        args.putString("tipoclassifica", tipoClassifica);
        fragment.setArguments(args);

        return fragment;
    }
    
    
    
    // Lifecycle Methods -----------------------------------------
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {
            // The host is kept as BeldaRixHome because onCreate and onResume call its methods. Any
            // other host fails here, at attach time.
            home = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

		classifica = (LgSquadraClassifica) getArguments().getSerializable("classificasq");
		String tipoClassifica = getArguments().getString("tipoclassifica");

		// The list and adapter must exist after classifica is read and before populateRows, which
		// both reads classifica and notifies this adapter.
		values = new ArrayList<>();
		adapter = new ValueAdapter(home.getApplicationContext(), values);
		
		populateRows(tipoClassifica);

        // Because the instance is retained, onCreate does not run again on rotation, so the rows
        // are not appended twice.
        setRetainInstance(true);
		setHasOptionsMenu(true);
		

        // Show Ads
        if ( ! home.purchaseNoAds() )
            Ads.show( home );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// findItem returns null when the current menu has no refresh item, hence the check before
		// hiding it.
		MenuItem menuItem = menu.findItem(R.id.action_refresh);

		if (menuItem != null)
			menuItem.setVisible(false);

		configureActionBar();
		
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_league_fclassificasquadra, container, false);
        
		// With no entry, the header keeps its inflated texts and the list never receives the
		// adapter.
		if (classifica != null) {

			((TextView) fragmentView.findViewById(R.id.fsquadra_pos)).setText(classifica.Pos + "");
			((TextView) fragmentView.findViewById(R.id.fsquadra_name)).setText(classifica.squadra != null ? classifica.squadra.name : "-");
			
			ListView listView = ((ListView) fragmentView.findViewById(R.id.fsquadra_infolist));
			listView.setAdapter(adapter);
		}		
		
        return fragmentView;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Clean references
        home = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        
        // This event is sent on every resume, not only on the first display.
        Analytics.Event.with(home).name("e_classificaMiaPos").send();
    }
	
	
	
    // Inline Classes --------------------------------------------
	class ValueAdapter extends ArrayAdapter<LgFormazione.LgValue> {
	    private final Context 		  context;
	    private final List<LgValue> values;

	    public ValueAdapter(Context context, List<LgValue> values) {
	        // The layout passed to the superclass is not used for rows, because getView inflates
	        // its own layout.
	        super(context, R.layout.league_fgiornate_list_item, values);
	        
	        this.context = context;
	        this.values  = values;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        LgValue 	   v 	    = values.get(position);
	        View 		   rowView  = inflater.inflate(R.layout.league_fclassificasquadra_list_item, parent, false);

	        // Rows with an empty label keep the layout's default texts. Only the Punti value is
	        // recolored orange; the value text comes from getFormattedValore turned into a string.
	        if ( v.descr.length() > 0) {
	        	
	        	((TextView) rowView.findViewById(R.id.league_fclassificainfo_descr)).setText(v.descr);

		        TextView myTextView = rowView.findViewById(R.id.league_fclassificainfo_val);
		        myTextView.setText("" + v.getFormattedValore());

		        if( v.descr.equals("Punti:" ))
		        	myTextView.setTextColor( ContextCompat.getColor( parent.getContext(), R.color.orangeDark ));
	        }

	        return rowView;
	    }

		@Override
		public int getCount() {
			// Counts the shared list, so the count follows the rows that populateRows adds.
			return values.size();
		}
	}
}
