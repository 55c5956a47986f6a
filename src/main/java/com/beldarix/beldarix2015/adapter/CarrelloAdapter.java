/*
 * Shows one side of the market cart from the Vector it was given, and it also edits that Vector.
 * Binding writes the role icon, the photo or club badge, the name, the club and a signed price.
 * Each holder's remove button calls removeFromCarrello with the holder's current position. That
 * method drops the player from the Vector, adjusts Crediti on the cart held in MercatoData and
 * animates the removal. It then notifies MercatoData's observers of the CARRELLO change, so other
 * views of the cart refresh after the balance is already updated.
 */
package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;
import com.beldarix.beldarix2015.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * One side of the market cart (mode 0 purchases, 1 sales) over the cart's own list. Each row can
 * be taken out of the cart: its price goes back into the cart's credit balance (Crediti counts
 * purchases minus sales) and the cart's observers are told.
 */
public class CarrelloAdapter extends RecyclerView.Adapter<CarrelloAdapter.CarrelloHolder>
{
    private static final int MODE_ACQUISTI = 0;
    private static final int MODE_CESSIONI = 1;

    private final Context context;
    private final Vector<Calciatore> calciatori;
    /**
     * Either MODE_ACQUISTI or MODE_CESSIONI. Any other value is shown and credited as a sale,
     * because only equality with MODE_ACQUISTI is tested.
     */
    private final int mode;

    public CarrelloAdapter(Context context, Vector<Calciatore> calciatori, int mode)
    {
        this.context = context;
        this.calciatori = calciatori;
        this.mode = mode;
    }

    @Override
    public int getItemCount()
    {
        return calciatori.size();
    }

    @NonNull
    @Override
    public CarrelloHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new CarrelloHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_player_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CarrelloHolder holder, int position)
    {
        Calciatore calciatore = calciatori.get(position);
        holder.ruolo.setImageDrawable(Utils.loadDrawable(context, "drawable/id_ruolo_" + calciatore.id_ruolo));
        if (calciatore.getImgUrl() != null && calciatore.getImgUrl().length() > 0)
            Picasso.get().load(calciatore.getImgUrl()).placeholder(Utils.loadDrawable(context, "drawable/avatar_anonimo"))
                    .fit().centerInside().into(holder.logo);
        else
        {
            // Cancelling first stops an earlier photo load on a recycled holder from finishing
            // later and covering the club avatar.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + calciatore.id_club));
        }
        holder.nome.setText(calciatore.calciatore);
        holder.club.setText(calciatore.nome_club);
        // Purchases cost credits, sales bring them back.
        holder.valore.setText((mode == MODE_ACQUISTI ? "-" : "+") + calciatore.prezzo);
        holder.remove.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the player at position out of this side of the cart and restores the balance.
     */
    void removeFromCarrello(int position)
    {
        // getAdapterPosition returns -1 (NO_POSITION) while the holder has no bound item. This
        // check turns that, and any out-of-range index, into a no-op.
        if (position < 0 || position >= calciatori.size())
            return;
        Calciatore calciatore = calciatori.remove(position);
        MercatoCarrello carrello = MercatoData.getInstance().mCarrello;
        // With Crediti at 50, removing a purchase priced 12 leaves 38, and removing a sale priced
        // 12 gives 62. Without a cart, only the list changes and observers are still notified.
        if (carrello != null)
            carrello.Crediti += (mode == MODE_ACQUISTI) ? -calciatore.prezzo : calciatore.prezzo;
        // Called after the Vector has changed, so RecyclerView sees the new count when it animates
        // the removal.
        notifyItemRemoved(position);
        MercatoData.getInstance().notifyObservers(MercatoData.CARRELLO);
    }

    class CarrelloHolder extends RecyclerView.ViewHolder
    {
        ImageView ruolo, logo;
        TextView nome, club, valore;
        View remove;

        CarrelloHolder(View itemView)
        {
            super(itemView);
            ruolo = itemView.findViewById(R.id.pl_ruolo);
            logo = itemView.findViewById(R.id.pl_logo);
            nome = itemView.findViewById(R.id.pl_nome);
            club = itemView.findViewById(R.id.pl_club);
            valore = itemView.findViewById(R.id.pl_valore);
            remove = itemView.findViewById(R.id.pl_action);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it follows rows
                    // that earlier removals have shifted.
                    removeFromCarrello(getAdapterPosition());
                }
            });
        }
    }
}
