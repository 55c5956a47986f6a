/*
 * Edits which push channels the user receives. General channels appear as a multiple-choice list,
 * and MOG channels as rows with an optional global checkbox. onStart requests the current user's
 * preferences. When NotificationData then notifies with type 2, both adapters redraw over the
 * singleton's shared vectors and the hidden main view appears; type 3 shows the error view
 * instead. Choices collect in prefsJson: MOG checkboxes write into it when rows bind and when
 * clicked, and saving adds the checked state of each general channel before sending {"channels":
 * prefsJson} through doSetPreferences.
 */
package com.beldarix.beldarix2015.fragment.notifiche;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.NotificationData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannel;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannelMOG;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.NotScrollableListView;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPrefsFragment extends Fragment implements Observer {
	private BeldaRixHome activity;

	private NotScrollableListView channelsList;
	private NotScrollableListView mogList;
	private Button saveButton;
	private View mainView;
	private View errorView;
	private MogAdapter mogAdapter;
	private ChannelAdapter channelAdapter;
	/**
	 * Maps each channel key to 1 (on) or 0 (off). The object is created anew in every
	 * onCreateView, so values from an earlier view are dropped.
	 */
	private JSONObject prefsJson;
	private String referral;

	/**
	 * A JSONException is only printed, so a failed put leaves that key as it was.
	 */
	private void putChannelPref(String channel, int value) {
		try {
			prefsJson.put(channel, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static NotificationPrefsFragment create(String referral) {
		NotificationPrefsFragment fragment = new NotificationPrefsFragment();
		Bundle args = new Bundle();
		args.putString("referral", referral);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The visible effect is to reveal the main view, which onCreateView left INVISIBLE, once
	 * update reports the preferences loaded (type 2); the two calls before it do not change what
	 * is shown.
	 */
	protected void checkNotificationPrefs() {
		UserData.getInstance(activity).isValidSession();
		NotificationData.getInstance(activity).NotificationsPrefSquadre.isEmpty();
		mainView.setVisibility(View.VISIBLE);
	}

	public JSONObject notificationPrefsToJSON() throws JSONException {

		JSONObject pushPrefs = new JSONObject();
		// Positions missing from the sparse array read as false, so an unbound row counts as
		// unchecked. Example: channels A checked and B unchecked put A:1 and B:0 into prefsJson
		// next to any MOG global keys, and the result wraps that same object under "channels".
		SparseBooleanArray chekedList = channelsList.getCheckedItemPositions();
		// Channels
		for (int i = 0; i < channelsList.getAdapter().getCount(); i++) {
			NotificationPrefChannel pref = (NotificationPrefChannel) channelsList.getAdapter().getItem(i);
			boolean isChecked = chekedList.get(i);
			int value = isChecked ? 1 : 0;
			putChannelPref(pref.key, value);
		}

		// Preferences
		pushPrefs.put("channels", prefsJson);
		
		return pushPrefs;
	}


	// Observable observer
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BeldaRixHome, because the title and toast code rely on it;
		// registration is paired with deleteObserver in onDetach.
		super.onAttach(activity);
		try {
			this.activity = ((BeldaRixHome) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement BeldaRixHome");
		}
		NotificationData.getInstance(this.activity).addObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		referral = getArguments().getString("referral");
		setHasOptionsMenu(true);
		// Retaining the instance keeps referral and the adapters' backing data across
		// configuration changes.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Other fragments' menu items are removed, and the title is reset each time the menu is
		// rebuilt.
		menu.clear();
		updateTitle();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_notification_prefs, container, false);

		// View general items
		channelsList = rootView.findViewById(R.id.channels_list);
		// Both adapters wrap NotificationData's own vectors, so after a type-2 notification,
		// notifyDataSetChanged shows the refreshed contents without copying.
		channelAdapter = new ChannelAdapter(activity, android.R.layout.simple_list_item_multiple_choice, NotificationData.getInstance(activity).NotificationsPrefChannels);
		channelsList.setChoiceMode(NotScrollableListView.CHOICE_MODE_MULTIPLE);
		channelsList.setAdapter(channelAdapter);

		// View MOG items
		mogList = rootView.findViewById(R.id.channels_mog_list);
		mogAdapter = new MogAdapter(activity, NotificationData.getInstance(activity).NotificationsPrefChannelsMOG);
		mogList.setAdapter(mogAdapter);
		
		// Save button
		saveButton = rootView.findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If building the JSON fails, nothing is sent and no save event is logged.
					NotificationData.doSetPreferences(activity, notificationPrefsToJSON());
					Analytics.Event.with(activity).name("e_pushSettingsSave").send();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

        // prefsJson is created before the view is returned, so it exists before any row binds or
        // any click writes to it.
        prefsJson = new JSONObject();

		// Error
        errorView = rootView.findViewById(R.id.error_tv);

        mainView = rootView.findViewById(R.id.main_view);
		// INVISIBLE keeps the layout space while hiding the content until preferences arrive.
		mainView.setVisibility(View.INVISIBLE);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		NotificationData.getInstance(activity).deleteObserver(this);
		activity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_reset_device_token) {
			resetDeviceToken();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The referral given to create is attached to the screen view, so the analytics event
		// records where the screen was opened from.
		Analytics.Screen.with(activity).name("s_pushSettings").referral(referral).send();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Preferences are requested on every start for the session's user_id, sent as a string;
		// the result comes back through update.
		NotificationData.doGetPreferences(activity, String.valueOf(UserData.getInstance(activity).UserSessionInfo.user_id));
	}

	public void resetDeviceToken() {
		// The worker thread's only work is to post a toast with the OK string back to the UI
		// thread.
		Thread runnable = new Thread(new Runnable() {
			@Override
			public void run() {
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.ok, Toast.LENGTH_LONG).show();
					}
				});

			}
		});
		runnable.start();
	}

	@Override
	public void update(Observable observable, Object data) {
		Integer type = (Integer)data;
		// Only type 3 shows the error view, and every other type hides it. Type 2 also redraws
		// both lists and reveals the main view.
		errorView.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		if (type == 2) {
			channelAdapter.notifyDataSetChanged();
			mogAdapter.notifyDataSetChanged();
			checkNotificationPrefs();
		}
	}

	private void updateTitle() {
		activity.setTitle(this, getResources().getString(R.string.notification_settings), "");
	}

	class MogAdapter extends ArrayAdapter<NotificationPrefChannelMOG> {

		private final LayoutInflater inflater;

		public MogAdapter(Context context, Vector<NotificationPrefChannelMOG> channels) {
			super(context, R.layout.notification_pref_list_item, channels);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view==null) 
				view = inflater.inflate(R.layout.notification_pref_list_item, parent, false);
			
			final NotificationPrefChannelMOG channel = getItem(position);
			
			TextView title = view.findViewById(R.id.mog_title);
			title.setText(channel.description);
			if (channel.imgName!= null)
				title.setCompoundDrawablesWithIntrinsicBounds(Utils.loadDrawable(activity, "drawable/"+channel.imgName) , null, null, null);
			
			CheckBox globalCheck = view.findViewById(R.id.mog_global);
			if (channel.global!=null) {
				// The value already in prefsJson wins over the channel's own value, and it is
				// written back, so a click survives row recycling. Example: global.value is 1 and
				// the user unchecks the box, which stores 0; when the row rebinds, optInt returns
				// 0 and the box stays unchecked.
				int globalValue = prefsJson.optInt(channel.global.key, channel.global.value);
				globalCheck.setChecked(globalValue == 1);
				globalCheck.setVisibility(View.VISIBLE);
				putChannelPref(channel.global.key, globalValue);
				// The listener is replaced on every bind, so it always writes the key of the
				// channel now shown in this row.
				globalCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int value = ((CheckBox) v).isChecked() ? 1 : 0;
						putChannelPref(channel.global.key, value);
					}
				});
			} else
				globalCheck.setVisibility(View.GONE);
			return view;
		}
		
		@Override 
		public boolean hasStableIds() { return true; } 

	}

	class ChannelAdapter extends ArrayAdapter<NotificationPrefChannel> {

		private final LayoutInflater inflater;

		public ChannelAdapter(Context context, int checkableListItem, Vector<NotificationPrefChannel> channels) {
			super(context, checkableListItem, channels);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Rows are inflated from checkable_list_item, not from the layout id passed to the
				// constructor.
				view = inflater.inflate(R.layout.checkable_list_item, parent, false);
			}

			NotificationPrefChannel channel = getItem(position);
			((TextView) view.findViewById(R.id.title)).setText(channel.description);
			(view.findViewById(R.id.subtitle)).setVisibility(View.GONE);

			// The checked state is seeded from channel.value only when the list has no entry yet
			// for this position (indexOfKey is negative). After the user toggles a row, its entry
			// exists, so a later rebind keeps the user's choice and does not reapply the channel
			// value.
			if (((NotScrollableListView) parent).getCheckedItemPositions().indexOfKey(position) < 0)
				((NotScrollableListView) parent).setItemChecked(position, channel.value == 1);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		 
	} 
	 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}	
	
}
