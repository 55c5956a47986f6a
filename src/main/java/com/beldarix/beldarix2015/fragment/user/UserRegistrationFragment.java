/*
 * Hosts a two-step registration wizard in a StepperLayout, whose step fragments are built by the
 * inner StepAdapter. The ViewMode given to create chooses the layout, the starting step, the title
 * and whether UserData.doGetUserDetails is called. NEW starts at step 0, while EDIT and COMPLETE
 * make that call and open on step 1. While attached, the fragment observes UserData and moves the
 * stepper forward on code 2 or back on code 1, so other components can drive navigation by
 * notifying UserData.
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

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.data.UserData;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import java.util.Observable;
import java.util.Observer;

public class UserRegistrationFragment extends Fragment implements Observer {

    public static final String TAG = "UserRegFragment";
    private StepperLayout stepperLayout;
    private BeldaRixActivity activity;
    private StepAdapter stepAdapter;
    private ViewMode viewMode;
    /**
     * Referral id taken from the arguments and passed only to the second step.
     */
    private String referral;

    public enum ViewMode {
        NEW,
        EDIT,
        COMPLETE
    }

    public UserRegistrationFragment() { }

    /**
     * Instances must be built here, because onCreate reads the Bundle set here and dereferences
     * getArguments() directly.
     */
    public static UserRegistrationFragment create(ViewMode viewMode, String referralId) {
        UserRegistrationFragment fragment = new UserRegistrationFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", viewMode);
        args.putString("referral", referralId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BeldaRixActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        UserData.getInstance(activity).addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        referral = this.getArguments().getString("referral");
        viewMode = (ViewMode)this.getArguments().getSerializable("mode");
        // A missing mode falls back to NEW.
        if (viewMode == null) {
            viewMode = ViewMode.NEW;
        }

        setHasOptionsMenu(true);

        // EDIT and COMPLETE call UserData.doGetUserDetails before any view exists; in those modes
        // step 1 fills its fields from UserSessionInfo.
        if (viewMode != ViewMode.NEW) {
            UserData.doGetUserDetails(activity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v(TAG, "onCreateOptionsMenu");
        // Removes every item from the menu passed in, so this screen shows no menu entries, then
        // sets the title.
        menu.clear();
        updateTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(viewMode == ViewMode.NEW ? R.layout.fragment_user_reg_main_tabs : R.layout.fragment_user_reg_main, container, false);

        stepAdapter = new StepAdapter(getChildFragmentManager(), activity);

        stepperLayout = rootView.findViewById(R.id.stepperLayout);
        // Start position is 0 in NEW mode and 1 otherwise, so EDIT and COMPLETE open directly on
        // the second step.
        stepperLayout.setAdapter(stepAdapter, viewMode == ViewMode.NEW ? 0 : 1);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserData.getInstance(activity).deleteObserver(this);
        // Cleared after deregistering so no reference to the detached activity is kept.
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Code 2, which the step 1 next button sends, advances the stepper, and code 1 moves it
        // back; other codes do nothing, though a non-Integer data value makes the cast throw.
        if ((observable instanceof UserData)&&((Integer)data==2)) {
            stepperLayout.proceed();
        }
        if ((observable instanceof UserData)&&((Integer)data==1)) {
            stepperLayout.onBackClicked();
        }
    }

    class StepAdapter extends AbstractFragmentStepAdapter {

        public StepAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public Step createStep(int position) {
            // Any position other than 0 or 1 returns null; getCount limits the stepper to these
            // two.
            switch (position) {
                case 0:
                    return UserRegistrationStep1Fragment.create(viewMode);
                case 1:
                    return UserRegistrationStep2Fragment.create(viewMode, referral);
            }
            return null;
        }

        @Override
        @NonNull
        public StepViewModel getViewModel(@IntRange(from = 0) int position) {
            StepViewModel.Builder builder = new StepViewModel.Builder(context);
            switch (position) {
                case 0:
                    builder
                    .setEndButtonLabel(R.string.avanti)
                    .setTitle(R.string.step1);
                    break;
                case 1:
                    builder
                    .setBackButtonLabel(R.string.indietro)
                    .setBackButtonVisible(viewMode == ViewMode.COMPLETE ? false : true)
                    .setEndButtonLabel(R.string.fatto)
                    .setTitle(R.string.step2);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported position: " + position);
            }
            return builder.create();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void updateTitle() {
        // COMPLETE and NEW each have their own title, and EDIT falls through to the edit-profile
        // title.
        activity.setTitle(this,
                getString(
                        viewMode == ViewMode.COMPLETE ? R.string.complete_account :
                        (viewMode == ViewMode.NEW ? R.string.create_account : R.string.edit_profile_data)),
                "");
    }

}
