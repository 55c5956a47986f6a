/*
 * Edits the current local league held in the LocalData singleton. onCreateView binds the form,
 * limits each role picker to 0..100 with defaults from integer resources, and then fills the
 * fields from LocalData's Lega through loadLeagueValues. The fragment observes LocalData from
 * onAttach to onDetach, and each notification runs loadLeagueValues again. Every edit to the
 * credits field runs validateCredits, which shows the save button only for a positive integer.
 * Save builds an LcLega from the fragment's view with readAllFields and passes it to
 * LocalData.saveLega.
 */
package com.beldarix.beldarix2015.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.model.local.LcLega;
import com.beldarix.beldarix2015.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Observable;
import java.util.Observer;

public class SettingsLeagueFragment extends Fragment implements Observer {

    private BeldaRixHome activity;
    private static final String TAG = com.beldarix.beldarix2015.fragment.settings.SettingsLeagueFragment.class.toString();
    private LinearLayout rolesPanel;
    private SwitchCompat unlimitedRolesSwitch;
    private EditText leagueNameEdit;
    private EditText creditsEdit;
    private EditText minCreditsEdit;
    private NumberPicker goalkeepersPicker;
    private NumberPicker defendersPicker;
    private NumberPicker midfieldersPicker;
    private NumberPicker strikersPicker;
    private FloatingActionButton saveButton;

    public static com.beldarix.beldarix2015.fragment.settings.SettingsLeagueFragment create() {
        com.beldarix.beldarix2015.fragment.settings.SettingsLeagueFragment fragment = new com.beldarix.beldarix2015.fragment.settings.SettingsLeagueFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks only the credits field. For example, "500" clears the error and shows save, while "",
     * "abc", "0" or "-5" all become 0 or less, set the error text and hide save.
     */
    private void validateCredits() {
        int minCredits;
        try {
            // Parsing fails on empty or non-numeric text, and also on values beyond the int range;
            // the catch turns all of these into 0.
            minCredits = Integer.parseInt(Utils.getEditTextValue(creditsEdit));
        } catch (NumberFormatException e) {
            // empty or non-numeric input counts as not allowed
            minCredits = 0;
        }

        if (minCredits > 0) {
            creditsEdit.setError(null);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            creditsEdit.setError("Valore non consentito");
            saveButton.setVisibility(View.INVISIBLE);
        }
    }

    private void loadLeagueValues() {

        // With no league loaded, the fields keep their layout and resource defaults.
        if(LocalData.getInstance().Lega == null) return;

        LcLega league = LocalData.getInstance().Lega;

        leagueNameEdit.setText(league.nome);
        // setText fires the credits TextWatcher, so validateCredits runs here; this relies on
        // saveButton being bound first, which onCreateView ensures by binding it before calling
        // this method.
        creditsEdit.setText(league.credits + "");
        minCreditsEdit.setText(league.min_credits + "");
        // The switch listener is attached before this runs, so a state change made here also shows
        // or hides the roles panel.
        unlimitedRolesSwitch.setChecked(league.unlimitedRoles());

        // When roles are unlimited the pickers are left at their resource defaults, since the
        // panel is hidden.
        if (!league.unlimitedRoles()) {
            goalkeepersPicker.setValue(league.portieri);
            defendersPicker.setValue(league.difensori);
            midfieldersPicker.setValue(league.centrocampisti);
            strikersPicker.setValue(league.attaccanti);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }

        // From here on LocalData notifications call update, so the singleton holds a reference to
        // this fragment until onDetach removes it.
        LocalData.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_league, container, false);

        rolesPanel = v.findViewById(R.id.roles_panel);
        unlimitedRolesSwitch = v.findViewById(R.id.are_unlimited_row_tick);
        leagueNameEdit = v.findViewById(R.id.get_league_name);
        creditsEdit = v.findViewById(R.id.get_league_credits);
        // Validation runs on each change rather than on save, so the save button's visibility
        // always follows the current credits text.
        creditsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateCredits();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        minCreditsEdit = v.findViewById(R.id.get_league_mincredits);
        goalkeepersPicker = v.findViewById(R.id.get_league_n_p);
        // Every role picker gets the same 0..100 range, and its default comes from a matching
        // integer resource.
        goalkeepersPicker.setMaxValue(100);
        goalkeepersPicker.setMinValue(0);
        goalkeepersPicker.setValue(getResources().getInteger(R.integer.def_n_p));
        defendersPicker = v.findViewById(R.id.get_league_n_d);
        defendersPicker.setMaxValue(100);
        defendersPicker.setMinValue(0);
        defendersPicker.setValue(getResources().getInteger(R.integer.def_n_d));
        midfieldersPicker = v.findViewById(R.id.get_league_n_c);
        midfieldersPicker.setMaxValue(100);
        midfieldersPicker.setMinValue(0);
        midfieldersPicker.setValue(getResources().getInteger(R.integer.def_n_c));
        strikersPicker = v.findViewById(R.id.get_league_n_a);
        strikersPicker.setMaxValue(100);
        strikersPicker.setMinValue(0);
        strikersPicker.setValue(getResources().getInteger(R.integer.def_n_a));
        unlimitedRolesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked switch means unlimited roles, so the per-role counts are hidden.
                rolesPanel.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });
        saveButton = v.findViewById(R.id.ft_league_save);
        // The button starts visible; loadLeagueValues below may hide it again through
        // validateCredits.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // readAllFields reads from this fragment's view, so it depends on the view ids in
                // this layout.
                LcLega league = LcLega.readAllFields(getView());
                LocalData.saveLega(activity, league);
            }
        });
        loadLeagueValues();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        // Deregisters so the singleton stops notifying, and stops referencing, a detached
        // fragment.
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
        // Refreshes the form from LocalData whenever the singleton notifies its observers.
        loadLeagueValues();
    }

}
