package com.beldarix.beldarix2015.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.AddLeagueData;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;

import java.util.ArrayList;

/**
 * The local-league wizard: first the league (the same form as the local league's settings), then
 * its teams (the same team form), one of them the user's; AddLeagueData.save writes it all.
 */
public class BeldaRixAddLeague extends BeldaRixActivity {

    private ViewGroup content;
    private ArrayAdapter<String> teamNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nuova_lega);
        content = findViewById(R.id.content);
        AddLeagueData.clearInstance();
        showLeagueStep();
    }

    private void showLeagueStep() {
        content.removeAllViews();
        final View form = getLayoutInflater().inflate(R.layout.fragment_settings_league, content, true);
        int[] pickers = {R.id.get_league_n_p, R.id.get_league_n_d, R.id.get_league_n_c, R.id.get_league_n_a};
        int[] defaults = {R.integer.def_n_p, R.integer.def_n_d, R.integer.def_n_c, R.integer.def_n_a};
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = form.findViewById(pickers[i]);
            picker.setMaxValue(100);
            picker.setValue(getResources().getInteger(defaults[i]));
        }
        form.findViewById(R.id.ft_league_save).setOnClickListener(v -> {
            EditText name = form.findViewById(R.id.get_league_name);
            if (name.getText().toString().trim().isEmpty()) {
                name.setError(getString(R.string.campo_obbligatorio));
                return;
            }
            AddLeagueData.getInstance().Lega = LcLega.readAllFields(form);
            showTeamsStep();
        });
    }

    private void showTeamsStep() {
        content.removeAllViews();
        View step = getLayoutInflater().inflate(R.layout.activity_add_league_teams, content, true);
        final ListView list = step.findViewById(R.id.teams_list);
        teamNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(teamNames);
        step.findViewById(R.id.add_team).setOnClickListener(v -> addTeam(list));
        step.findViewById(R.id.save_league).setOnClickListener(v -> {
            AddLeagueData data = AddLeagueData.getInstance();
            data.mMyTeamPos = list.getCheckedItemPosition() + 1;
            if (data.Squadre.isEmpty() || data.mMyTeamPos == 0) {
                showMyTeamHint();
                return;
            }
            if (AddLeagueData.save(this)) {
                AddLeagueData.clearInstance();
                finish();
            }
        });
    }

    private void showMyTeamHint() {
        new MaterialDialog.Builder(this).setMessage(R.string.scegli_la_tua_squadra)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).build().show();
    }

    private void addTeam(final ListView list) {
        final LcLega lega = AddLeagueData.getInstance().Lega;
        final AbstractDialog dialog = new MaterialDialog.Builder(this)
                .setTitle(R.string.nuova_squadra)
                .setCustomLayout(R.layout.fragment_team)
                .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        View form = ((MaterialDialog) di).getCustomView();
                        Squadra squadra = new Squadra();
                        Squadra.updateFields(squadra, form, (int) lega.credits, 0);
                        if (squadra.name.trim().length() > 0) {
                            AddLeagueData.getInstance().Squadre.add(squadra);
                            teamNames.add(squadra.name);
                            if (((CheckBox) form.findViewById(R.id.is_my_team_tick)).isChecked()) {
                                list.setItemChecked(teamNames.getCount() - 1, true);
                            }
                        }
                        di.dismiss();
                    }
                }).build();
        ((EditText) dialog.getCustomView().findViewById(R.id.additional_credits)).setHint(String.valueOf(lega.credits));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle, Drawable icon) {
        setTitle(fragv, title, subtitle);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }
}
