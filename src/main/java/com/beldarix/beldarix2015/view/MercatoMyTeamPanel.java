package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;
import com.beldarix.beldarix2015.model.mercato.MercatoMySquadra;

/**
 * The user's team in the market: credits left after the cart, roster size after the cart, the
 * highest offer allowed, and the team's message. The offer and the info button reach the listener
 * with their view id (my_panel_maxofferta, my_panel_info_btn).
 */
public class MercatoMyTeamPanel extends LinearLayout
{
    private final TextView squadraText;
    private final TextView infoText;
    private final TextView maxOffertaText;
    private final View infoButton;
    private OnItemClickListener itemClickListener;

    public MercatoMyTeamPanel(Context context) { this(context, null); }

    public MercatoMyTeamPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.mercato_my_team_panel, this, true);
        squadraText = findViewById(R.id.my_panel_squadra);
        infoText = findViewById(R.id.my_panel_info);
        maxOffertaText = findViewById(R.id.my_panel_maxofferta);
        infoButton = findViewById(R.id.my_panel_info_btn);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, 0);
            }
        };
        maxOffertaText.setOnClickListener(click);
        infoButton.setOnClickListener(click);
        setVisibility(GONE);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * squadra null (no team of the user in the market) hides the panel.
     */
    public void updatePanel(MercatoMySquadra mySquadra, MercatoCarrello carrello, Squadra squadra)
    {
        if (squadra == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Crediti in the cart is what its purchases cost minus what its sales bring.
        int spesa = (carrello != null) ? carrello.Crediti : 0;
        int nNetti = (carrello != null) ? carrello.Acquisti.size() - carrello.Cessioni.size() : 0;
        squadraText.setText(squadra.name);
        String info = getContext().getString(R.string.views_crediti, squadra.getCreditiResidui() - spesa);
        if (mySquadra != null && mySquadra.nAcquistiRight > 0)
            info += "  " + getContext().getString(R.string.views_rosa_count, mySquadra.nAcquistiLeft + nNetti, mySquadra.nAcquistiRight);
        infoText.setText(info);
        int maxOfferta = Math.max(0, squadra.getMaxOfferta(nNetti, spesa));
        maxOffertaText.setText(Html.fromHtml(getContext().getString(R.string.maxofferta_is, String.valueOf(maxOfferta))));
        infoButton.setVisibility(mySquadra != null && mySquadra.msg != null && mySquadra.msg.length() > 0 ? VISIBLE : GONE);
    }
}
