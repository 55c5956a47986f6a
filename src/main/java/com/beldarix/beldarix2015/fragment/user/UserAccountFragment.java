/*
 * Builds the account settings screen: a profile header filled from the current UserData session,
 * and a navigation menu whose items are each routed in onNavigationItemSelected to the host
 * BeldaRixHome, a dialog, another fragment or UpdateManager. The fragment observes the UserData
 * and UpdateManager singletons from onAttach until onDetach. Every notification reruns
 * populateMenu, so the header and the update badge follow session and update changes. populateMenu
 * reads the activity field set in onAttach and the views found in onCreateView, so it can only run
 * after both.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.UpdateManager;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.bralelio.cmp.CMPSdk;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class UserAccountFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener, Observer {
    public static final String TAG = "UserAccountFragment";

    /**
     * Host activity, set in onAttach and nulled in onDetach; the click listeners and observer
     * callbacks dereference it, so they assume the fragment is still attached.
     */
    private BeldaRixHome activity;

    private NavigationView navigationView;
    private ImageView profileImage;
    private TextView profileName;
    private TextView profileMail;

    private MaterialButton logoutButton;

    /**
     * Returns a new instance with an empty arguments Bundle; nothing in this class reads those
     * arguments.
     */
    public static UserAccountFragment create() {
        UserAccountFragment fragment = new UserAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Update the profile header and the menu.
     */
    private void populateMenu() {

        // Header views are only written for a valid session; otherwise they keep whatever they
        // last showed or their layout defaults.
        if (UserData.getInstance(activity).isValidSession()) {

            // Tapping the avatar asks the activity to pick an image, passing the fixed value 15.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pickImg(15);
                }
            });

            // Picasso loads the session picture asynchronously, scales it to fit inside the view
            // and crops it to a circle before display.
            Picasso.get()
                    .load(UserData.getInstance(activity).UserSessionInfo.user_picture)
                    .fit()
                    .centerInside()
                    .transform(new CropCircleTransformation())
                    .into(profileImage);

            profileName.setText(UserData.getInstance(activity).UserSessionInfo.user_name);
            profileMail.setText(UserData.getInstance(activity).UserSessionInfo.user_mail);
        }

        Menu menu = navigationView.getMenu();

        // Clearing first lets populateMenu run repeatedly: each observer notification rebuilds the
        // list instead of appending a second copy of every item.
        menu.clear();

        menu.add(Menu.NONE, R.id.nav_edit_account, 1, R.string.edit_profile_data).setIcon(R.drawable.menu_account_circle);

        menu.add(Menu.NONE, R.id.nav_edit_account_advanced, 1, R.string.edit_account_advanced).setIcon(R.drawable.menu_account_circle);

        menu.add(Menu.NONE, R.id.nav_premium, 1, getString(R.string.acquista_premium)).setIcon(R.drawable.menu_premium);

        menu.add(Menu.NONE, R.id.nav_notifiche, 1, getString(R.string.notifications)).setIcon(R.drawable.menu_notifiche);

        /* Fantapazzisti nei paraggi */
        TextView latestLabel = menu.add(Menu.NONE, R.id.nav_users_nearby, 1, R.string.fantapazzisti_nei_paraggi).setIcon(R.drawable.menu_pin).setVisible(true).setActionView(R.layout.menu_label).getActionView().findViewById(R.id.menu_label);
        latestLabel.setBackgroundResource(R.drawable.rounded_shape_filled_coral);
        latestLabel.setText(R.string.new_string);

        /* Aggiornamento DB */
        TextView dbUpdate = menu.add(Menu.NONE, R.id.nav_aggiorna_db, 1, getString(R.string.aggiorna_db_calciatori)).setIcon(R.drawable.refresh).setActionView(R.layout.menu_badge).getActionView().findViewById(R.id.menu_badge);
        // The badge shows the pending update count only when it is positive. With mUpdates 3 it
        // gets the notification shape and the text "3"; with 0 both background and text are
        // cleared, leaving an empty badge.
        dbUpdate.setBackgroundResource((UpdateManager.getInstance().mUpdates > 0) ? R.drawable.shape_notification : 0);

        dbUpdate.setText((UpdateManager.getInstance().mUpdates > 0) ? String.valueOf(UpdateManager.getInstance().mUpdates) : null);
        // A long press on the badge reveals the hidden reset item
        dbUpdate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reveals the reset item added at the end of this method; because every rebuild
                // hides it again, the next observer notification hides it until another long
                // press.
                navigationView.getMenu().findItem(R.id.nav_reset_db).setVisible(true);
                return true;
            }
        });

        menu.add(Menu.NONE, R.id.nav_backup, 1, getString(R.string.backup)).setIcon(R.drawable.backup);

        /* Supporto */
        menu.add(Menu.NONE, R.id.nav_support, 1, R.string.supporto).setIcon(R.drawable.menu_lifebuoy);

        /* Facebook */
        menu.add(Menu.NONE, R.id.nav_fb_community, 1, R.string.fb_commumity).setIcon(R.drawable.menu_facebook);

        /* General Data Protection Regulation */
        menu.add(Menu.NONE, R.id.nav_gdpr, 1, R.string.gdpr).setIcon(R.drawable.lock).setVisible(!activity.purchaseNoAds());

        /* Informazioni app */
        menu.add(Menu.NONE, R.id.nav_info, 1, R.string.info_app).setIcon(R.drawable.info);

        /* Reset DB (hidden until revealed) */
        MenuItem togglePremium = menu.add(Menu.NONE, R.id.nav_reset_db, 1, R.string.reset_db);
        // The title is wrapped in a span that colours its whole length, from 0 to s.length(), with
        // the red_arena colour.
        final SpannableString s = new SpannableString(togglePremium.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red_arena)), 0, s.length(), 0);
        togglePremium.setTitle(s);
        // Hidden by default; only the long press on the update badge makes it visible.
        togglePremium.setVisible(false);

        // Forces a redraw of the navigation view after the menu was rebuilt.
        navigationView.invalidate();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome; any other activity fails here with a
            // ClassCastException, before the observers below are registered.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Observe UserData
        UserData.getInstance(activity).addObserver(this);
        // Observe UpdateManager
        UpdateManager.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the same instance is detached and reattached
        // to a new activity, and onAttach and onDetach keep the observer registrations paired.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu");
        // Drops items that other fragments or the activity added, leaving the toolbar with only
        // the title set by updateTitle.
        menu.clear();
        updateTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_user_account, container, false);

        navigationView = root.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        profileImage = root.findViewById(R.id.profileImageView);
        profileName = root.findViewById(R.id.profileTextView);
        profileMail = root.findViewById(R.id.profileTextView2);

        // Runs only after the header views and the navigation view are looked up, since
        // populateMenu writes to all of them.
        populateMenu();

        final NestedScrollView scrollView = root.findViewById(R.id.scrollView);
        AppBarLayout appbarLayout = root.findViewById(R.id.appbar);
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // i runs from 0 when expanded to minus the total scroll range when collapsed, so
                // top padding grows linearly up to 80dp. With a range of 200px and i of -100,
                // padding is half of dpToPx(80).
                float padding = Math.abs(i) * Utils.dpToPx(80) * 1.0f / appBarLayout.getTotalScrollRange();
                scrollView.setPadding(0, (int) padding, 0, 0);
            }
        });


        logoutButton = root.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData.doLogout(activity);
            }
        });

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from both singletons so they stop holding this fragment and stop calling
        // populateMenu once no activity is available; activity is then nulled.
        UserData.getInstance(activity).deleteObserver(this);
        UpdateManager.getInstance().deleteObserver(this);
        activity = null;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        // Unknown ids fall through without action, and the method returns true for any item,
        // marking it as handled.
        switch (menuItem.getItemId()) {
            case R.id.nav_edit_account:
                Fragments.showUserAccountEditFragment(activity);
                break;
            case R.id.nav_edit_account_advanced:
                Fragments.showUserAccountEditAdvancedFragment(activity);
                break;
            case R.id.nav_aggiorna_db:
                UpdateManager.doUpdate(activity, UpdateManager.MODE_ALL, false, false);

                Analytics.Event.with(activity)
                        .name("e_aggiornaDBmanu")
                        .send();
                break;
            case R.id.nav_reset_db:
                // Asks for confirmation before resetting; only the positive button calls resetDB
                // and then hides the reset item again.
                Dialogs.Popup.getDialogBuilder(activity, null, getString(R.string.db_reset_confirm))
                        .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBManager.getInstance(activity).resetDB();
                                navigationView.getMenu().findItem(R.id.nav_reset_db).setVisible(false);
                                navigationView.invalidate();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.nav_backup:
                Dialogs.Popup.showBackupDialog(activity);
                break;
            case R.id.nav_info:
                Dialogs.Popup.showInfoDialog(activity);
                break;
            case R.id.nav_users_nearby:
                Fragments.showFantapazzistiNeiParaggi(activity);
                break;
            case R.id.nav_notifiche:
                Fragments.showNotificationPrefsFragment(activity, "dashSettings");
                break;
            case R.id.nav_support:
                activity.startEmailIntent();
                break;
            case R.id.nav_premium:
                activity.startPurchaseActivity("dashSettings");
                break;
            case R.id.nav_fb_community:
                activity.startBrowserIntent("https://social.example/groups/community");

                Analytics.Screen.with(activity)
                        .name("s_communityFB")
                        .send();
                break;
            case R.id.nav_gdpr:
                Analytics.Screen.with(activity)
                        .name("s_preferenzeDati")
                        .send();
                // The CMPSdk dialog is presented only when that SDK reports it has started;
                // otherwise the tap only sends the screen event.
                if (CMPSdk.getInstance(activity).isStarted()) {
                    CMPSdk.getInstance(activity).present(activity, true, 100);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.Screen.with(activity)
                .name("s_settings")
                .send();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests an update check each time the view is created; any change to the update count
        // that UpdateManager announces to its observers reaches update() and refreshes the badge.
        UpdateManager.doCheckUpdate(activity, null);
    }

    private void updateTitle() {
        activity.setTitle(this, getString(R.string.settings), "");
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores which singleton notified and its payload: a change from either one rebuilds the
        // header and the menu in full.
        populateMenu();
    }
}
