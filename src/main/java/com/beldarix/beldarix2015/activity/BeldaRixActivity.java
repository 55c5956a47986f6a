/*
 * Base activity for the app's screens: it launches the other screens, external browsers, custom
 * tabs and share or email choosers, and leaves title and progress handling to each subclass. Most
 * helpers build an Intent with a few extras and start it. The email helper first shows a list
 * dialog, and the tag of the chosen item decides between a web page and a mail address. Logging
 * out goes through startUserActivity, which clears the stored session state before it opens the
 * user screen for a result under ACTIVITY_USER.
 */
package com.beldarix.beldarix2015.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Device;
import com.beldarix.beldarix2015.util.Utils;
import com.jetradar.multibackstack.BackStackActivity;

import java.io.OutputStream;

/**
 * Subclasses supply the four title and progress hooks below. The launch helpers need only this
 * Context, so any subclass can call them.
 */
public abstract class BeldaRixActivity extends BackStackActivity {

    /**
     * Request code for startActivityForResult when the user screen is opened, so results from
     * BeldaRixUser can be told apart.
     */
    protected static final int ACTIVITY_USER = 1;

	/**
	 * A subclass with nothing to show may leave these empty, as BeldaRixAstaLive does.
	 */
	public abstract void setTitle(Fragment fragv, CharSequence title,CharSequence subtitle);
	public abstract void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle, Drawable icon);
	public abstract void hideProgress();
	public abstract void showProgress();

	
	public void startAstaLiveActivity(long idlega) {
		Intent aintent = new Intent(this, BeldaRixAstaLive.class);
		aintent.putExtra("idlega", idlega);
		this.startActivity(aintent);
	}
	
	/**
	 * If no app handles ACTION_VIEW for the URL, the ActivityNotFoundException is caught and a
	 * long toast is shown in place of a crash.
	 */
	public void startBrowserIntent(String url){
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.errore_browser, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This has no catch, unlike startBrowserIntent, so any exception from launchUrl reaches the
	 * caller. The toolbar takes the app's primary colour and the URL bar hides on scroll.
	 */
	public void startChromeCustomIntent(String url){
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		builder.enableUrlBarHiding();
		builder.setToolbarColor(ContextCompat.getColor(this,R.color.colorPrimary));
		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.launchUrl(this,Uri.parse(url));
	}

	
	/**
	 * Shows a three-item contact dialog. Each item's tag is read back in the callback, so the tags
	 * set below must match the strings compared there.
	 */
	public void startEmailIntent(){
		
		MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
			@Override
			public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
				// The tag "supporto_fb" opens a web page. Any other tag is used as the mail
				// address, and each of the two known addresses first logs its own analytics event.
				String email = item.getTag().toString();
				if (email.equals("supporto_fb")){
					startBrowserIntent("https://www.facebook.com/groups/example");
					Analytics.Event.with(BeldaRixActivity.this).name("e_supportoFB").send();
				} else {
					if (email.equals("support@app.example")) {
						Analytics.Event.with(BeldaRixActivity.this).name("e_supportoTecnico").send();
					}
					if (email.equals("reports@app.example")) {
						Analytics.Event.with(BeldaRixActivity.this).name("e_supportoSegnalazioni").send();
					}

					// ACTION_SENDTO with a mailto Uri offers only apps that handle mailto. The
					// body carries device and user details below a notice asking the user not to
					// delete them.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto", email, null));
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.key_subject_email)+" Android");
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br/><br/><small>--------------------------<br/>Attenzione: non cancellare le seguenti righe, contengono dati importanti per identificare e risolvere il tuo problema<br/>"+
							Device.getString(BeldaRixActivity.this)+UserData.getString(BeldaRixActivity.this)+"--------------------------<br/></small>")+"\n\n");
					Context context = BeldaRixActivity.this;
					context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.contattaci)));
				}
				// The dialog is dismissed in both branches, after the intent has been started.
				dialog.dismiss();
			}
		});
		adapter.add(new MaterialSimpleListItem.Builder(this)
				.tag("supporto_fb")
				.icon(R.drawable.menu_facebook)
				.content(R.string.chiedi_supporto_fb)
				.build());
		adapter.add(new MaterialSimpleListItem.Builder(this)
				.tag("support@app.example")
				.icon(R.drawable.menu_lifebuoy)
				.content(R.string.email_problemi_app)
				.build());
		adapter.add(new MaterialSimpleListItem.Builder(this)
				.tag("reports@app.example")
				.icon(R.drawable.menu_lifebuoy)
				.content(R.string.email_segnalazioni_errori)
				.build());

		new MaterialDialog.Builder(this)
				.title(R.string.contattaci)
				.adapter(adapter, null)
				.show();

		// This screen event is sent when the dialog opens, not when an item is chosen.
		Analytics.Screen.with(this).name("s_supporto").send();
	}
	
	public void startGameActivity() {
		Intent aintent = new Intent(this, BeldaRixGame.class);
		this.startActivity(aintent);
	}
	
	/**
	 * NEW_TASK together with CLEAR_TASK removes every activity in the current task, so the home
	 * screen becomes the only one and back leaves the app. request_ads is passed on as an extra
	 * for the home screen to read.
	 */
	public void startMainActivity(boolean request_ads) {
		Intent aintent = new Intent(this, BeldaRixHome.class);
		aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	             Intent.FLAG_ACTIVITY_CLEAR_TASK);
		aintent.putExtra("request_ads", request_ads);
		this.startActivity(aintent);
	}
	
	public void startPurchaseActivity(String referral) {
		Intent aintent = new Intent(this, BeldaRixPurchase.class);
		aintent.putExtra("referral", referral);
		this.startActivity(aintent);
	}
	
	public void startShareApp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "https://www.fantasy.example/landing-pages/app");
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}
	
	public void startShareIntent(String text){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
				
	}
	
	public void startUserActivity(boolean logout) {
		this.startUserActivity(logout,false);
	}

	public void startWizardActivity(){
		Intent wintent = new Intent(this, BeldaRixAddLeague.class);
		this.startActivity(wintent);
	}
	
	/**
	 * With logout set, this clears the user session, the filter preferences, a cached directory
	 * and the in-memory team list, so nothing from the old account stays. In either case the user
	 * screen then starts for a result under ACTIVITY_USER.
	 */
	public void startUserActivity(boolean logout, boolean reset_list) {
		if(logout) {
			UserData.getInstance(this).cleanUserSession();
			GuidaData.getInstance().Filter.cleanSP(this);
            Utils.cleanCacheDir(this, "leagues_202324");
			LegheData.getInstance().Teams.clear();
		}
		Intent intent = new Intent(this, BeldaRixUser.class);
        startActivityForResult(intent, ACTIVITY_USER);
	}
	
	/**
	 * Writes the bitmap as a JPEG into shared image storage through MediaStore, then shares the
	 * content Uri of that row rather than a file path.
	 */
	public void startShareIntent(Bitmap bitmap) {
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("image/jpeg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "fantasy");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outstream = getContentResolver().openOutputStream(uri);
            // 100 is the highest JPEG quality. On a write failure the user is told and the share
            // chooser does not open.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            // The stream is closed before the result is checked, so a compression that returns
            // false still releases it.
            outstream.close();
            if (!written) {
                throw new java.io.IOException("JPEG compression failed");
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            Toast.makeText(this, R.string.errore, Toast.LENGTH_LONG).show();
            return;
        }

        // This is reached only when the JPEG was written; every failure has already returned after
        // the toast.
        i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(i, getString(R.string.share_as_image)));
	}
	
	
}
