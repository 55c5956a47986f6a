/*
 * Builds the options dialog that comes before sending a lineup: which competitions to send it to,
 * whether to send it hidden, and who is captain and vice-captain. Its starting state is read from
 * the InvFormData singleton: all competitions are preselected, and the captain slots are filled
 * from nidsCapitani when those ids resolve to players in Rosa. The captain cards open a second
 * picker over the first lineup entries, and a pick overwrites selectedIds and the card. Pressing
 * send passes the adapter's selected ids, the checkbox state and selectedIds to the target
 * fragment through DialogClickListener, then dismisses the dialog.
 */
package com.beldarix.beldarix2015.fragment.invform;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.adapter.InvFormRosaArrayAdapter;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class InvFormDialogFragment extends DialogFragment {
    /**
     * Taken from the target fragment in onCreate, so the opener must set itself as target before
     * showing this dialog.
     */
    private DialogClickListener listener;
    private CompetitionAdapter competitionAdapter;
    private ListView competitionList;
    private CheckBox hiddenCheckBox;
    private LinearLayout hiddenPanel;

    private LinearLayout captainPanel;
    private TextView captainName;
    private ImageView captainLogo;

    private TextView viceCaptainName;
    private ImageView viceCaptainLogo;

    private Snackbar infoSnackbar;

    /**
     * Index 0 holds the captain id and index 1 the vice-captain id; a slot stays 0 when nothing
     * was preset or picked. The array itself is handed to onSendClick.
     */
    private int[] selectedIds = new int[2];
    
    /**
     * role is 0 for captain and 1 for vice-captain; it picks the dialog title, the selectedIds
     * slot and which card is updated.
     */
    private void showPlayerPicker(final int role) {
        final Vector<IfCalciatore> players = new Vector<>();
        // Only the first 11 entries of Formazione are offered. If Formazione holds fewer, all of
        // its entries are offered.
        players.addAll(InvFormData.getInstance().Formazione.subList(0,
                Math.min(11, InvFormData.getInstance().Formazione.size())));
        
        final InvFormRosaArrayAdapter adapter = new InvFormRosaArrayAdapter(getActivity(), players);

        MaterialDialog.Builder builder  = new MaterialDialog.Builder(getActivity())
        .setTitle((role == 0) ? R.string.scegli_capitano : R.string.scegli_vicecapitano)
        .showCloseBtn(true);

        MaterialDialog pickerDialog;
        // With an empty lineup, a plain message dialog is shown instead of a list.
        if (players.size() > 0) {
            pickerDialog = builder.setCustomLayout(R.layout.invform_rosa_dialog).build();
            final View view = pickerDialog.getCustomView();
            final TabLayout tabs = view.findViewById(R.id.sliding_tabs);
            // The shared picker layout has tabs, which are hidden because there is only a single
            // list here.
            tabs.setVisibility(View.GONE);

            final ListView list = view.findViewById(R.id.sc_cal_list);
            list.setDivider(null);
            final MaterialDialog finalPickerDialog = pickerDialog;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter is built over this same vector, so the clicked position indexes
                    // it directly.
                    Calciatore c = players.get(i);
                    
                    selectedIds[role] = c.nid_calciatore;
                    
                    if(role == 0) {
                        captainName.setText(c.calciatore);
                        Picasso.get()
                        .load(c.getImgUrl())
                        .placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                        .fit().centerInside().into(captainLogo);
                    }
                    
                    if(role == 1) {
                        viceCaptainName.setText(c.calciatore);
                        Picasso.get()
                        .load(c.getImgUrl())
                        .placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                        .fit().centerInside().into(viceCaptainLogo);
                    }
                    
                    // Only the picker closes; the options dialog stays open with the updated card.
                    finalPickerDialog.dismiss();
                }
            });

            list.setAdapter(adapter);
        }
        else {
            pickerDialog = builder.setMessage(R.string.no_players_available).build();
        }
        
        pickerDialog.show();
    }
    
    public interface DialogClickListener {
        void onSendClick(List<Integer> competitions, boolean hidden, int[] captains);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // If the target fragment does not implement the interface, dialog creation fails here.
            listener = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .setCustomLayout(R.layout.fragment_inv_form_dialog)
                .setPositiveButton(R.string.invia, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current selections are read only at this moment, so toggles and
                        // picks made before pressing send are the ones delivered.
                        listener.onSendClick(competitionAdapter.getSelectedIds(), hiddenCheckBox.isChecked(), selectedIds);
                        dialog.dismiss();
                    }
                }).build();

        View view = materialDialog.getCustomView();
        hiddenPanel = view.findViewById(R.id.invia_nascosta_panel);
        // The hidden-send option is shown only when the flag equals 1; otherwise the checkbox
        // stays out of view but its state is still sent.
        hiddenPanel.setVisibility(InvFormData.getInstance().allowFormazioneNascosta == 1 ? View.VISIBLE : View.GONE);

        // The dummy text is replaced below with the HTML description. The empty action still
        // closes the bar, since a Snackbar dismisses itself when its action is clicked.
        infoSnackbar  = Snackbar.make(view, R.string.dummy, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { }
                });

        TextView infoTextView = infoSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Raising the line limit lets the multi-line description show in full instead of being cut
        // short.
        infoTextView.setMaxLines(15);
        infoTextView.setText(Html.fromHtml(getString(R.string.invio_multi_desc)));

        MaterialButton infoBtn = view.findViewById(R.id.info_btn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button acts as a toggle for the indefinite snackbar.
                if(infoSnackbar.isShown()) {
                    infoSnackbar.dismiss();
                }
                else {
                    infoSnackbar.show();
                }
            }
        });
        
        competitionList = view.findViewById(R.id.comp_list);
        hiddenCheckBox = view.findViewById(R.id.invia_nascosta_chk);

        competitionAdapter = new CompetitionAdapter(getActivity(), InvFormData.getInstance().Competizioni);

        competitionList.setAdapter(competitionAdapter);

        competitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                competitionAdapter.toggleItem(position);
            }
        });

        captainPanel = view.findViewById(R.id.capitano_panel);
        // The captain cards appear only when the captain bonus flag equals 1, but the preset ids
        // below are loaded either way.
        captainPanel.setVisibility(InvFormData.getInstance().hasBonusCapitano == 1 ? View.VISIBLE : View.GONE);
        
        CardView chooseCaptainCard = view.findViewById(R.id.capitano_card);
        chooseCaptainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerPicker(0);
            }
        });
        captainName = view.findViewById(R.id.capitano_name);
        captainLogo = view.findViewById(R.id.capitano_logo);

        // A preset captain is shown only when its id is positive and Rosa returns a player for it;
        // otherwise the card stays empty and selectedIds[0] stays 0.
        if(InvFormData.getInstance().nidsCapitani[0] > 0) {
            Calciatore c  = InvFormData.getInstance().Rosa.get(InvFormData.getInstance().nidsCapitani[0]);
            if(c != null) {
                captainName.setText(c.calciatore);
                Picasso.get()
                        .load(c.getImgUrl())
                        .placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                        .fit().centerInside().into(captainLogo);
                
                selectedIds[0] = c.nid_calciatore;
            }
        }

        CardView chooseViceCaptainCard = view.findViewById(R.id.vicecapitano_card);
        chooseViceCaptainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerPicker(1);
            }
        });
        viceCaptainName = view.findViewById(R.id.vicecapitano_name);
        viceCaptainLogo = view.findViewById(R.id.vicecapitano_logo);

        // Same preset rule as for the captain, filling slot 1.
        if(InvFormData.getInstance().nidsCapitani[1] > 0) {
            Calciatore c  = InvFormData.getInstance().Rosa.get(InvFormData.getInstance().nidsCapitani[1]);
            if(c != null) {
                viceCaptainName.setText(c.calciatore);
                Picasso.get()
                        .load(c.getImgUrl())
                        .placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                        .fit().centerInside().into(viceCaptainLogo);

                selectedIds[1] = c.nid_calciatore;
            }
        }
        
        // The underlying Dialog built by MaterialDialog is returned, so the DialogFragment manages
        // that window.
        return materialDialog.getDialog();
    }

    /**
     * Lists competition ids as checkable rows. Selection is tracked by row position, not by id, in
     * a map filled for every position at construction.
     */
    class CompetitionAdapter extends ArrayAdapter<Integer> {
        private Context context;
        private ArrayList<Integer> competitions = new ArrayList<>();
        private HashMap<Integer, Boolean> selected = new HashMap<>();

        public CompetitionAdapter(Context context, ArrayList<Integer> competitions) {
            // The -1 resource ids are never used, because getView inflates its own row layout.
            super(context, -1, -1, competitions);
            this.context = context;
            this.competitions = competitions;

            // Every competition starts selected.
            for (int i = 0; i < competitions.size(); i++) {
                selected.put(i, true);
            }
        }

        /**
         * Walks positions in order and collects the ids still checked; e.g. ids [3, 7, 9] with
         * position 1 toggled off give [3, 9].
         */
        public List<Integer> getSelectedIds() {
            List<Integer> competitions = new ArrayList<>();
            for(int i = 0; i < selected.size(); i++) {
                Boolean isChecked = selected.get(i);
                if(isChecked)
                    competitions.add(this.competitions.get(i));
            }

            return  competitions;
        }

        /**
         * Flips the position's flag and then redraws the list so the checkmark matches.
         */
        public void toggleItem(int position) {
            if (selected.get(position)) {
                selected.put(position, false);
            } else {
                selected.put(position, true);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.invform_dialog_list_item, null, true);
                holder.checkedText = convertView.findViewById(R.id.pl_drw_header_txt);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            
            Integer competionId = competitions.get(position);
            // The competition id is used as an index into the name table, so each id must lie
            // within that array.
            holder.checkedText.setText(InvFormData.COMPETIZIONI_STRING[competionId]);
            holder.checkedText.setCheckMarkDrawable(R.drawable.abc_btn_check_material);
            // The icon is looked up by name from the id; id 7 gives "drawable/competizione_7".
            Drawable icon = Utils.loadDrawable(getActivity(), "drawable/competizione_" + competionId);
            holder.checkedText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            
            Boolean isChecked = selected.get(position);
            if (isChecked != null) {
                holder.checkedText.setChecked(isChecked);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * With one view type per position and the type equal to the position, each row gets its
         * own type, so the ListView never reuses a row's view for another position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getCount() {
            return competitions.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row's CheckedTextView in the view tag so reused rows skip findViewById.
         */
        private class ViewHolder {
            protected CheckedTextView checkedText;
        }
    }
    
}
