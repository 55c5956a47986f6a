/*
 * Shows the signed-in user's avatar, name and email in a NavigationView header, with menu entries
 * to edit the profile, edit advanced settings or log out. The UserData observer is added in
 * onAttach and removed in onDetach. Each notification with code 0 either redraws the header
 * through updateHeader or goes back once the session is no longer valid.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.content.Context;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Account drawer for the signed-in user. It observes UserData to refresh the header, or to go back
 * when the session ends. The host must be a BeldaRixHome.
 */
public class UserMenuFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener, Observer
{
    private BeldaRixHome activity;
    private NavigationView navigationView;

    /**
     * Reads the session's picture, name and email from the UserData singleton and fills the
     * header. It needs navigationView, so it can run only after onCreateView. Picasso resizes the
     * picture to 64 dp square before cropping it to a circle.
     */
    private void updateHeader()
    {
        final View headerView = navigationView.getHeaderView(0);
        ImageView profileImageView = headerView.findViewById(R.id.profileImageView);
        // Tapping the avatar opens the avatar creation screen.
        profileImageView.setOnClickListener(v -> Fragments.showUserAccountCreateAvatarFragment(activity));
        TextView nameTextView = headerView.findViewById(R.id.profileTextView);
        TextView emailTextView = headerView.findViewById(R.id.profileTextView2);

        Picasso.get()
                .load(UserData.getInstance(activity).UserSessionInfo.user_picture)
                .resize(Utils.dpToPx(64), Utils.dpToPx(64))
                .transform(new CropCircleTransformation())
                .into(profileImageView);

        nameTextView.setText(UserData.getInstance(activity).UserSessionInfo.user_name);
        emailTextView.setText(UserData.getInstance(activity).UserSessionInfo.user_mail);

        final Menu menu = navigationView.getMenu();
        // Clearing before adding keeps repeated header updates from stacking duplicate menu items.
        menu.clear();
        menu.add(0, R.id.nav_edit_account, 1, R.string.edit_profile_data).setIcon(R.drawable.menu_account_circle);
        menu.add(0, R.id.nav_edit_account_advanced, 1, R.string.edit_account_advanced).setIcon(R.drawable.menu_account_circle);
        menu.add(0, R.id.nav_logout, 1, getString(R.string.logout)).setIcon(R.drawable.ic_exit_to_app_black_48dp);
        navigationView.invalidate();
    }

    public static final String TAG = "RssMainFragment";

    /**
     * Creates a new instance with an empty argument bundle.
     */
    public static UserMenuFragment create()
    {
        UserMenuFragment f = new UserMenuFragment();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            activity = ((BeldaRixHome) context);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Paired with deleteObserver in onDetach, so the UserData singleton does not keep
        // notifying a detached fragment.
        UserData.getInstance(activity).addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes. onDetach and onAttach still run
        // around each activity change, so the observer is removed and added again with the new
        // host.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu");
        // Removes menu items added by others before setting the account title.
        menu.clear();
        setAccountTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_user_account, container, false);

        navigationView = layout.findViewById(R.id.navigation_view);
        // A null tint list keeps each menu icon's own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        updateHeader();

        return layout;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        UserData.getInstance(activity).deleteObserver(this);
        // Cleared after deleteObserver because that call still needs the activity as context.
        activity = null;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.nav_edit_account:
            {
                Fragments.showUserAccountEditFragment(activity);
                break;
            }
            case R.id.nav_edit_account_advanced:
            {
                Fragments.showUserAccountEditAdvancedFragment(activity);
                break;
            }
            case R.id.nav_logout:
            {
                UserData.doLogout(activity);
                break;
            }
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        if(menuItem.getItemId() == android.R.id.home)
        {
            // The home arrow acts like back; the item still passes to super afterwards.
            activity.onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.Screen.with(activity).name("s_account").send();
    }

    @Override
    public void update(Observable observable, Object i)
    {
        if (observable instanceof UserData)
        {
            // Only code 0 is handled, and the cast requires the argument to be an Integer.
            if(((int) i) == 0)
            {
                // With no view, neither a header refresh nor back navigation takes place.
                if (getView() == null)
                {
                    return;
                }

                if (UserData.getInstance(activity).isValidSession())
                {
                    updateHeader();
                }
                else
                {
                    // The session ended, so the account screen is closed.
                    activity.onBackPressed();
                }
            }
        }
    }

    private void setAccountTitle()
    {
        activity.setTitle(this, getString(R.string.account), "");
    }
}
