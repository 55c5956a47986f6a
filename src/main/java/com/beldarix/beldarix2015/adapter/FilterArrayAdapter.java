/*
 * Feeds a RecyclerView with a flat list of filter rows (section headers, radio rows, check rows
 * and spinner rows) and ties each row to a listener that edits a filter object. A build method
 * clears the list and appends rows through the add helpers, each of which returns the new row's
 * position. Radio groups keep that position in a per-group field, so a later click can uncheck the
 * previous choice. A click reaches a view holder, which hands it to the row's FilterItem and then
 * redraws all rows, because the listeners only flip checked flags. onCreateViewHolder and
 * onBindViewHolder pick layouts and bindings from the row's type constant.
 */
package com.beldarix.beldarix2015.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.leghe.LegheFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live only in items, in display order; a row's list index is the adapter position that
 * listeners receive and that getItem and setItemChecked take.
 */
public class FilterArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final static String TAG = FilterArrayAdapter.class.toString();

	/**
	 * Host activity: it supplies the context for drawables and the spinner adapter, and its
	 * purchaseGuida result gates the extra player filter rows in build.
	 */
	private BeldaRixHome activity;
	private List<FilterItem> items;

	/**
	 * Position of the checked radio row in each group, or -1 before one is known; build seeds them
	 * from the filter's current values and the radio listeners update them on each click so the
	 * previous choice can be unchecked.
	 */
	private int orderingCheckedIndex = -1;
	private int statsTypeCheckedIndex = -1;
	private int yearCheckedIndex = -1;

	/**
	 * Starts with no rows; nothing is shown until a build or add call appends some.
	 */
	public FilterArrayAdapter(BeldaRixHome home) {
		activity = home;
		items = new ArrayList<>();
	}

	/**
	 * Row kinds returned by getItemViewType; TYPE_CUSTOM gets the item layout from the default
	 * branch of onCreateViewHolder and has no case in onBindViewHolder.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_RADIO = 2;
	private static final int TYPE_CHECK = 3;
	private static final int TYPE_DROPDOWN = 4;
	private static final int TYPE_CUSTOM = 1;

	public class HeaderViewHolder extends RecyclerView.ViewHolder {

		final TextView headerText;

		HeaderViewHolder(View parent) {
			super(parent);
			headerText = parent.findViewById(R.id.pl_drw_header_title);
		}

	}

	/**
	 * Listens to its own spinner, so a selection is forwarded to whichever FilterItem the holder
	 * is bound to at that moment.
	 */
	public class DropdownViewHolder extends RecyclerView.ViewHolder implements
			AdapterView.OnItemSelectedListener {

		final Spinner spinner;

		DropdownViewHolder(View parent) {
			super(parent);
			spinner = parent.findViewById(R.id.pl_drw_spinner);
			spinner.setOnItemSelectedListener(this);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is not
			// bound to a row, which getItem turns into null, so the callback is dropped.
			FilterItem item = getItem(getAdapterPosition());
			if (item == null)
				return;
			// Passes both the chosen value and its index; the matchday dropdown in
			// build(LegheFilter) keeps only the index. A Spinner can also report the selection it
			// is given during binding, so onSelect is not limited to user picks.
			item.onSelect(parent.getItemAtPosition(position), position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Serves both radio and check rows; the check mark drawable set in onBindViewHolder is what
	 * tells them apart. The whole row view takes the click, not only the text.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public CheckedTextView title;

		public ItemViewHolder(View parent) {

			super(parent);
			title = parent.findViewById(R.id.pl_drw_header_txt);
			parent.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			FilterItem item = getItem(getAdapterPosition());
			if (item == null)
				return;
			// The item's handler runs before the redraw; the listeners in build change checked
			// flags only through setItemChecked, which sends no notification, so
			// notifyDataSetChanged is what shows the new marks, including the previous radio row
			// being unchecked.
			item.onClick(v, getAdapterPosition());
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds a row with no check state and type TYPE_CUSTOM.
	 */
	public int addCustomItem(int name, int icon, int span, OnItemClickListener listener) {

		return addC(new FilterItem(name, icon, TYPE_CUSTOM, false, span, listener));

	}

	/**
	 * selected is the spinner index to preselect, or -1 to leave the Spinner on its own default
	 * entry.
	 */
	public int addDropdownItem(int name, int icon, String[] values, int selected, int span, OnItemSelectedListener listener) {

		return addC(new FilterItem(name, icon, TYPE_DROPDOWN, values, selected, span, listener));
	}

	/**
	 * Returns null for any position outside the list, including -1 and NO_POSITION, so
	 * setItemChecked and the holders skip unset or stale positions instead of throwing.
	 */
	public FilterItem getItem(int position) {

		if (position < 0 || position >= items.size()) {
			return null;
		}

		return items.get(position);
	}

	/**
	 * Appends at the end and reports that single insertion; the returned index is the row's
	 * adapter position while no row is removed, which is what the radio groups store. Example:
	 * with 4 rows present, the new row is inserted at index 4 and 4 is returned.
	 */
	public int addC(FilterItem item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
		return items.size() - 1;
	}

	/**
	 * These overloads differ only in defaults: a missing icon becomes -1, meaning no drawable, and
	 * a missing span becomes 1.
	 */
	public int addCheckItem(int text, int icon, boolean checked, int span, OnItemClickListener listener) {
		return addC(new FilterItem(text, icon, TYPE_CHECK, checked, span, listener));
	}

	public int addRadioItem(int text, int icon, boolean checked, int span, OnItemClickListener listener) {
		return addC(new FilterItem(text, icon, TYPE_RADIO, checked, span, listener));
	}

	public int addCheckItem(int text, int icon, boolean checked, OnItemClickListener listener) {
		return addC(new FilterItem(text, icon, TYPE_CHECK, checked, 1, listener));
	}

	public int addRadioItem(int text, int icon, boolean checked, OnItemClickListener listener) {
		return addC(new FilterItem(text, icon, TYPE_RADIO, checked, 1, listener));
	}

	public int addCheckItem(int text, boolean checked, OnItemClickListener listener) {
		return addC(new FilterItem(text, -1, TYPE_CHECK, checked, 1, listener));
	}

	public int addRadioItem(int text, boolean checked, OnItemClickListener listener) {
		return addC(new FilterItem(text, -1, TYPE_RADIO, checked, 1, listener));
	}

	/**
	 * Headers carry no listener and no icon.
	 */
	public int addHeader(int text) {
		return addC(new FilterItem(text, -1, TYPE_HEADER, false, 1, null));
	}

	public int addHeader(int text, int span) {
		return addC(new FilterItem(text, -1, TYPE_HEADER, false, span, null));
	}

	public int addCheckItem(int text, boolean checked, int span, OnItemClickListener listener) {
		return addC(new FilterItem(text, -1, TYPE_CHECK, checked, span, listener));
	}

	public int addRadioItem(int text, boolean checked, int span, OnItemClickListener listener) {
		return addC(new FilterItem(text, -1, TYPE_RADIO, checked, span, listener));
	}

	/**
	 * Both build methods call this first, so a rebuild starts from an empty list instead of
	 * appending to the old rows.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}


	@Override
	public int getItemViewType(int position) {
		// A position outside the list reports TYPE_HEADER rather than failing.
		return getItem(position) != null ? getItem(position).type : TYPE_HEADER;
	}

	/**
	 * Changes only the model flag and sends no notification; the mark changes on the next bind,
	 * which the click path triggers. A position with no row, such as -1, is ignored.
	 */
	public void setItemChecked(int position, boolean checked) {
		FilterItem item = getItem(position);
		if (item != null) {
			item.checked = checked;
		}
	}

	/**
	 * Rebuilds the player card filter list in fixed sections: year, ordering, filters, score
	 * sources and stats type. A radio row starts checked when the filter already holds its value,
	 * and a check row when its bit is set. Positions depend on the gate below. With the six extra
	 * rows: header 0, years 1 to 3, header 4, twelve orderings 5 to 16, header 17, extra filters
	 * 18 to 23 and state rows 24 and 25. Without them the state rows are 18 and 19.
	 */
	public void build(final SchedeFilter schedeFilter, boolean useFilters) {
		clear();

		addHeader(R.string.year);

		// The year group uses values 16, 17 and 18; at most one of them equals the filter's year,
		// and that row's position seeds yearCheckedIndex.
		boolean yearsv16 = schedeFilter.getStatsYear() == 16;
		int s16 = addRadioItem(R.string.s_year_3, yearsv16, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				// Unchecks the previous year row only when the year actually changes and a
				// previous row is known; clicking the year already chosen leaves its row checked.
				if (schedeFilter.getStatsYear() != 16
						&& yearCheckedIndex != -1) {
					setItemChecked(yearCheckedIndex, false);
				}

				schedeFilter.setStatsYear(16);
				setItemChecked(position, true);
				yearCheckedIndex = position;

			}
		});

		// Seeding uses the position returned by addRadioItem, so the first click on another year
		// can clear this row.
		if (yearsv16) {
			this.yearCheckedIndex = s16;
		}


		boolean yearsv17 = schedeFilter.getStatsYear() == 17;
		int s17 = addRadioItem(R.string.s_year_2, yearsv17, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getStatsYear() != 17
						&& yearCheckedIndex != -1) {
					setItemChecked(yearCheckedIndex, false);
				}

				schedeFilter.setStatsYear(17);
				setItemChecked(position, true);
				yearCheckedIndex = position;

			}
		});

		if (yearsv17) {
			this.yearCheckedIndex = s17;
		}

		boolean yearsv18 = schedeFilter.getStatsYear() == 18;
		int s18 = addRadioItem(R.string.s_year_1, yearsv18, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getStatsYear() != 18
						&& yearCheckedIndex != -1) {
					setItemChecked(yearCheckedIndex, false);
				}

				schedeFilter.setStatsYear(18);
				setItemChecked(position, true);
				yearCheckedIndex = position;

			}
		});

		if (yearsv18) {
			this.yearCheckedIndex = s18;
		}


		addHeader(R.string.ordina_per);

		// Ordering radios map to codes 1, 11, 10, 12, 3, 2, 4, 5, 6, 8, 7 and 9 in display order,
		// and all of them share orderingCheckedIndex.
		boolean byVoto = schedeFilter.getOrdering() == 1;
		int vf = addRadioItem(R.string.vf, R.drawable.gaf_menu_icon_stella, byVoto, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// Unlike the year group there is no -1 test here; setItemChecked ignores -1
				// through getItem, so a first click with no known previous row just checks this
				// one.
				if (schedeFilter.getOrdering() != 1) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(1);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		// If the filter's ordering matches none of the twelve codes, no ordering row starts
		// checked.
		if (byVoto) {
			orderingCheckedIndex = vf;
		}

		boolean byQuota = schedeFilter.getOrdering() == 11;

		int quotazione = addRadioItem(R.string.quotazione, R.drawable.gaf_menu_icon_quotazione, byQuota,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						if (schedeFilter.getOrdering() != 11) {
							setItemChecked(orderingCheckedIndex, false);
						}

						schedeFilter.setOrdering(11);
						setItemChecked(position, true);
						orderingCheckedIndex = position;

					}
				});

		if (byQuota) {
			orderingCheckedIndex = quotazione;
		}

		boolean byPreferiti = schedeFilter.getOrdering() == 10;

		int preferiti = addRadioItem(R.string.preferiti, R.drawable.gaf_menu_icon_cuore, byPreferiti,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						if (schedeFilter.getOrdering() != 10) {
							setItemChecked(orderingCheckedIndex, false);
						}

						schedeFilter.setOrdering(10);
						setItemChecked(position, true);
						orderingCheckedIndex = position;

					}
				});

		if (byPreferiti) {
			orderingCheckedIndex = preferiti;
		}

		boolean byLastUpateds = schedeFilter.getOrdering()
				== 12;

		int last_updates = addRadioItem(R.string.last_updates,
				R.drawable.gaf_menu_icon_tempo, byLastUpateds,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						if (schedeFilter.getOrdering()
								!= 12) {
							setItemChecked(orderingCheckedIndex, false);
						}

						schedeFilter.setOrdering(12);
						setItemChecked(position, true);
						orderingCheckedIndex = position;
					}
				});

		if (byLastUpateds) {
			orderingCheckedIndex = last_updates;
		}

		boolean byClub = schedeFilter.getOrdering() == 3;
		int club = addRadioItem(R.string.club, R.drawable.gaf_menu_icon_squadra, byClub, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 3) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(3);
				setItemChecked(position, true);
				orderingCheckedIndex = position;
			}
		});

		if (byClub) {
			orderingCheckedIndex = club;
		}

		boolean byName = schedeFilter.getOrdering() == 2;
		int nome = addRadioItem(R.string.nome, R.drawable.gaf_menu_icon_nome, byName, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 2) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(2);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byName) {
			orderingCheckedIndex = nome;
		}

		boolean byGoals = schedeFilter.getOrdering() == 4;
		int gol = addRadioItem(R.string.gol, R.drawable.gaf_menu_icon_gol, byGoals, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 4) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(4);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byGoals) {
			orderingCheckedIndex = gol;
		}

		boolean byPresences = schedeFilter.getOrdering() == 5;
		int presenze = addRadioItem(R.string.presenze, R.drawable.gaf_menu_icon_presenze, byPresences, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 5) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(5);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byPresences) {
			orderingCheckedIndex = presenze;
		}

		boolean byCards = schedeFilter.getOrdering() == 6;
		int ammesp = addRadioItem(R.string.ammesp, R.drawable.gaf_menu_icon_cartellini, byCards, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 6) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(6);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byCards) {
			orderingCheckedIndex = ammesp;
		}

		boolean byAssis = schedeFilter.getOrdering() == 8;
		int assist = addRadioItem(R.string.assist, R.drawable.gaf_menu_icon_assist, byAssis, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 8) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(8);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byAssis) {
			orderingCheckedIndex = assist;
		}

		boolean byAvg = schedeFilter.getOrdering() == 7;
		int mediavoto = addRadioItem(R.string.mediavoto, R.drawable.gaf_menu_icon_mv, byAvg, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 7) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(7);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byAvg) {
			orderingCheckedIndex = mediavoto;
		}

		boolean byFavg = schedeFilter.getOrdering() == 9;
		int fantamedia = addRadioItem(R.string.fantamedia, R.drawable.gaf_menu_icon_fm, byFavg, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getOrdering() != 9) {
					setItemChecked(orderingCheckedIndex, false);
				}

				schedeFilter.setOrdering(9);
				setItemChecked(position, true);
				orderingCheckedIndex = position;

			}
		});

		if (byFavg) {
			orderingCheckedIndex = fantamedia;
		}

		addHeader(R.string.filtra_per);

		// The six quality filter rows are added only when purchaseGuida(false) and useFilters are
		// both true, and adding them shifts every later row down by six positions.
		if (activity.purchaseGuida(false) && useFilters) {
			// The initial state is a bit test on the filtering mask; this row uses bit 1, and the
			// rows after it use 8, 16, 4, 128 and 64.
			addCheckItem(R.string.top_player, R.drawable.icon_scheda_calciatore_top, (schedeFilter.getFiltering() & 1) == 1, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					// Passes the bit and its current state to setFiltering, then reads the mask
					// again so the check mark shows what the filter holds after the call rather
					// than a value toggled here.
					schedeFilter.setFiltering(1, (schedeFilter.getFiltering() & 1) == 1);
					setItemChecked(position, (schedeFilter.getFiltering() & 1) == 1);

				}
			});

			addCheckItem(R.string.possibile_rivelazione, R.drawable.icon_scheda_calciatore_rivelazione, (schedeFilter.getFiltering() & 8) == 8, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					schedeFilter.setFiltering(8, (schedeFilter.getFiltering() & 8) == 8);
					setItemChecked(position, (schedeFilter.getFiltering() & 8) == 8);

				}
			});

			addCheckItem(R.string.azzardo, R.drawable.icon_scheda_calciatore_azzardo, (schedeFilter.getFiltering() & 16) == 16, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					schedeFilter.setFiltering(16, (schedeFilter.getFiltering() & 16) == 16);
					setItemChecked(position, (schedeFilter.getFiltering() & 16) == 16);

				}
			});

			addCheckItem(R.string.gioca_sempre, R.drawable.icon_scheda_calciatore_voto, (schedeFilter.getFiltering() & 4) == 4, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					schedeFilter.setFiltering(4, (schedeFilter.getFiltering() & 4) == 4);
					setItemChecked(position, (schedeFilter.getFiltering() & 4) == 4);

				}
			});

			addCheckItem(R.string.cartellino_facile,
					R.drawable.icon_scheda_calciatore_cartellino,
					(schedeFilter.getFiltering() & 128)
							== 128, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					schedeFilter.setFiltering(128,
							(schedeFilter.getFiltering() & 128)
							== 128);
					setItemChecked(position,
							(schedeFilter.getFiltering() & 128)
							== 128);

				}
			});

			addCheckItem(R.string.infortunio_facile,
					R.drawable.icon_scheda_calciatore_infortunio,
					(schedeFilter.getFiltering() & 64)
							== 64, new OnItemClickListener() {


				@Override
				public void onItemClick(View view, int position) {

					schedeFilter.setFiltering(64,
							(schedeFilter.getFiltering() & 64)
							== 64);
					setItemChecked(position,
							(schedeFilter.getFiltering() & 64)
							== 64);

				}
			});
		}

		// The state rows use bits 1 and 2 of getState and are added whether or not the filter rows
		// above were.
		addCheckItem(R.string.new_pl, R.drawable.gaf_menu_icon_new, (schedeFilter.getState() & 1) == 1, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// Same pattern as the filtering rows: setState receives the current bit, and the
				// mark is read from the mask after the call.
				schedeFilter.setState(1, (schedeFilter.getState() & 1) == 1);
				setItemChecked(position, (schedeFilter.getState() & 1) == 1);

			}
		});

		addCheckItem(R.string.updated_pl, R.drawable.gaf_menu_icon_updated, (schedeFilter.getState() & 2) == 2, new OnItemClickListener() {


			@Override
			public void onItemClick(View view, int position) {

				schedeFilter.setState(2, (schedeFilter.getState() & 2) == 2);
				setItemChecked(position, (schedeFilter.getState() & 2) == 2);

			}

		});

		addHeader(R.string.mediavoto);

		// Score sources are bits 1, 2 and 4 of getGiornale, each shown as a check row without an
		// icon.
		addCheckItem(R.string.giornale_1, (schedeFilter.getGiornale() & 1) == 1, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// the only selected source cannot be deselected
				if (schedeFilter.getGiornale() == 1) {
					setItemChecked(position, true);
				} else {
					schedeFilter.setGiornale(1, (schedeFilter.getGiornale() & 1) == 1);
					setItemChecked(position, (schedeFilter.getGiornale() & 1) == 1);

				}

			}

		});

		addCheckItem(R.string.giornale_2, (schedeFilter.getGiornale() & 2) == 2, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The equality test is against the whole mask. With sources 2 and 4 selected the
				// mask is 6, not 2, so clicking source 2 goes through setGiornale. With only
				// source 2 the mask is 2 and the row is just checked again.
				if (schedeFilter.getGiornale() == 2) {
					setItemChecked(position, true);
				} else {
					schedeFilter.setGiornale(2, (schedeFilter.getGiornale() & 2) == 2);
					setItemChecked(position, (schedeFilter.getGiornale() & 2) == 2);
				}
			}
		});

		addCheckItem(R.string.giornale_3, (schedeFilter.getGiornale() & 4) == 4, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				if (schedeFilter.getGiornale() == 4) {
					setItemChecked(position, true);
				} else {
					schedeFilter.setGiornale(4, (schedeFilter.getGiornale() & 4) == 4);
					setItemChecked(position, (schedeFilter.getGiornale() & 4) == 4);
				}
			}
		});

		addHeader(R.string.statistiche);

		// Stats type radios use values 0, 1 and 2 and are tracked in statsTypeCheckedIndex the
		// same way as the ordering group.
		boolean homeType = schedeFilter.getStatsType() == 0;
		int home = addRadioItem(R.string.home, R.drawable.gaf_menu_icon_casa, homeType, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getStatsType() != 0) {
					setItemChecked(statsTypeCheckedIndex, false);
				}

				schedeFilter.setStatsType(0);
				setItemChecked(position, true);
				statsTypeCheckedIndex = position;

			}
		});

		if (homeType) {
			statsTypeCheckedIndex = home;
		}

		boolean awayType = schedeFilter.getStatsType() == 1;
		int away = addRadioItem(R.string.away, R.drawable.gaf_menu_icon_trasferta, awayType, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getStatsType() != 1) {
					setItemChecked(statsTypeCheckedIndex, false);
				}

				schedeFilter.setStatsType(1);
				setItemChecked(position, true);
				statsTypeCheckedIndex = position;

			}
		});


		if (awayType) {
			statsTypeCheckedIndex = away;
		}

		boolean homeAwayType = schedeFilter.getStatsType() == 2;
		int homeAway = addRadioItem(R.string.home_away, R.drawable.gaf_menu_icon_casa_trasferta, homeAwayType, new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				if (schedeFilter.getStatsType() != 2) {
					setItemChecked(statsTypeCheckedIndex, false);
				}

				schedeFilter.setStatsType(2);
				setItemChecked(position, true);
				statsTypeCheckedIndex = position;

			}
		});


		if (homeAwayType) {
			statsTypeCheckedIndex = homeAway;
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// A null item can only come from a position outside the list; binding is then skipped and
		// the holder keeps its previous content.
		FilterItem item = getItem(position);

		if (item == null)
			return;

		// The holder's type drives the cast, and onCreateViewHolder built the holder from the same
		// getItemViewType value, so each case's cast matches the holder class created for that
		// type.
		switch (holder.getItemViewType()) {
			case TYPE_HEADER:
				HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
				// Headers are made neither clickable nor focusable, so they do not react the way
				// item rows do.
				headerHolder.headerText.setClickable(false);
				headerHolder.headerText.setFocusable(false);
				headerHolder.headerText.setText(item.name);

				// Header icons keep the drawable's intrinsic size; null when icon is -1 clears any
				// icon a recycled header view still holds.
				Drawable drawable = item.icon != -1 ? activity.getResources().getDrawable(item.icon) : null;
				headerHolder.headerText.setCompoundDrawablesWithIntrinsicBounds(drawable , null, null, null);
				break;

			case TYPE_RADIO:
				ItemViewHolder radioHolder = (ItemViewHolder) holder;
				// Radio and check rows use the same CheckedTextView layout, so the radio-style
				// mark is set on each bind.
				radioHolder.title.setCheckMarkDrawable(R.drawable.abc_btn_radio_material);
				radioHolder.title.setText(item.name);

				if (item.icon != -1) {
					Drawable icon = ContextCompat.getDrawable(activity, item.icon);
					// setCompoundDrawables draws with the bounds already set on the drawable, so
					// they are fixed at 100 by 100 pixels here; the else branch clears an icon
					// that a recycled row of the same type may still show.
					icon.setBounds(0, 0, 100, 100);
					radioHolder.title.setCompoundDrawables(icon, null, null, null);
				} else
					radioHolder.title.setCompoundDrawables(null, null, null, null);

				// Shows the model flag, which the listeners change through setItemChecked before
				// the redraw.
				radioHolder.title.setChecked(item.checked);
				break;

			case TYPE_CHECK:
				ItemViewHolder checkHolder = (ItemViewHolder) holder;
				checkHolder.title.setCheckMarkDrawable(R.drawable.abc_btn_check_material);
				checkHolder.title.setText(item.name);

				if (item.icon != -1) {
					Drawable icon = ContextCompat.getDrawable(activity, item.icon);
					icon.setBounds(0, 0, 100, 100);
					checkHolder.title.setCompoundDrawables(icon, null, null, null);
				} else
					checkHolder.title.setCompoundDrawables(null, null, null, null);

				checkHolder.title.setChecked(item.checked);
				break;

			case TYPE_DROPDOWN:

				DropdownViewHolder dropHolder = (DropdownViewHolder) holder;
				Spinner spinner = dropHolder.spinner;
				// A new ArrayAdapter over item.values is created on every bind of a dropdown row.
				spinner.setAdapter(new ArrayAdapter<>(activity, android.R
						.layout.simple_spinner_dropdown_item, item.values));

				// With -1 the Spinner stays on its default first entry.
				if (item.selected != -1) {
					spinner.setSelection(item.selected);
				}
				break;
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// Radio and check rows share the item layout; the default branch covers TYPE_CUSTOM and
		// any other value.
		switch (viewType) {

			case TYPE_HEADER:

				return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
						.filter_list_header, parent, false));

			case TYPE_RADIO:
			case TYPE_CHECK:

				return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
						.filter_list_item, parent, false));


			case TYPE_DROPDOWN:

				return new DropdownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
						.filter_list_dropdown, parent, false));


			default:

				return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
						.filter_list_item, parent, false));

		}
	}

	/**
	 * Rebuilds the league filter list: team counts, league type, competition type, market type,
	 * starting matchday, then an incomplete-only check. Headers and the last two rows pass span
	 * 12, team count rows 4 and the paired type rows 6. Each check row follows the pattern of the
	 * player filters: the setter receives the current state, and the mark is read back after the
	 * call.
	 */
	public void build(final LegheFilter legheFilter) {

		clear();

		addHeader(R.string.lega_da, 12);

		// Team count rows run from 2 to 20 in steps of 2; the last one, with label s_20_plus, uses
		// -1 as its key.
		addCheckItem(R.string.s_2, -1, legheFilter.isMaxSquadre(2), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(2, legheFilter.isMaxSquadre(2));
						setItemChecked(position, legheFilter.isMaxSquadre(2));

					}
				});

		addCheckItem(R.string.s_4, -1, legheFilter.isMaxSquadre(4), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(4, legheFilter.isMaxSquadre(4));
						setItemChecked(position, legheFilter.isMaxSquadre(4));

					}
				});

		addCheckItem(R.string.s_6, -1, legheFilter.isMaxSquadre(6), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(6, legheFilter.isMaxSquadre(6));
						setItemChecked(position, legheFilter.isMaxSquadre(6));

					}
				});

		addCheckItem(R.string.s_8, -1, legheFilter.isMaxSquadre(8), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(8, legheFilter.isMaxSquadre(8));
						setItemChecked(position, legheFilter.isMaxSquadre(8));

					}
				});

		addCheckItem(R.string.s_10, -1, legheFilter.isMaxSquadre(10), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(10, legheFilter.isMaxSquadre(10));
						setItemChecked(position, legheFilter.isMaxSquadre(10));

					}
				});

		addCheckItem(R.string.s_12, -1, legheFilter.isMaxSquadre(12), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(12, legheFilter.isMaxSquadre(12));
						setItemChecked(position, legheFilter.isMaxSquadre(12));

					}
				});

		addCheckItem(R.string.s_14, -1, legheFilter.isMaxSquadre(14), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(14, legheFilter.isMaxSquadre(14));
						setItemChecked(position, legheFilter.isMaxSquadre(14));

					}
				});

		addCheckItem(R.string.s_16, -1, legheFilter.isMaxSquadre(16), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(16, legheFilter.isMaxSquadre(16));
						setItemChecked(position, legheFilter.isMaxSquadre(16));

					}
				});

		addCheckItem(R.string.s_18, -1, legheFilter.isMaxSquadre(18), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(18, legheFilter.isMaxSquadre(18));
						setItemChecked(position, legheFilter.isMaxSquadre(18));

					}
				});

		addCheckItem(R.string.s_20, -1, legheFilter.isMaxSquadre(20), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(20, legheFilter.isMaxSquadre(20));
						setItemChecked(position, legheFilter.isMaxSquadre(20));

					}
				});

		addCheckItem(R.string.s_20_plus, -1, legheFilter.isMaxSquadre(-1), 4,
				new OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						legheFilter.setMaxSquadre(-1, legheFilter.isMaxSquadre(-1));
						setItemChecked(position, legheFilter.isMaxSquadre(-1));

					}
				});

		addHeader(R.string.tipo_lega, 12);

		// League type, competition and market each add two check rows keyed by LegheFilter
		// constants; the adapter itself does not make the two rows of a pair exclusive.
		addCheckItem(R.string.classica, -1, legheFilter.isClassicaContrario(LegheFilter.F_CLASSICA), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setClassicaContrario(LegheFilter.F_CLASSICA, legheFilter.isClassicaContrario(LegheFilter.F_CLASSICA));
				setItemChecked(position, legheFilter.isClassicaContrario(LegheFilter.F_CLASSICA));
			}
		});

		addCheckItem(R.string.fantacontrario, -1, legheFilter.isClassicaContrario(LegheFilter.F_CONTRARIO), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setClassicaContrario(LegheFilter.F_CONTRARIO, legheFilter.isClassicaContrario(LegheFilter.F_CONTRARIO));
				setItemChecked(position, legheFilter.isClassicaContrario(LegheFilter.F_CONTRARIO));
			}
		});

		addHeader(R.string.competizioni, 12);

		addCheckItem(R.string.scontri_diretti, -1, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_SCONTRI), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setTipoCompetizione(LegheFilter.F_COMP_A_SCONTRI, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_SCONTRI));
				setItemChecked(position, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_SCONTRI));
			}
		});

		addCheckItem(R.string.fantapunti, -1, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_FANTAPUNTI), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setTipoCompetizione(LegheFilter.F_COMP_A_FANTAPUNTI, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_FANTAPUNTI));
				setItemChecked(position, legheFilter.isTipoCompetizione(LegheFilter.F_COMP_A_FANTAPUNTI));
			}
		});

		addHeader(R.string.mercato, 12);

		addCheckItem(R.string.asta, -1, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_ASTA), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setTipoMercato(LegheFilter.F_MERCATO_ASTA, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_ASTA));
				setItemChecked(position, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_ASTA));
			}
		});

		addCheckItem(R.string.quotazione, -1, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_QUOTAZIONI), 6, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				legheFilter.setTipoMercato(LegheFilter.F_MERCATO_QUOTAZIONI, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_QUOTAZIONI));
				setItemChecked(position, legheFilter.isTipoMercato(LegheFilter.F_MERCATO_QUOTAZIONI));
			}
		});

		addHeader(R.string.giornata, 12);

		// The array has 39 entries: index 0 holds the any-day label and entries 1 to 38 hold their
		// own number, so a spinner index equals the matchday number it shows.
		String[] giornate = new String[39];
		giornate[0] = "Qualsiasi";

		for (int i = 1; i < giornate.length; i++) {
			giornate[i] = String.valueOf(i);
		}

		// getGiornataIniziale is used directly as the spinner index and the listener stores the
		// chosen index back, so a value of 0 selects the any-day entry and a value of 5 selects
		// the entry "5".
		addDropdownItem(R.string.giornata, -1, giornate, legheFilter.getGiornataIniziale(), 12, new OnItemSelectedListener() {
			@Override
			public void onItemSelect(Object selected, int position) {
				legheFilter.setGiornataIniziale(position);
			}
		});

		// Spans the full 12 like the dropdown; its state comes from isSoloIncomplete before and
		// after setSoloIncomplete runs.
		addCheckItem(R.string.solo_incomplete, -1, legheFilter.isSoloIncomplete(), 12, new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {

				legheFilter.setSoloIncomplete(legheFilter.isSoloIncomplete());
				setItemChecked(position, legheFilter.isSoloIncomplete());
			}
		});
	}
}
