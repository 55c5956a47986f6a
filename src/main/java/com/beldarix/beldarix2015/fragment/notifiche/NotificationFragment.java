/*
 * Lists received push notifications and offers two menu actions: open the notification
 * preferences, or clear all stored notifications after confirmation. The fragment observes the
 * NotificationData singleton from attach to detach. onCreateView installs an empty adapter and
 * starts doGetNotifications. When the singleton then notifies with type 1, the list is replaced on
 * the UI thread with the singleton's Notifications vector. Each resume logs an analytics screen
 * view and cancels every notification in the system tray.
 */
package com.beldarix.beldarix2015.fragment.notifiche;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.NotificationArrayAdapter;
import com.beldarix.beldarix2015.data.NotificationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.notifiche.NotificationMsg;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class NotificationFragment extends Fragment implements Observer {
   
	private BeldaRixHome activity;
	private EmptyRecyclerView list;
	private NotificationArrayAdapter adapter;

	/**
	 * Swaps in the whole vector and redraws every row; update calls this through runOnUiThread so
	 * that adapter changes happen on the UI thread.
	 */
	private void refreshList(Vector<NotificationMsg> notificationMsgs) {
		adapter.setData(notificationMsgs);
		adapter.notifyDataSetChanged();
	}
	
	public static NotificationFragment create() {
		NotificationFragment fragment = new NotificationFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host must be a BeldaRixHome, because the menu, dialog and analytics code call it
			// as one.
			this.activity = ((BeldaRixHome) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onViewSelected");
		}
		// Paired with deleteObserver in onDetach, so refresh callbacks arrive only while attached.
		NotificationData.getInstance(this.activity).addObserver(this); // Observable observer
	}
		
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the host or by earlier fragments, so only these two
		// actions show; their order values 0 and 1 place preferences before clean.
		menu.clear();

		MenuItem showPrefs =menu.add(0, R.id.action_notification_prefs, 0, R.string.notification_on);
		showPrefs.setIcon(R.drawable.ic_bell_white_48dp);
		showPrefs.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		MenuItem cleanNotifications = menu.add(0, R.id.action_clean_notifications, 1, R.string.clean_notifications);
		cleanNotifications.setIcon(R.drawable.ic_delete_white_48dp);
		cleanNotifications.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// Sets the title on the host activity, passing this fragment along with the title text and
		// an empty subtitle.
		activity.setTitle(this, getString(R.string.notifications), "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vList = inflater.inflate(R.layout.fragment_notification, container, false);
		list = vList.findViewById(R.id.list);

		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setItemAnimator(new DefaultItemAnimator());
		list.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
		list.setHasFixedSize(true);

		View empty_view = vList.findViewById(R.id.empty_view);
		// The placeholder view and the no_notification message are handed to the list, which uses
		// them while the adapter has no rows.
		list.setEmptyView(empty_view, R.string.no_notification);

		// The adapter starts empty, so the placeholder shows until the fetch reports back through
		// update with type 1.
		adapter = new NotificationArrayAdapter(activity, new Vector<NotificationMsg>());
		list.setAdapter(adapter);
		
		NotificationData.doGetNotifications(activity);
		
		return vList;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistration runs before activity is cleared, because getInstance is called with it.
		NotificationData.getInstance(activity).deleteObserver(this);
		activity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_notification_prefs:
				// The string "push" is passed as the referral when opening the preferences screen.
				Fragments.showNotificationPrefsFragment(activity, "push");
				return true;
			case R.id.action_clean_notifications: {
				MaterialDialog builder = new MaterialDialog.Builder(activity)
						.title(R.string.clean_notifications)
						.content(R.string.clean_notifications_confirm)
						.positiveText(android.R.string.yes)
						.negativeText(android.R.string.no)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The system tray is emptied only when the stored notifications
								// were cleared successfully; on false the tray is left as it is.
								boolean result = NotificationData.doCleanNotifications(activity);
								if (result) {
									((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).cancelAll();	
								}
							}
						}).show();
				return true;
			}			
			default:
				return super.onOptionsItemSelected(item);
		} 
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cancelling all tray notifications on every resume treats opening this screen as having
		// seen them.
		Analytics.Screen.with(activity).name("s_push").send();
		((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observer argument is unboxed as an Integer. Only type 1 triggers a refresh, and
		// other types are ignored. The activity check skips the refresh when the fragment has no
		// host.
		Integer type = (Integer)data;
		switch (type) {
			case 1: {
				if (activity!=null)
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshList(NotificationData.getInstance(activity).Notifications);
						}
					});
				break;
			}
		}
	}

}
