/*
 * Shows the ProbForm found at this fragment's page index in ProbFormData's ProbFormList, as an
 * expandable list with four groups. populateGroups builds a list of header arrays and a map from
 * each header's first string to the Vector of its rows. The inner adapter holds references to that
 * same list and map. The fragment observes both ProbFormData and MainStatusData. On each
 * notification it re-reads its entry, rebuilds the list and map in place and tells the adapter to
 * redraw. Rows in the first two groups show home and away players side by side, with their role
 * icon and a MainStatus icon. Rows in the last two groups show info items.
 */
package com.beldarix.beldarix2015.fragment.probform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.ProbFormData;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.ProbForm;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.ListButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ProbFormMatchFragment extends Fragment implements Observer {
	public static final String ARG_PAGE = "page";
	private static final String TAG = ProbFormMatchFragment.class.toString();
	private BeldaRixHome activity;
	private int pageIndex;
	private ProbForm probForm;
	/**
	 * These four indices are positions in groups. They must match the order in which
	 * populateGroups adds the groups, because the adapter and expandGroup use them as positions.
	 */
	public static int LIST_GROUP_TITOLARI = 0;
	public static int LIST_GROUP_PANCHINA = 1;
	public static int LIST_GROUP_ULTIME_H = 2;
	public static int LIST_GROUP_ULTIME_A = 3;
	ProbFormExpandableListAdapter adapter;
	ExpandableListView listView;
	/**
	 * Index 0 of each array is the header text and the key into children; index 1, when present,
	 * is the subheader.
	 */
	List<String[]> groups;
	/**
	 * Rows for each group, found by groups.get(position)[0]. The first two groups hold player
	 * pairs and the last two hold ProbFormInfo objects.
	 */
	HashMap<String, Vector<?>> children;
	int selectedGroup = -1;

	/**
	 * Display Titolari, Panchina, Ultime dai campi H, ultime dai campi away
	 */
	private void populateGroups() {
		// Clears rather than reallocates because the adapter keeps these same list and map
		// objects; new instances would not be seen by it.
		groups.clear();
		children.clear();
		groups.add(new String[]{
				"Titolari"
		});
		groups.add(new String[]{
				"Panchina"
		});
		// The header text carries the home club name and the subheader the team's timestamp
		// formatted by prettyDate. The away group below mirrors this.
		groups.add(new String[]{
				probForm.nomeClubH + ": Ultime dai campi",
				"Aggiornato " + Utils.DateTime.prettyDate(probForm.SquadraH.timestamp)
		});
		groups.add(new String[]{
				probForm.nomeClubA + ": Ultime dai campi",
				"Aggiornato " + Utils.DateTime.prettyDate(probForm.SquadraA.timestamp)
		});
		// Keys are the header strings just added, so for the last two groups the key includes the
		// club name.
		children.put(groups.get(LIST_GROUP_TITOLARI)[0], probForm.getCoppieTitolari());
		children.put(groups.get(LIST_GROUP_PANCHINA)[0], probForm.getCoppiePanchinari());
		children.put(groups.get(LIST_GROUP_ULTIME_H)[0], probForm.getHomeUltimeCampi());
		children.put(groups.get(LIST_GROUP_ULTIME_A)[0], probForm.getAwayUltimeCampi());
	}

	public static ProbFormMatchFragment create(int pageNumber) {
		ProbFormMatchFragment fragment = new ProbFormMatchFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			activity = (BeldaRixHome) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onViewSelected");
		}
		ProbFormData.getInstance().addObserver(this);
		MainStatusData.getInstance().addObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt returns 0 when the argument is absent, so a missing page shows the first
		// entry.
		pageIndex = getArguments().getInt(ARG_PAGE);
		groups = new ArrayList<String[]>();
		children = new HashMap<String, Vector<?>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prob_form, container, false);
		// If the list is shorter than pageIndex, for example after a refresh returned fewer
		// entries, only the bare layout is returned. The adapter then stays null, so update() also
		// does nothing.
		if (pageIndex < ProbFormData.getInstance().ProbFormList.size()) {
			probForm = ProbFormData.getInstance().ProbFormList.get(pageIndex);
		} else {
			return rootView;
		}
		listView = rootView.findViewById(R.id.probform_expandablelist);
		// A null indicator removes the default expand/collapse arrow from the group headers.
		listView.setGroupIndicator(null);
		populateGroups();

		adapter = new ProbFormExpandableListAdapter(getActivity(), groups,
		                                            children);
		listView.setAdapter(adapter);
		// All four groups start expanded.
		listView.expandGroup(LIST_GROUP_TITOLARI);
		listView.expandGroup(LIST_GROUP_PANCHINA);
		listView.expandGroup(LIST_GROUP_ULTIME_H);
		listView.expandGroup(LIST_GROUP_ULTIME_A);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ProbFormData.getInstance().deleteObserver(this);
		MainStatusData.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable obs, Object obj) {
		// Bails out when the view was never built or when the page index no longer exists in the
		// list.
		if (adapter == null || pageIndex >= ProbFormData.getInstance().ProbFormList.size()) {
			return;
		}
		probForm = ProbFormData.getInstance().ProbFormList.get(pageIndex);
		populateGroups();
		// populateGroups rewrote the shared list and map, so this notification alone makes the
		// adapter redraw with the new rows.
		adapter.notifyDataSetChanged();
	}

	public int getPageNumber() {
		return pageIndex;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * An inner, non-static class: it uses the enclosing fragment's activity for drawables and ads
	 * and the fragment's getString for info titles.
	 */
	public class ProbFormExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<String[]> groups;
		private HashMap<String, Vector<?>> children;

		public ProbFormExpandableListAdapter(Context context, List<String[]> groups, HashMap<String, Vector<?>> children) {
			this.context = context;
			this.groups = groups;
			this.children = children;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Two-step lookup: from the group position to its header string, then from the header
			// string to the row Vector.
			return children.get(groups.get(groupPosition)[0]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
		                         ViewGroup parent) {
			Object child = getChild(groupPosition, childPosition);
			// Player groups use the two-sided player row layout; the info groups use the info
			// layout.
			int layout = (groupPosition == LIST_GROUP_TITOLARI || groupPosition == LIST_GROUP_PANCHINA) ? R.layout.prob_form_player_list_item : R.layout.prob_form_info_list_item;
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated on every call, so fields that are set only conditionally,
			// such as the minute text, keep the layout's defaults.
			convertView = inflater.inflate(layout, null);
			ProbForm.ProbFormPlayerPairs pair;
			ImageView ruoloH;
			ImageView ruoloA;
			ImageView msH;
			TextView msInfoH;
			ImageView msA;
			TextView msInfoA;
			if (groupPosition == LIST_GROUP_TITOLARI || groupPosition == LIST_GROUP_PANCHINA) {
				pair = (ProbForm.ProbFormPlayerPairs) child;
				ListButton giocatoreH = convertView.findViewById(R.id.prob_form_player_h);
				ruoloH = convertView.findViewById(R.id.prob_form_player_ruolo_h);
				msH = convertView.findViewById(R.id.prob_form_player_ms_h);
				msInfoH = convertView.findViewById(R.id.prob_form_player_ms_info_h);
				ListButton giocatoreA = convertView.findViewById(R.id.prob_form_player_a);
				ruoloA = convertView.findViewById(R.id.prob_form_player_ruolo_a);
				msA = convertView.findViewById(R.id.prob_form_player_ms_a);
				msInfoA = convertView.findViewById(R.id.prob_form_player_ms_info_a);

				// A pair may have only one side filled. The empty side's name and role icon are
				// hidden with INVISIBLE, so the row keeps its width.
				if (pair.playerH != null) {
					giocatoreH.setText(pair.playerH.calciatore);
					// The drawable name is built from the role id; for example, id_ruolo 2 gives
					// "drawable/id_ruolo_2".
					ruoloH.setImageDrawable(Utils.loadDrawable(activity, "drawable/id_ruolo_"
							+ pair.playerH.id_ruolo));
					giocatoreH.setVisibility(View.VISIBLE);
					giocatoreH.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					// The player's status comes from MainStatusData's map by player id. Its icon
					// is "drawable/ms_" plus mainstatus plus "_v2", and the minute text is shown
					// only when it is non-empty.
					MainStatus ms = MainStatusData.getInstance().MainStatusMap.get(pair.playerH.id);
					if (ms != null) {
						msH.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + ms.mainstatus
								+ "_v2"));
						if (ms.min.length() > 0) {
							msInfoH.setText(ms.min);
						}
					} else {
						// With no status entry the status icon is cleared.
						msH.setImageDrawable(null);
					}
				} else {
					giocatoreH.setVisibility(View.INVISIBLE);
					ruoloH.setVisibility(View.INVISIBLE);
				}

				if (pair.playerA != null) {
					giocatoreA.setText(pair.playerA.calciatore);
					ruoloA.setImageDrawable(Utils.loadDrawable(activity, "drawable/id_ruolo_"
							+ pair.playerA.id_ruolo));
					giocatoreA.setVisibility(View.VISIBLE);
					giocatoreA.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
					MainStatus ms = MainStatusData.getInstance().MainStatusMap.get(pair.playerA.id);
					if (ms != null) {
						msA.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + ms.mainstatus
								+ "_v2"));
						if (ms.min.length() > 0) {
							msInfoA.setText(ms.min);
						}
					} else {
						msA.setImageDrawable(null);
					}
				} else {
					giocatoreA.setVisibility(View.INVISIBLE);
					ruoloA.setVisibility(View.INVISIBLE);
				}
			}
			// In the info groups each child is a ProbFormInfo. Both its title and its icon are
			// looked up by the name "pf_" plus its type.
			if (groupPosition == LIST_GROUP_ULTIME_H || groupPosition == LIST_GROUP_ULTIME_A) {
				ProbForm.ProbFormInfo probFormInfo0 = (ProbForm.ProbFormInfo) child;
				ImageView infoImg = convertView.findViewById(R.id.prob_form_info_header_img);
				TextView infoTitle = convertView.findViewById(R.id.prob_form_info_header_txt);
				TextView info = convertView.findViewById(R.id.prob_form_info_text);
				if (probFormInfo0 != null) {
					int id = Utils.getIDFromString(activity, "string", "pf_" + probFormInfo0.type);
					// An id of 0 means no string resource with that name was found, so the title
					// keeps the layout's text.
					if (id != 0) {
						infoTitle.setText(getString(id));
					}
					infoImg.setImageDrawable(Utils.loadDrawable(activity, "drawable/pf_" + probFormInfo0.type));
					info.setText(probFormInfo0.toString());
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of the group's Vector, found through the same
			// header-string key as getChild.
			int n = children.get(groups.get(groupPosition)[0]).size();
			return n;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String[] group = (String[]) getGroup(groupPosition);
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every header except the first gets the banner layout unless purchaseNoAds() is true.
			int layout = groupPosition > 0 && !activity.purchaseNoAds() ? R.layout.prob_form_player_list_header_banner : R.layout.prob_form_player_list_header;
			convertView = inflater.inflate(layout, null);
			if (groupPosition > 0 && !activity.purchaseNoAds()) {
				AdManagerAdView mAdView = convertView.findViewById(R.id.adManagerAdView_LBProbForm);
				AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
				// The ad view is switched to VISIBLE only after an ad loads.
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						mAdView.setVisibility(View.VISIBLE);
					}
				});
				mAdView.loadAd(adRequest);
			}
			TextView item = convertView.findViewById(R.id.probform_listheader);
			item.setText(group[0]);
			item = convertView.findViewById(R.id.probform_listsubheader);
			// Only the two info groups have a second string, so only they show a subheader; the
			// others hide it with GONE.
			if (group.length > 1) {
				item.setText(group[1]);
				item.setVisibility(View.VISIBLE);
			} else {
				item.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when the data is rebuilt, so they are not
			// reported as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
