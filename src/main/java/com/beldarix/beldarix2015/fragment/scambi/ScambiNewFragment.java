/*
 * Builds a new trade proposal between the user's outgoing team and one chosen incoming team. The
 * pending proposal is kept in the shared ScambiData singleton's mNewScambio, not in the fragment.
 * The fragment observes ScambiData from attach to detach. After onViewCreated requests the
 * rosters, update with argument 1 fills in the outgoing team and the spinner of selectable teams,
 * and every call to update redraws through updateViews. The player pick dialogs, credit pickers
 * and spinner all write into mNewScambio and then notify or redraw, while the two player lists
 * display mNewScambio's own vectors. The send button submits mNewScambio and, on success, clears
 * it and navigates back.
 */
package com.beldarix.beldarix2015.fragment.scambi;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.ScambiSquadreArrayAdapter;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.ScambiData;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.scambi.ScambiSquadra;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONObject;

public class ScambiNewFragment extends Fragment implements Observer, IOnBackPressed
{
  private static final String                                           TAG                        = ScambiNewFragment.class.toString();
  /**
   * Team passed in through create() under the "fsquadra" argument key and read back in onCreate.
   */
  private        Squadra                                                squadra;
  TextView                                                              squadraOutName;
  Spinner                                                               spinnerSquadraIn;
  ImageView                                                             logoSquadraOut;
  ImageView                                                             logoSquadraIn;
  TextView                                                              creditiOutText;
  TextView                                                              creditiInText;
  TextView                                                              creditiTotaliOutText;
  TextView                                                              creditiTotaliInText;
  LinearLayout                                                          panelCreditiOut;
  LinearLayout                                                          panelCreditiIn;
  RecyclerView                                                          listOut;
  RecyclerView                                                          listIn;
  Button                                                                addCalciatoreOutButton;
  Button                                                                addCalciatoreInButton;
  Button                                                                inviaPropostaButton;
  ScambiSquadreArrayAdapter                                             squadreAdapter;
  ScambiListCalciatoriAdapter                                           adapterOut;
  ScambiListCalciatoriAdapter                                           adapterIn;
  /**
   * Spinner position of the chosen incoming team, also used as an index into
   * ScambiData.mSquadreIn. It stays -1 until the spinner reports a selection, and while it is -1
   * the incoming player dialog has no roster to offer.
   */
  int                                                                   selectedIndex              = -1;
  /**
   * Host set in onAttach and nulled in onDetach, which is why the asynchronous callbacks check it
   * for null before navigating back.
   */
  private BeldaRixHome                                                 activity;

  /**
   * Redraws both sides from mNewScambio, skipping each side while its team is still null, so
   * before the rosters arrive the views keep their layout defaults. The player lists only need
   * notifyDataSetChanged because their adapters hold mNewScambio's own vectors.
   */
  private void updateViews()
  {
    ColorMatrix matrixBW = new ColorMatrix();
    matrixBW.setSaturation(0f);

    Squadra squadraOut = ScambiData.getInstance().mNewScambio.squadraOut;
    if (squadraOut != null)
    {
      // out
      int crediti = ScambiData.getInstance().mNewScambio.creditiOut;
      squadraOutName.setText(squadraOut.name);
      Picasso.get().load(squadraOut.stemma).placeholder(R.drawable.stemma_orig).error(R.drawable.stemma_orig).fit().centerInside().into(logoSquadraOut);

      // Shows chosen credits over the team's total; for example 20 chosen of 150 reads "20" and "/
      // 150".
      creditiOutText.setText("" + crediti);
      creditiTotaliOutText.setText("/ " + String.valueOf(squadraOut.crediti));

      // A team with zero credits gets a disabled panel at half opacity, so taps on it do not open
      // the credit picker.
      panelCreditiOut.setEnabled(squadraOut.crediti > 0);
      panelCreditiOut.setAlpha(squadraOut.crediti > 0 ? 1.0f : 0.5f);

      adapterOut.notifyDataSetChanged();
    }

    Squadra squadraIn = ScambiData.getInstance().mNewScambio.squadraIn;
    if (squadraIn != null)
    {
      int crediti = ScambiData.getInstance().mNewScambio.creditiIn;
      Picasso.get().load(squadraIn.stemma).placeholder(R.drawable.stemma_orig).error(R.drawable.stemma_orig).fit().centerInside().into(logoSquadraIn);

      creditiInText.setText("" + crediti);
      creditiTotaliInText.setText("/ " + String.valueOf(squadraIn.crediti));

      panelCreditiIn.setEnabled(squadraIn.crediti > 0);
      panelCreditiIn.setAlpha(squadraIn.crediti > 0 ? 1.0f : 0.5f);

      adapterIn.notifyDataSetChanged();
    }

  }

  /**
   * Stores the team under the "fsquadra" key that onCreate reads back, so the value travels in the
   * arguments bundle and survives fragment recreation.
   */
  public static ScambiNewFragment create(Squadra squadra)
  {
    ScambiNewFragment fragment = new ScambiNewFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("fsquadra", squadra);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Opens a dialog of players that can still be added to one side. When outgoing is true it offers
   * the outgoing team's roster; otherwise it offers the roster of the team at selectedIndex in
   * mSquadreIn. Players already in the matching proposal vector are filtered out of a copy, so the
   * roster itself is untouched. A picked player is appended to the proposal and observers are
   * notified so the lists redraw.
   */
  public void onAddCalciatoreClick(final boolean outgoing)
  {
    MaterialDialog.Builder dialogBuilder = new MaterialDialog
      .Builder(activity)
      .setTitle(R.string.scegli_calciatore)
      .showCloseBtn(true);

    Vector listaCalciatori;

    // calciatori da mostrare i tutti i possibili calciatori se scambio uscita altrimenti
    // solo i calciatori della squadra selezionata
    if (outgoing && ScambiData.getInstance().mSquadraOut != null)
      listaCalciatori = ScambiData.getInstance().mSquadraOut.calciatori;
    else if (selectedIndex >= 0 && ScambiData.getInstance().mSquadreIn.get(selectedIndex) != null)
      listaCalciatori = ScambiData.getInstance().mSquadreIn.get(selectedIndex).calciatori;
    else
      listaCalciatori = new Vector();

    // devo escludere i calciatori che sono già stati scelti
    Vector calciatoriSceglibili = new Vector<>(listaCalciatori);
    // removeAll compares with equals, so a player counts as taken when an equal Calciatore is
    // already in the proposal; for example, a roster of 25 with 2 already chosen leaves 23
    // choices.
    calciatoriSceglibili.removeAll(outgoing ? ScambiData.getInstance().mNewScambio.calciatoriOut : ScambiData.getInstance().mNewScambio.calciatoriIn);

    MaterialDialog dialog;
    // With nothing left to pick, the dialog shows only a message instead of an empty list.
    if (calciatoriSceglibili.size() > 0)
    {
      dialog = dialogBuilder.setCustomLayout(R.layout.fragment_recyclerview).build();
      RecyclerView recyclerView = dialog.getCustomView().findViewById(R.id.recyclerview_list);
      // Final copy so the anonymous listener can dismiss the dialog it belongs to.
      final MaterialDialog dialogRef = dialog;
      // With removable set to false the adapter uses the roster row layout and keeps the holder's
      // click forwarding, so a tap reaches the listener below instead of removing the row.
      ScambiListCalciatoriAdapter adapter = new ScambiListCalciatoriAdapter(activity, calciatoriSceglibili, false);
      adapter.setOnItemClickListener(new OnItemClickListener()
      {
        @Override
        public void onItemClick(View view, int position)
        {
          // inserisco il calciatore nella lista
          if (outgoing)
            ScambiData.getInstance().mNewScambio.calciatoriOut.add(
              (Calciatore) calciatoriSceglibili.get(position));
          else
            ScambiData.getInstance().mNewScambio.calciatoriIn.add(
              (Calciatore) calciatoriSceglibili.get(position));
          // Broadcast so that update runs and updateViews refreshes the side that grew.
          ScambiData.getInstance().notifyObservers();
          dialogRef.dismiss();
        }
      });
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      recyclerView.setAdapter(adapter);
    }
    else
    {
      dialog = dialogBuilder.setMessage(R.string.no_players_available).build();
    }
    dialog.show();
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    try
    {
      // The host must be BeldaRixHome; any other context fails the attach.
      this.activity = (BeldaRixHome) context;
    }
    catch (final ClassCastException e)
    {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
    // Registered here and removed in onDetach, so updates only arrive while a host activity is
    // attached.
    ScambiData.getInstance().addObserver(this);
  }

  /**
   * Consumes the back press by returning true while the proposal has content, after first asking
   * whether to discard it. An empty proposal returns false and leaves back handling to the caller.
   */
  @Override
  public boolean onBackPressed()
  {
    if (!ScambiData.getInstance().mNewScambio.isEmpty())
    {
      AbstractDialog dialog = new MaterialDialog.Builder(activity)
        .setTitle(R.string.info)
        .setMessage(R.string.scambi_exit_confirm)
        .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener()
        {

          @Override
          public void onClick(@NonNull DialogInterface dialog, int which)
          {
            // Clearing before calling activity.onBackPressed means a repeat call to this method
            // finds the proposal empty and returns false instead of showing the dialog again.
            ScambiData.getInstance().mNewScambio.clear();
            // torno indietro
            if (activity != null)
              activity.onBackPressed();
            dialog.dismiss();
          }
        })
        .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener()
        {
          @Override
          public void onClick(@NonNull DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        })
        .build();
      dialog.show();

      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // getArguments() is only set by create(), so building the fragment any other way makes this
    // line fail on a null bundle.
    squadra = (Squadra) getArguments().getSerializable("fsquadra");
    // Keeps this instance across configuration changes, so the bound views and adapters are
    // rebuilt in onCreateView while fields such as selectedIndex persist.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    activity.setTitle(this, getString(R.string.new_scambio), "");
    // Removes every item already in the menu, so this screen shows only the title set above.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout container
    View rootView = inflater.inflate(R.layout.fragment_scambi_new, container, false);

    // Views with the _1 suffix belong to the outgoing team and those with _2 to the incoming team.
    squadraOutName = rootView.findViewById(R.id.scambi_squadra_1);
    spinnerSquadraIn = rootView.findViewById(R.id.scambi_squadra_2);

    logoSquadraOut = rootView.findViewById(R.id.scambi_logo_squadra_1);
    logoSquadraIn = rootView.findViewById(R.id.scambi_logo_squadra_2);

    creditiOutText = rootView.findViewById(R.id.scambi_crediti_squadra_1);
    creditiInText = rootView.findViewById(R.id.scambi_crediti_squadra_2);

    creditiTotaliOutText = rootView.findViewById(R.id.scambi_crediti_totali_squadra_1);
    creditiTotaliInText = rootView.findViewById(R.id.scambi_crediti_totali_squadra_2);

    listOut = rootView.findViewById(R.id.scambi_list_squadra_1);
    listIn = rootView.findViewById(R.id.scambi_list_squadra_2);

    panelCreditiOut = rootView.findViewById(R.id.scambi_crediti_panel_squadra_1);
    panelCreditiIn = rootView.findViewById(R.id.scambi_crediti_panel_squadra_2);

    addCalciatoreOutButton = rootView.findViewById(R.id.scambi_add_calciatore_squadra_1);
    addCalciatoreInButton = rootView.findViewById(R.id.scambi_add_calciatore_squadra_2);

    inviaPropostaButton = rootView.findViewById(R.id.scambi_invia_proposta);
    inviaPropostaButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // invia proposta
        AbstractDialog dialog = new MaterialDialog.Builder(activity)
          .setTitle(R.string.invia_proposta)
          .setMessage(R.string.confirm)
          .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener()
          {

            @Override
            public void onClick(@NonNull DialogInterface dialog, int which)
            {
              // Sends the whole pending proposal. The confirmation dialog is dismissed as soon as
              // the request starts, not when it finishes.
              ScambiData.doCreaScambio(activity, ScambiData.getInstance().mNewScambio, new APIListener()
              {
                @Override
                public void onStart()
                {
                  Analytics.Event.with(activity).name("e_scambioCrea").send();
                }

                @Override
                public void onSuccess(JSONObject data)
                {
                  // The proposal is cleared before going back, so a later check in onBackPressed
                  // finds it empty and skips the discard prompt.
                  ScambiData.getInstance().mNewScambio.clear();
                  if (activity != null)
                    activity.onBackPressed();
                }

                @Override
                public void onError()
                {

                }
              });
              dialog.dismiss();
            }
          })
          .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {

            @Override
            public void onClick(@NonNull DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          })
          .build();
        dialog.show();
      }
    });

    panelCreditiOut.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Credits can only be set once update has filled in the outgoing team from the loaded
        // rosters.
        if (ScambiData.getInstance().mNewScambio.squadraOut != null)
        {
          AbstractDialog dialog = new MaterialDialog.Builder(activity)
            .setTitle(R.string.inserisci_crediti)
            .setCustomLayout(R.layout.numberpicker)
            .setNegativeButton(R.string.cancel, new AbstractDialog.OnClickListener()
            {
              @Override
              public void onClick(@NonNull DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            })
            .setPositiveButton(R.string.ok, new AbstractDialog.OnClickListener()
            {
              @Override
              public void onClick(@NonNull DialogInterface dialog, int which)
              {
                NumberPicker picker = ((MaterialDialog) dialog).getCustomView().findViewById(R.id.numberpicker);
                int crediti = picker.getValue();
                // A value above the team's credits leaves creditiOut unchanged and shows a toast.
                // The picker range set below already limits input to 0 through the team's total.
                if (crediti > ScambiData.getInstance().mNewScambio.squadraOut.crediti)
                  Toast.makeText(activity, "Errore", Toast.LENGTH_LONG).show();
                else
                  ScambiData.getInstance().mNewScambio.creditiOut = crediti;
                // The view is redrawn directly because credit changes send no observer
                // notification.
                updateViews();
                dialog.dismiss();
              }
            })
            .build();
          // The range is set before setValue because NumberPicker clamps the value to its current
          // bounds; for example, with a total of 150 and a stored 20, the picker opens at 20.
          NumberPicker picker = dialog.getCustomView().findViewById(R.id.numberpicker);
          picker.setMaxValue(ScambiData.getInstance().mNewScambio.squadraOut.crediti);
          picker.setMinValue(0);
          picker.setValue(ScambiData.getInstance().mNewScambio.creditiOut);

          dialog.show();
        }

      }
    });

    panelCreditiIn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Same flow as the outgoing panel, but bounded by the incoming team's credits and writing
        // to creditiIn.
        if (ScambiData.getInstance().mNewScambio.squadraIn != null)
        {
          AbstractDialog dialog = new MaterialDialog.Builder(activity)
            .setTitle(R.string.inserisci_crediti)
            .setCustomLayout(R.layout.numberpicker)
            .setNegativeButton(R.string.cancel, new AbstractDialog.OnClickListener()
            {
              @Override
              public void onClick(@NonNull DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            })
            .setPositiveButton(R.string.ok, new AbstractDialog.OnClickListener()
            {
              @Override
              public void onClick(@NonNull DialogInterface dialog, int which)
              {
                NumberPicker picker = ((MaterialDialog) dialog).getCustomView().findViewById(R.id.numberpicker);
                int crediti = picker.getValue();
                if (crediti > ScambiData.getInstance().mNewScambio.squadraIn.crediti)
                  Toast.makeText(activity, "Errore", Toast.LENGTH_LONG).show();
                else
                  ScambiData.getInstance().mNewScambio.creditiIn = crediti;
                updateViews();
                dialog.dismiss();
              }
            })
            .build();

          View customView = dialog.getCustomView();
          NumberPicker picker1 = customView.findViewById(R.id.numberpicker);

          NumberPicker picker = customView.findViewById(R.id.numberpicker);
          picker.setMaxValue(ScambiData.getInstance().mNewScambio.squadraIn.crediti);
          picker.setMinValue(0);
          picker.setValue(ScambiData.getInstance().mNewScambio.creditiIn);

          dialog.show();
        }
      }
    });

    // Starts empty; update fills it with mSquadreIn once the rosters load.
    squadreAdapter = new ScambiSquadreArrayAdapter(activity, new Vector());
    spinnerSquadraIn.setAdapter(squadreAdapter);
    spinnerSquadraIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      /**
       * <p>Callback method to be invoked when an item in this view has been selected. This callback is
       * invoked only when the newly selected position is different from the previously selected
       * position or if there was no selected item.</p>
       * <p>
       * Implementers can call getItemAtPosition(position) if they need to access the
       * data associated with the selected item.
       *
       * @param parent   The AdapterView where the selection happened
       * @param view     The view within the AdapterView that was clicked
       * @param position The position of the view in the adapter
       * @param id       The row id of the item that is selected
       */
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Switching the incoming team discards the incoming credits and players, since they
        // belonged to the previous team, then notifies observers so the views redraw.
        selectedIndex = position;
        // The adapter's items are ScambiSquadra wrappers, and only their squadra goes into the
        // proposal.
        ScambiSquadra s = (ScambiSquadra) squadreAdapter.getData().get(position);
        ScambiData.getInstance().mNewScambio.squadraIn = s.squadra;
        ScambiData.getInstance().mNewScambio.creditiIn = 0;
        ScambiData.getInstance().mNewScambio.calciatoriIn.clear();

        ScambiData.getInstance().notifyObservers();
      }

      /**
       * Callback method to be invoked when the selection disappears from this
       * view. The selection can disappear for instance when touch is activated
       * or when the adapter becomes empty.
       *
       * @param parent The AdapterView that now contains no selected item.
       */
      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {

      }
    });
    addCalciatoreOutButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onAddCalciatoreClick(true);
      }
    });
    addCalciatoreInButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onAddCalciatoreClick(false);
      }
    });

    // These adapters wrap mNewScambio's own vectors, so additions from the pick dialog and
    // removals from row taps change the proposal directly.
    adapterOut = new ScambiListCalciatoriAdapter(activity, ScambiData.getInstance().mNewScambio.calciatoriOut, true);
    listOut.setAdapter(adapterOut);
    listOut.setLayoutManager(new LinearLayoutManager(activity)
    {
      @Override
      public boolean canScrollVertically()
      {
        return true;
      }
    });

    adapterIn = new ScambiListCalciatoriAdapter(activity, ScambiData.getInstance().mNewScambio.calciatoriIn, true);
    listIn.setAdapter(adapterIn);
    listIn.setLayoutManager(new LinearLayoutManager(activity)
    {
      @Override
      public boolean canScrollVertically()
      {
        return true;
      }
    });

    return rootView;
  }

  @Override
  public void onDetach()
  {
    // Dropping the reference lets pending API callbacks see null and skip navigation once the
    // fragment has left its activity.
    super.onDetach();
    activity = null;
    ScambiData.getInstance().deleteObserver(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.action_refresh:
      {
        // Reloads the trades for ScambiData's current mStatus.
        ScambiData.doGetScambi(activity, ScambiData.getInstance().mStatus, true);
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Logs a screen view each time the fragment resumes.
    Analytics.Screen.with(activity).name("s_scambioCrea").send();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Requests the rosters that update consumes when notified with argument 1. On error it
    // navigates back, since no proposal can be built without rosters; the null check covers a
    // fragment that has already detached.
    ScambiData.doGetRose(activity, new APIListener()
    {
      @Override
      public void onStart()
      {
        // none
      }

      @Override
      public void onSuccess(JSONObject data)
      {
        // none
      }

      @Override
      public void onError()
      {
        // torno indietro
        if (activity != null)
          activity.onBackPressed();
      }
    });
  }

  /**
   * arg must be null or an Integer, because the cast fails for any other type. Argument 1
   * dereferences mSquadraOut, so that roster must already be loaded; every call then redraws
   * through updateViews.
   */
  @Override
  public void update(Observable observable, Object arg)
  {
    // 1: rose caricate, imposto la squadra in uscita e le squadre selezionabili
    if (arg != null && (Integer) arg == 1)
    {
      ScambiData.getInstance().mNewScambio.squadraOut = ScambiData.getInstance().mSquadraOut.squadra;
      squadreAdapter.setData(ScambiData.getInstance().mSquadreIn);
    }
    updateViews();
  }

  /**
   * Lists players from a vector it shares with its caller. In removable mode each row shows a
   * delete icon and a tap removes the player from that shared vector; otherwise taps are forwarded
   * to the OnItemClickListener.
   */
  public class ScambiListCalciatoriAdapter extends RecyclerView.Adapter<ScambiNewFragment.ScambiListCalciatoriAdapter.ItemViewHolder>
  {

    private final Context           context;
    /**
     * Held by reference, so removals made here change the caller's vector.
     */
    private final Vector<Calciatore> calciatori;
    private final boolean           removable;
    private OnItemClickListener onItemClickListener;

    public ScambiListCalciatoriAdapter(Context context, Vector<Calciatore> calciatori, boolean removable)
    {
      this.context = context;
      this.calciatori = calciatori;
      this.removable = removable;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position)
    {
      final Calciatore item = getItem(position);
      holder.tvName.setText(item.calciatore);
      holder.tvClub.setText(Utils.getShortName(item.nome_club));

      // disegno il bollino del ruolo
      if (item.id_ruolo != 0)
      {
        // Role icons are looked up by resource name; for example, id_ruolo 3 loads
        // drawable/id_ruolo_3.
        String res_name = "drawable/id_ruolo_" + item.id_ruolo;
        Drawable d = Utils.loadDrawable(ScambiNewFragment.this.activity, res_name);
        holder.ivRole.setImageDrawable(d);
      }
      else
      {
        // Holders are recycled, so the icon is cleared here to stop a row keeping another player's
        // icon.
        holder.ivRole.setImageDrawable(null);
      }

      if (removable)
      {
        // icona di cancellazione
        holder.ivRemove.setVisibility(removable ? View.VISIBLE : View.GONE);
        // This replaces the listener set on the same view in onCreateViewHolder, so removable rows
        // never reach onItemClickListener.
        holder.rootView.setOnClickListener(removable ? new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // the bound position may be stale after earlier removals
            int index = calciatori.indexOf(item);
            // indexOf uses equals, and -1 means the player is already gone, for example after a
            // quick second tap, so nothing is removed.
            if (index >= 0)
            {
              calciatori.remove(index);
              notifyItemRemoved(index); // notify to animate removal
            }
          }
        } : null);
      }
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
      // Removable lists use the proposal row layout; the others use the roster row layout shown in
      // the pick dialog.
      View view = LayoutInflater.from(parent.getContext()).inflate(removable ? R.layout.scambi_calciatore_list_item : R.layout.scambi_rosa_calciatore_list_item, parent, false);
      final ItemViewHolder viewHolder = new ItemViewHolder(view);
      // Default tap handler, which removable rows overwrite in onBindViewHolder.
      view.setOnClickListener(viewHolder);
      return viewHolder;
    }

    public Calciatore getItem(int position)
    {
      return calciatori.get(position);
    }

    /**
     * Caches the row views. ivRemove is looked up only in removable mode and stays null otherwise,
     * and onBindViewHolder touches it only when removable is true.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
      public ImageView ivRole;
      public TextView  tvName;
      public TextView  tvClub;
      public ImageView ivRemove;

      private View rootView;

      public ItemViewHolder(View itemView)
      {
        super(itemView);
        this.ivRole = itemView.findViewById(R.id.calciatore_role);
        this.tvName = itemView.findViewById(R.id.calciatore_name);
        this.tvClub = itemView.findViewById(R.id.calciatore_club);
        this.rootView = itemView;

        if (removable)
        {
          // icona di cancellazione
          this.ivRemove = itemView.findViewById(R.id.calciatore_remove_icon);
        }
      }

      @Override
      public void onClick(View v)
      {
        // getAdapterPosition gives the row's current position in the adapter rather than the
        // position at bind time.
        if (onItemClickListener != null)
          onItemClickListener.onItemClick(v, getAdapterPosition());
      }
    }

    @Override
    public int getItemCount()
    {
      // Reads the live vector size, so the count follows additions and removals made on the shared
      // vector.
      return calciatori.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
      this.onItemClickListener = onItemClickListener;
    }
  }
}
