/*
 * Checks that removing a row from the market cart through CarrelloAdapter updates the shared
 * MercatoCarrello's credits and notifies MercatoData's observers. The cart and its observable are
 * singletons, so the test clears the cart first, then removes its observer and clears the cart
 * again in finally. Each removal binds a fresh adapter to a laid-out RecyclerView and clicks the
 * first row's action button.
 */
package com.beldarix.beldarix2015.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class CarrelloAdapterTest {

    @Test
    public void removingFromTheCartGivesThePriceBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The app theme is set on the application context so the rows inflate with its attributes.
        context.setTheme(R.style.AppTheme);
        MercatoCarrello carrello = MercatoData.getInstance().mCarrello;
        carrello.clear();
        carrello.Acquisti.add(player(1, 10));
        carrello.Acquisti.add(player(2, 5));
        carrello.Cessioni.add(player(3, 7));
        carrello.Crediti = 10 + 5 - 7;
        final List<Object> notified = new ArrayList<>();
        // Records each notification's argument in order of arrival.
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notified.add(arg);
            }
        };
        MercatoData.getInstance().addObserver(observer);
        try {
            // The list flag 0 is used with purchases and 1 with sales; the asserts show that a
            // removed purchase subtracts its price and a removed sale adds it.
            removeFirstRow(context, new CarrelloAdapter(context, carrello.Acquisti, 0));
            assertEquals(1, carrello.Acquisti.size());
            assertEquals(5 - 7, carrello.Crediti);

            removeFirstRow(context, new CarrelloAdapter(context, carrello.Cessioni, 1));
            assertEquals(0, carrello.Cessioni.size());
            assertEquals(5, carrello.Crediti);
            // One notification per removal; the first carries MercatoData.CARRELLO.
            assertEquals(2, notified.size());
            assertEquals(MercatoData.CARRELLO, notified.get(0));
        } finally {
            // Runs even on failure so later tests don't get this observer or leftover cart rows.
            MercatoData.getInstance().deleteObserver(observer);
            carrello.clear();
        }
    }

    /**
     * Only prezzo affects the credits; the name gives the row something to show.
     */
    private static Calciatore player(int id, int prezzo) {
        Calciatore c = new Calciatore(id);
        c.calciatore = "Calciatore " + id;
        c.prezzo = prezzo;
        return c;
    }

    /**
     * RecyclerView creates rows only during layout, so measure and layout come first;
     * getChildAt(0) is then the first item's row.
     */
    private static void removeFirstRow(Context context, CarrelloAdapter adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.pl_action).performClick();
    }
}
