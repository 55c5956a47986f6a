package com.beldarix.beldarix2015.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Vector;

/**
 * Read-only list of a lineup, numbered 1-based by list position.
 */
public class InvFormArrayAdapterExport extends ArrayAdapter<IfCalciatore>
{
	private final Context context;

    public InvFormArrayAdapterExport(Context context, Vector<IfCalciatore> players)
	{
		super(context, 0, players);
		this.context = context; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	   // assign the data from the array to the view
	   IfCalciatore player = getItem(position);
   
	   // check if the view already exists, if not, inflate the view
	   if (convertView == null) {
		  // Inflates only when there is no view to reuse. The child lookups below run on every
		  // call.
		  convertView = LayoutInflater.from(getContext()).inflate(R.layout.invform_calciatore_list_item_export,parent,false);
	   }
	   TextView rowNumber = convertView.findViewById(R.id.calciatore_row_n);
	   TextView nameText = convertView.findViewById(R.id.calciatore_name);
	   ImageView roleIcon = convertView.findViewById(R.id.calciatore_role);
	   rowNumber.setText(position+1+"");
	   
	   if (player.type==1)
	   {
		   String name = player.calciatore;
		   // Player name in bold, then the club's short name in upper case inside parentheses.
		   // Only type 1 players get a name; other types are cleared so a reused row shows none.
		   String matchText = "<b>" + name + "</b> (" + Utils.getShortName(player.nome_club).toUpperCase() +")";
		   nameText.setText(Html.fromHtml(matchText));
	   }
	   else
		   nameText.setText("");

	   //setto icona di ruolo
	   if (player.id_ruolo!=0) {
		   // Role icon is resolved by resource name from the role id. Role 0 clears it so a reused
		   // row shows none.
		   Drawable res = Utils.loadDrawable(this.context,"drawable/id_ruolo_" + player.id_ruolo);
           roleIcon.setImageDrawable(res);
	   } else
		   roleIcon.setImageDrawable(null);

	   //return view
	   return convertView;
	}
}
