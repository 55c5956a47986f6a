/*
 * Shows one part of a shared player list in a RecyclerView. A lineup type of 1 shows the first 11
 * entries; any other value shows the entries after them, so adapter positions are shifted by 11
 * into the full list. Players are added into slots, removed back to empty slots, and, for type 2
 * only, reordered by dragging rows without a fixed role. The captain and vice-captain ids live in
 * an array that is updated in place as players are added or removed. Binding reads match, status
 * and statistics data from app-wide singletons.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.fragment.invform.InvFormFragment;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;
import com.beldarix.beldarix2015.util.Utils;
import com.google.android.material.button.MaterialButton;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

public class InvFormArrayAdapter extends DragSortAdapter<InvFormArrayAdapter.CalciatoreHolder>
{
    public static final String TAG = "InvFormArrayAdapter";

    /**
     * Holds starters and bench in one list: indexes 0–10 are the starters and 11 onward are the
     * bench. The reference is the vector given to the constructor, so changes here and in setData
     * affect that same object.
     */
    private Vector<IfCalciatore> players;
    private OnItemClickListener itemClickListener;
    /**
     * Value 1 selects the first 11 entries. Value 2 selects the rest and is the only type that
     * allows drag moves and accepts any role in a slot. Other values select the rest without those
     * permissions.
     */
    private int lineupType;
    private Context context;
    /**
     * Indexed by adapter position, not by full-list index. A value of 0 means the slot has no
     * fixed role and can be dragged.
     */
    int[] fixedRoles;
    /**
     * Index 0 holds the captain's id and index 1 the vice-captain's. The array is written in
     * place, so any other holder of the same array sees the updates.
     */
    int[] captainIds;

    public InvFormArrayAdapter(Context context, RecyclerView rv, int type, Vector<IfCalciatore> objects, int[] ruoliFissi, int[] captainIds)
    {
        super(rv);
        this.context = context;
        this.players = objects;
        this.lineupType = type;
        this.fixedRoles = ruoliFissi;
        this.captainIds = captainIds;
    }

    /**
     * Metodo di aggiunta di un calciatore alla lista nella giusta posizione.
     * Il metodo setta la posizione e controlla se il calciatore è compatibile con lo slot.
     * @param calc IfCalciatore da aggiungere.
     * @param position Posizione nella lista dove inserire il calciatore.
     * @param captainSlot Tipo di slot per il dragSlot o selezione capitano/vice.
     * @return Ritorna la posizione effettiva dove è stato inserito calc (-1=non inserito)
     */
    public int addCalciatore(IfCalciatore calc, int position, int captainSlot)
    {
        // For example, position 2 on the bench maps to list index 13.
        int pos = (lineupType==1) ? position : position+11;

        if (this.getItemCount()==0)
            return -1;

        if (position>=this.getItemCount())
            return -1;

        //controllo se lo slot vuoto è idoneo al calciatore
        int role = players.get(pos).id_ruolo;
        // A slot accepts the player if it has no role (0), if its role equals the player's role,
        // or if this is a type 2 list, which accepts any role.
        if ( !(role==0 || role==calc.id_ruolo || lineupType==2))
            return -1;
        // The player replaces the slot's current entry; the list size does not change.
        players.set(pos, calc);

        //aggiorno capitano e vicecapitano
        if (captainSlot>0 && this.captainIds !=null)
            this.captainIds[captainSlot-1] = calc.nid_calciatore;

        // A full refresh is used because a captain change can change the icons on other rows as
        // well.
        this.notifyDataSetChanged();

        // Returns -1 for an empty list, an out-of-range position or a player the slot does not accept.
        return position;
    }

    /**
     * Generazione della stringa per la chiamata con formazione valida per il database.
     * @param boosting Boolean, se true gli slot vuoti vengono inclusi come 0.
     * @return String della formazione.
     */
    public String getIDsString(boolean boosting)
    {
        // Builds the id string with a leading comma on every entry and removes the first character
        // at the end. Example: ids 5, an empty slot and 7 give "5,0,7" with boosting and "5,7"
        // without it.
        String IDsString = "";
        String emptyPlayer = "";
        for (IfCalciatore c : this.getData())
        {
            // Type 0 marks an empty slot, and type 1 marks a filled one.
            if (c.type==0)
                emptyPlayer = (boosting) ? ",0" : "";
            if (c.type==1)
                emptyPlayer = ","+c.getId();
            IDsString += emptyPlayer;
        }
        return (IDsString.length()>0) ? IDsString.substring(1) : "";
    }

    public IfCalciatore getItem(int position)
    {
        // Returns null for positions outside the list rather than throwing.
        position = (lineupType==1) ? position : position+11;
        if (position>=0 && position<this.players.size())
            return (this.players.get(position));
        else
            return null;
    }

    @Override
    public int getItemCount()
    {
        if (this.players.size()==0) return 0;
        // Example: with 18 entries, a type 1 list shows 11 rows and any other type shows 7.
        return (this.lineupType==1) ? Math.min(11, this.players.size()) : Math.max(this.players.size()-11, 0);
    }

    @Override
    public long getItemId(int position)
    {
        position = (lineupType == 1) ? position : position + 11;
        // Uses the player's hashCode as a stable id, which DragSortAdapter uses to follow a row
        // while it is being dragged. An out-of-range position returns the shifted position itself.
        return (position >= 0 && position < players.size()) ? players.get(position).hashCode() : position;
    }

    @Override
    public int getPositionForId(long id)
    {
        // Scans the full list and converts the matching index back to an adapter position by
        // subtracting 11 when the list is not type 1.
        int index=0;
        int result = -1;
        for (IfCalciatore c : this.players)
        {
            if (id == c.hashCode()) {
                result = (this.lineupType != 1) ? index-11 : index;
                break;
            }
            index++;
        }
        return result;
    }

    public int getRuoloFisso(int position)
    {
        // Returns 0 (no fixed role) when no roles are set or the position is past the end of the
        // array.
        return (this.fixedRoles != null && position<this.fixedRoles.length) ? this.fixedRoles[position] : 0;
    }

    public int getSize()
    {
        // Counts only filled slots (type 1) in the visible range, so empty placeholders are not
        // included.
        int result = 0;
        int position = (lineupType==1) ? 0 : 11;
        int max = (lineupType==1) ? this.getItemCount() : this.getItemCount()+11;
        while (position<max)
        {
            if (players.get(position).type==1)
                result++;
            position++;
        }
        return result;
    }

    @Override
    public boolean move(int fromPosition, int toPosition)
    {
        int from = (lineupType==1) ? fromPosition : fromPosition+11;
        int to = (lineupType==1) ? toPosition : toPosition+11;
        // A drag is allowed only on type 2 lists and only when neither end has a fixed role. The
        // remove-then-insert step shifts the rows in between by one instead of swapping the two
        // players.
        if (lineupType==2 && getRuoloFisso(fromPosition)==0 && getRuoloFisso(toPosition)==0) {
            this.players.add(to, this.players.remove(from));
            return true;
        }
        else
            return false;
    }

    @Override
    public void onDrop() {
        super.onDrop();
        // Rebinds every row after a drop, so the positions captured by the click listeners and the
        // row numbers match the new order.
        this.notifyDataSetChanged();
    }

    /**
     * Serve per rimuovere un giocatore dalla posizione indicata
     * @param position Posizione nella lista da resettare.
     */
    public int removeCalciatore(int position)
    {
        int pos = (lineupType==1) ? position : position+11;
        // Any entry that is present goes through; the null check only catches null elements stored
        // in the list.
        IfCalciatore calc = players.get(pos);
        if (calc==null)
            return -1;

        // Leaves an empty placeholder instead of shrinking the list. A starter slot keeps the
        // removed player's role, so addCalciatore later accepts only that role or a player with no
        // role. A bench slot takes its fixed role from fixedRoles.
        players.set(pos, new IfCalciatore(0, lineupType==1?calc.id_ruolo:getRuoloFisso(position)));

        // controllo se era il capitano, nel caso lo resetto
        if (this.captainIds !=null) {
            // Both indexes are checked separately and independently, so the captain and the
            // vice-captain are each cleared if they match.
            if (this.captainIds[0] == calc.nid_calciatore)
                this.captainIds[0] = 0;
            if (this.captainIds[1] == calc.nid_calciatore)
                this.captainIds[1] = 0;
        }
        this.notifyDataSetChanged();

        return position;
    }

    public void setData(Vector<IfCalciatore> data)
    {
        // Copies the entries into the existing vector, so the object shared with the constructor's
        // caller is refilled rather than replaced.
        this.players.clear();
        if (data!=null) {
            for (IfCalciatore calc : data)
                this.players.add(calc);
        }
        this.notifyDataSetChanged();
    }

    @Override public void onBindViewHolder(CalciatoreHolder holder, final int pos)
    {
        IfCalciatore calciatore = this.getItem(pos);
        // The row number counts from the start of the full list. For example, the first bench row
        // shows "12".
        int rowN = (this.lineupType==1) ? pos : pos+11;
        holder.rowNumber.setText(""+(rowN+1));
        // Resets the captain icon on every bind so a recycled row never keeps an icon; it is shown
        // again below only for a matching id.
        holder.captainIcon.setVisibility(View.GONE);

        if (calciatore.type==1)
        {
            holder.nameText.setText(calciatore.calciatore);
            holder.matchText.setVisibility(View.VISIBLE);
            holder.clubLogo.setVisibility(View.VISIBLE);
            holder.clubFlag.setVisibility(View.GONE);

            // A non-empty image URL is loaded asynchronously with an anonymous avatar as the
            // placeholder. Otherwise the club avatar drawable is looked up by club id.
            if (calciatore.getImgUrl() != null && calciatore.getImgUrl().length() > 0)
            {
                Picasso.get().load(calciatore.getImgUrl())
                        .placeholder(Utils.loadDrawable(context, "drawable/avatar_anonimo"))
                        .fit().centerInside().into(holder.clubLogo);
            } else {
                Drawable res = Utils.loadDrawable(this.context,"drawable/avatar_club_" + calciatore.getIdClub());
                holder.clubLogo.setImageDrawable(res);
            }

            String match = InvFormFragment.getMatch(calciatore.id_club);
            if (match!=null)
                holder.matchText.setText( Html.fromHtml(match) );
            else
                holder.matchText.setText(calciatore.nome_club);

            //setta icona di capitano & vice
            if (InvFormData.getInstance().hasBonusCapitano==1 && lineupType==1)
            {
                // The vice-captain check runs second, so if both ids match the same player the
                // vice-captain icon is the one shown.
                if (captainIds[0] == calciatore.nid_calciatore) {
                    holder.captainIcon.setImageResource(R.drawable.icon_capitano);
                    holder.captainIcon.setVisibility(View.VISIBLE);
                }
                if (captainIds[1] == calciatore.nid_calciatore) {
                    holder.captainIcon.setImageResource(R.drawable.icon_vicecapitano);
                    holder.captainIcon.setVisibility(View.VISIBLE);
                }
            }

            //setta MainStatus
            MainStatus mstatus = MainStatusData.getInstance().MainStatusMap.get(calciatore.getId());
            if (mstatus != null) {
                if(mstatus.min.length() >0)
                    holder.mainStatusText.setText(mstatus.min);
                else
                    holder.mainStatusText.setText("");
                Drawable res = Utils.loadDrawable(this.context, "drawable/ms_" + mstatus.mainstatus +"_v2" );
                holder.statusIcon.setImageDrawable(res);
                if (mstatus.ballottaggio != null) {
                    holder.ballottaggioText.setText(mstatus.ballottaggio);
                    // An empty ballottaggio string is hidden the same way as a missing one.
                    holder.ballottaggioText.setVisibility(mstatus.ballottaggio.length() == 0 ? View.GONE : View.VISIBLE);
                } else
                    holder.ballottaggioText.setVisibility(View.GONE);
            } else {
                Drawable res = Utils.loadDrawable(this.context, "drawable/ms_def");
                holder.statusIcon.setImageDrawable(res);
                holder.mainStatusText.setText("");
                holder.ballottaggioText.setVisibility(View.GONE);
            }

            //setto il pulsante di rimozione
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound. It stays correct because
                    // every structural change calls notifyDataSetChanged, which binds the rows
                    // again.
                    removeCalciatore(pos);
                }
            });
            holder.removeButton.setVisibility(View.VISIBLE);

            //setto il pulsante dei voti
            holder.votiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null)
                        itemClickListener.onItemClick(v,pos);
                }
            });
            holder.votiButton.setVisibility(View.VISIBLE);

            //setto le statistiche
            int ANNO = InvFormData.getInstance().Filter.getStatsYear();
            int GIRONE = InvFormData.getInstance().Filter.getStatsType();
            int GIORN = InvFormData.getInstance().Filter.getGiornale();
            Stats calcStats = InvFormData.getInstance().Statistiche.get(calciatore.getId());
            if (calcStats != null) {
                // Statistics come from the season and round type currently selected in the shared
                // filter. Players with no Stats entry have the whole statistics block hidden.
                StatsDetail stats = calcStats.getStatsDetail(GIRONE, ANNO);
                holder.presenzeValue.setText(Stats.StatToStringND(stats.getPresenze()));
                // Players with role 1 show getGolSubiti in the goals column; all other roles show
                // getGolTot.
                if (calciatore.id_ruolo==1)
                    holder.goalsValue.setText(Stats.StatToStringND(stats.getGolSubiti()));
                else
                    holder.goalsValue.setText(Stats.StatToStringND(stats.getGolTot()));
                holder.ammonizioniValue.setText(Stats.StatToStringND(stats.getAmmonizioni()) + "/" + Stats.StatToStringND(stats.getEsplulsioni()));
                // calcolaMedie returns the average vote, assist and fanta-average values in that
                // order. A value of -1 means not available and is shown as Stats.ND.
                double[] validities = StatsDetail.calcolaMedie(GIORN, stats.getMVGazzetta(), stats.getMVCorriere(), stats.getMVBeldarix(), stats.getAssistGazzetta(),
                        stats.getAssistCorriere(), stats.getAssistBeldarix(), stats.getFantaMediaGazzetta(), stats.getFantaMediaCorriere(), stats.getFantaMediaBeldarix());
                double mv = validities[0];
                double assist = validities[1];
                double fantamedia = validities[2];

                // Shows at most two decimals and drops trailing zeros, so 6.333 becomes "6.33" and
                // 6.0 becomes "6".
                NumberFormat numberFormat = new DecimalFormat("#.##");
                holder.mvValue.setText((mv!=-1) ? numberFormat.format(mv) : Stats.ND);
                holder.assistValue.setText((assist!=-1) ? numberFormat.format(assist) : Stats.ND);
                holder.fantaMediaValue.setText((fantamedia!=-1) ? numberFormat.format(fantamedia) : Stats.ND);

                holder.statsLayout.setVisibility(View.VISIBLE);
            } else
                holder.statsLayout.setVisibility(View.GONE);
        }

        if (calciatore.type==0)
        {
            // Empty slots show the localized "empty" text in italics and hide every
            // player-specific control. The role icon below still appears, so the slot shows which
            // role it expects.
            holder.nameText.setText(Html.fromHtml("<i>"+this.context.getString(R.string.empty)+"</i>"));
            holder.matchText.setVisibility(View.INVISIBLE);
            holder.statusIcon.setImageDrawable(null);
            holder.mainStatusText.setText("");
            holder.ballottaggioText.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.INVISIBLE);
            holder.votiButton.setVisibility(View.INVISIBLE);
            holder.statsLayout.setVisibility(View.GONE);
            holder.clubLogo.setVisibility(View.GONE);
            holder.clubFlag.setVisibility(View.GONE);
        }

        //setto icona di ruolo
        if (calciatore.id_ruolo!=0) {
            Drawable res = Utils.loadDrawable(this.context,"drawable/id_ruolo_" + calciatore.id_ruolo);
            holder.roleIcon.setImageDrawable(res);
        } else
            holder.roleIcon.setImageDrawable(null);

        // Hides the row of the player currently being dragged, so only the drag shadow shows where
        // it is. The check compares the dragging id with the same hashCode that getItemId returns.
        holder.root.setVisibility((this.getDraggingId() == players.get(rowN).hashCode()) ? View.INVISIBLE : View.VISIBLE);
        holder.root.postInvalidate();
    }

    @Override public CalciatoreHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invform_calciatore_list_item,parent,false);
        CalciatoreHolder h = new CalciatoreHolder(this, v);
        // The holder handles both click and long-click events for the whole row.
        v.setOnClickListener(h);
        v.setOnLongClickListener(h);
        return h;
    }

    public Vector<IfCalciatore> getData() {
        // Returns a new vector, so callers can change it without touching the adapter's list. For
        // a type 1 list, the list must hold at least 11 entries.
        List<IfCalciatore> subData = (lineupType==1) ? this.players.subList(0, 11) : this.players.subList(11, this.players.size());
        return new Vector<>(subData);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callers must refresh the list after calling this, because rows are not rebound here.
     */
    public void setRuoliFissi(int[] ruoli) {this.fixedRoles=ruoli;}

    /**
     * Caches the row's child views once, so binding does not have to search the view tree each
     * time.
     */
    class CalciatoreHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public View root;
        TextView rowNumber;
        TextView nameText;
        TextView matchText;
        ImageView captainIcon;
        ImageView roleIcon;
        ImageView clubLogo;
        ImageView clubFlag;
        TextView ballottaggioText;
        ImageView statusIcon;
        TextView mainStatusText;
        MaterialButton removeButton;
        MaterialButton votiButton;
        TextView presenzeValue;
        TextView goalsValue;
        TextView ammonizioniValue;
        TextView mvValue;
        TextView assistValue;
        TextView fantaMediaValue;
        LinearLayout statsLayout;

        public CalciatoreHolder(DragSortAdapter adapter, View itemView)
        {
            super(adapter, itemView);
            this.root = itemView;
            this.rowNumber = itemView.findViewById(R.id.calciatore_row_n);
            this.nameText = itemView.findViewById(R.id.calciatore_name);
            this.matchText = itemView.findViewById(R.id.calciatore_match);
            this.captainIcon = itemView.findViewById(R.id.calciatore_capitano);
            this.roleIcon = itemView.findViewById(R.id.calciatore_role);
            this.clubLogo = itemView.findViewById(R.id.calciatore_logo_club);
            this.clubFlag = itemView.findViewById(R.id.calciatore_flag_club);
            this.ballottaggioText = itemView.findViewById(R.id.calciatore_ballottaggio);
            this.statusIcon = itemView.findViewById(R.id.calciatore_status_icon);
            this.mainStatusText = itemView.findViewById(R.id.calciatore_main_status);
            this.removeButton = itemView.findViewById(R.id.fplayer_remove);
            this.votiButton = itemView.findViewById(R.id.fplayer_voti);
            this.presenzeValue = itemView.findViewById(R.id.pl_item_presenze_value);
            this.goalsValue = itemView.findViewById(R.id.pl_item_goals_value);
            this.ammonizioniValue = itemView.findViewById(R.id.pl_item_MV_amm_value);
            this.mvValue = itemView.findViewById(R.id.pl_item_MV_value);
            this.assistValue = itemView.findViewById(R.id.pl_item_Assist_value);
            this.fantaMediaValue = itemView.findViewById(R.id.pl_item_FM_value);
            this.statsLayout = itemView.findViewById(R.id.statistiche);
        }

        @Override public void onClick(View view)
        {
            // Uses the holder's current adapter position, not the position from bind time.
            if (itemClickListener!=null)
                itemClickListener.onItemClick(view,getAdapterPosition());
        }

        @Override public boolean onLongClick(@NonNull View view)
        {
            // Starts a drag only on type 2 lists and rows without a fixed role. It returns true in
            // every case, so the long press never falls through to a normal click.
            if (lineupType==2 && getRuoloFisso(getAdapterPosition())==0)
                startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            // Builds the drag shadow with NoForegroundShadowBuilder instead of the default shadow
            // builder.
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
