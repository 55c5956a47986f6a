/*
 * Lists a league's matchdays with their competitions, and opens a competition's lineups when it is
 * tapped. The team comes in the arguments from create and is read in onCreate. onCreateView uses
 * it to request the matchdays from the shared FormInCampoData, which the fragment observes from
 * onCreateView until onDestroyView. When that data signals GIORNATE, update rebuilds the list from
 * mGiornateList, where type 1 items are matchday headers and type 0 items are competitions, then
 * scrolls to the current matchday.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgGiornata;

import java.util.Observable;
import java.util.Observer;

/**
 * The league's matchdays with their competitions (FormInCampoData.mGiornateList); a competition
 * opens its lineups on the pitch.
 */
public class FGiornateFragment extends Fragment implements Observer {

    private BeldaRixHome home;
    private LgSquadra squadra;
    private ListView list;

    public static Fragment create(LgSquadra squadra) {
        FGiornateFragment f = new FGiornateFragment();
        Bundle args = new Bundle();
        args.putSerializable("fsquadra", squadra);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must be a BeldaRixHome; any other activity makes this cast throw
        // ClassCastException.
        home = (BeldaRixHome) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        squadra = (LgSquadra) getArguments().getSerializable("fsquadra");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fgiornate, container, false);
        list = root.findViewById(R.id.fgiornate_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomItem item = (CustomItem) parent.getItemAtPosition(position);
                // Only type 0 items carry an LgFGiornata, so only competitions open the pager;
                // isEnabled below also keeps the other rows from being clicked.
                if (item.getType() == 0) {
                    Fragments.showFFormInCampoPagerFragment(home, squadra, (LgFGiornata) item.getItem());
                }
            }
        });
        home.setTitle(this, getString(R.string.form_in_campo), squadra.name);
        // Registering before the request means a notification raised by doGetFGiornate cannot
        // arrive before the fragment is listening.
        FormInCampoData.getInstance().addObserver(this);
        FormInCampoData.doGetFGiornate(home, (LgLega) squadra.Lega, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removing the observer together with the view stops update from touching a destroyed
        // list; the next onCreateView registers again.
        FormInCampoData.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores every other notification from FormInCampoData, and any that arrives while list
        // has not been set yet.
        if (!(data instanceof Integer) || (Integer) data != FormInCampoData.GIORNATE || list == null) return;
        list.setAdapter(new ArrayAdapter<CustomItem>(home, android.R.layout.simple_list_item_1, FormInCampoData.getInstance().mGiornateList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                CustomItem item = getItem(position);
                // Typeface is set on every row, not only on headers, because super.getView may
                // hand back a recycled row that is still bold.
                row.setTypeface(null, item.getType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
                if (item.getType() == 1) {
                    row.setText(getString(R.string.giornata_n, ((LgGiornata) item.getItem()).nGiornata));
                } else if (item.getType() == 0) {
                    LgFGiornata fGiornata = (LgFGiornata) item.getItem();
                    // The competition's name is looked up in COMPETIZIONI_STRING using
                    // ID_Competizione as the array index.
                    row.setText(InvFormData.COMPETIZIONI_STRING[fGiornata.ID_Competizione]);
                } else {
                    row.setText("");
                }
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // Headers and rows of unknown type are disabled, so they cannot be clicked or
                // highlighted.
                return getItem(position).getType() == 0;
            }
        });
        // mGiornataCorrenteIdx is used as a position in mGiornateList, which counts headers and
        // competitions alike.
        list.setSelection(FormInCampoData.getInstance().mGiornataCorrenteIdx);
    }
}
