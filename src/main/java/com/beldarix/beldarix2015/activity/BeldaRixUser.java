package com.beldarix.beldarix2015.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.user.UserLoginEmailFragment;
import com.beldarix.beldarix2015.fragment.user.UserLoginFragment;
import com.beldarix.beldarix2015.fragment.user.UserRegistrationFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Login and registration. Started by startUserActivity for a result; once UserData holds a valid
 * session it finishes with RESULT_OK, back to BeldaRixHome.
 */
public class BeldaRixUser extends BeldaRixActivity implements Observer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new UserLoginFragment()).commit();
        }
        UserData.getInstance(this).addObserver(this);
    }

    @Override
    protected void onDestroy() {
        UserData.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (UserData.getInstance(this).isValidSession() && !isFinishing()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void goTo(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    public void goToLoginEmail() {
        goTo(new UserLoginEmailFragment());
    }

    public void goToRegister() {
        goTo(UserRegistrationFragment.create(UserRegistrationFragment.ViewMode.NEW, "register"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle) {
        setTitle(fragv, title, subtitle, null);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle, Drawable icon) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }
}
