/*
 * Shows a fixed list of news categories in a vertical RecyclerView, and a tap stores the chosen
 * category and asks NewsData to load that category's items from offset 0. While attached, the
 * fragment is registered as an observer of the shared NewsData instance, and it unregisters on
 * detach. Each notification clears the adapter's selection and redraws every row. The category
 * list is rebuilt by buildCategories each time the view is created, so the adapter's positions
 * follow that method's order.
 */
package com.beldarix.beldarix2015.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.NewsCategoryAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.model.news.NewsCategory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewsCategoryFragment extends Fragment implements Observer {
    public static final String TAG = "RssFragmentMain";
    private RecyclerView recyclerView;
    private BeldaRixHome activity;
    private NewsCategoryAdapter categoryAdapter;

    /**
     * Returns a new list on every call: NewsCategory.all() at position 0, then 21 fixed entries,
     * each built from a display title, a lowercase key and a drawable resource. Click handling
     * reads entries back by adapter position, so inserting or reordering entries here changes
     * which category a given row selects.
     */
    public static ArrayList<NewsCategory> buildCategories() {
        ArrayList<NewsCategory> list = new ArrayList<>();
        list.add(NewsCategory.all());
        list.add(new NewsCategory("Calciomercato", "calciomercato", R.drawable.bg_seriea));
        list.add(new NewsCategory("Atalanta", "atalanta", R.drawable.img_scheda_club_12));
        list.add(new NewsCategory("Benevento", "benevento", R.drawable.img_scheda_club_34));
        list.add(new NewsCategory("Bologna", "bologna", R.drawable.img_scheda_club_17));
        list.add(new NewsCategory("Cagliari", "cagliari", R.drawable.img_scheda_club_11));
        list.add(new NewsCategory("Crotone", "crotone", R.drawable.img_scheda_club_32));
        list.add(new NewsCategory("Fiorentina", "fiorentina", R.drawable.img_scheda_club_3));
        list.add(new NewsCategory("Genoa", "genoa", R.drawable.img_scheda_club_8));
        list.add(new NewsCategory("Inter", "inter", R.drawable.img_scheda_club_1));
        list.add(new NewsCategory("Juventus", "juventus", R.drawable.img_scheda_club_2));
        list.add(new NewsCategory("Lazio", "lazio", R.drawable.img_scheda_club_20));
        list.add(new NewsCategory("Milan", "milan", R.drawable.img_scheda_club_7));
        list.add(new NewsCategory("Napoli", "napoli", R.drawable.img_scheda_club_4));
        list.add(new NewsCategory("Parma", "parma", R.drawable.img_scheda_club_16));
        list.add(new NewsCategory("Roma", "roma", R.drawable.img_scheda_club_5));
        list.add(new NewsCategory("Sampdoria", "sampdoria", R.drawable.img_scheda_club_9));
        list.add(new NewsCategory("Sassuolo", "sassuolo", R.drawable.img_scheda_club_27));
        list.add(new NewsCategory("Spezia", "spezia", R.drawable.img_scheda_club_35));
        list.add(new NewsCategory("Torino", "torino", R.drawable.img_scheda_club_25));
        list.add(new NewsCategory("Udinese", "udinese", R.drawable.img_scheda_club_10));
        list.add(new NewsCategory("Verona", "verona", R.drawable.img_scheda_club_30));

        return list;
    }

    /**
     * The argument bundle is left empty because this fragment reads no arguments.
     */
    public static NewsCategoryFragment create() {
        NewsCategoryFragment f = new NewsCategoryFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome. Any other context makes the cast fail, and the
            // exception is rethrown with the host's description in its message.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        // This registration is paired with deleteObserver in onDetach, so notifications reach
        // update only between attach and detach.
        NewsData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        categoryAdapter = new NewsCategoryAdapter(activity, buildCategories());
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The category is saved before the fetch is requested. The load always starts at
                // offset 0, and any notification NewsData then sends reaches update below.
                NewsCategory n = categoryAdapter.getItemAt(position);
                NewsData.saveCategoryToSP(activity, n);
                NewsData.doGetRssItems(activity, n, 0, true);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        NewsData.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The selection is cleared first so that the full redraw that follows shows no row as
        // selected.
        categoryAdapter.resetSelected();
        categoryAdapter.notifyDataSetChanged();
    }
}
