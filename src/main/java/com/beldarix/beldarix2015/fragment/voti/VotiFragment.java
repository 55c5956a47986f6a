/*
 * Opens the official votes page in the inherited web view, passing a fixed path and screen name in
 * the arguments.
 */
package com.beldarix.beldarix2015.fragment.voti;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.fragment.home.HomeWebFragment;

/**
 * The official votes of the matchdays (Tag.VOTI_UFFICIALI), as the league site's votes page.
 */
public class VotiFragment extends HomeWebFragment {

    public static Fragment create() {
        VotiFragment f = new VotiFragment();
        Bundle args = new Bundle();
        args.putString("url", "/fantacalcio/voti-ufficiali");
        args.putString("screen", "s_votiUfficiali");
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title is added here, not in create, because reading the string resource needs a
        // Context.
        getArguments().putString("title", context.getString(R.string.voti_ufficiali));
    }
}
