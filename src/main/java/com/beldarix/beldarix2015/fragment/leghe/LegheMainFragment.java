/*
 * Lets the user reach a league in three ways: the add button hands LegheNewMainFragment to the
 * host activity, the public-leagues button opens a web dialog through the host, and the enter
 * button pulls the first URL out of the typed invite text and opens it the same way. Every web
 * dialog opened here reloads league teams through LegheData.doGetLgSquadre when it is dismissed.
 * The host is cast in onAttach and cleared in onDetach, and every click handler dereferences it,
 * so they rely on running only while attached.
 */
package com.beldarix.beldarix2015.fragment.leghe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LegheData;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Leagues home fragment: create a league, browse public leagues or join one via invite link.
 */
public class LegheMainFragment extends Fragment {
  private final static String TAG=LegheMainFragment.class.toString();

  private MaterialButton addLeagueButton;
  private MaterialButton publicLeaguesButton;
  private TextInputEditText inviteLinkField;
  private MaterialButton enterButton;
  // parent activity
  private BeldaRixHome activity;

  /**
   * Read in onCreate from the "referral" argument that create stored; it is null when create was
   * given null.
   */
  private String referral;

  /**
   * General purpose factory for building the fragment
   */
  public static LegheMainFragment create(String referral) {
    // The value goes into the arguments Bundle so it survives the framework recreating the
    // fragment through the empty constructor.
    LegheMainFragment fragment = new LegheMainFragment();
    Bundle args = new Bundle();
    args.putString("referral", referral);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns all matches in input order, including zero-length ones, because every part of the
   * pattern is optional; for input "x y" the result is "x", "", "y", "", so callers must skip
   * empty entries.
   */
  public static List<String> extractUrls(String input) {
    List<String> result = new ArrayList<String>();
    final String regex = "(((https?|ftp|telnet|file):((//)|(\\\\))+)?[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

    // CASE_INSENSITIVE lets an upper-case scheme such as "HTTPS:" match as well.
    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

    Matcher matcher = pattern.matcher(input);
    while (matcher.find()) {
      result.add(input.substring(matcher.start(0), matcher.end(0)));
    }

    return result;
  }

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * Fragment (e.g. upon screen orientation changes).
   */
  public LegheMainFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must be BeldaRixHome. Any other host fails attachment with a ClassCastException.
      activity=(BeldaRixHome) context;
    }
    catch (final ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the arguments set by create; an instance built without them gets null from
    // getArguments() and this line throws.
    referral=getArguments().getString("referral");
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing the menu removes items contributed by others, so this screen shows only the title
    // set through the host.
    menu.clear();
    activity.setTitle(this,getString(R.string.leghe),"");
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.fragment_leghe_main, container, false);
    addLeagueButton= view.findViewById(R.id.add_league_btn);
    addLeagueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          activity.showFragment(LegheNewMainFragment.create());
      }
    });
    publicLeaguesButton= view.findViewById(R.id.leghe_pubbliche_btn);
    publicLeaguesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.showWebDialogWithOTT("https://www.league-site.example/fantacalcio/lega/cerca", new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // The reload runs on every dismissal, whatever the user did inside the dialog.
            LegheData.doGetLgSquadre(activity,true,false);
          }
        });
      }
    });
    // INPT LINK PRIVATE LEAGUES
    inviteLinkField= view.findViewById(R.id.link_invito);
    enterButton= view.findViewById(R.id.entra_btn);
    enterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty field does nothing at all, not even clearing.
        if (inviteLinkField.getText().toString().length()>0) {

          List<String> urls=extractUrls(inviteLinkField.getText().toString());
          if (urls.size()>0) {
            String url="";
            // Use the first non-empty match; characters outside the pattern yield empty matches.
            for (String candidate : urls) {
              if (candidate.length()>0) {
                url=candidate;
                break;
              }
            }
            if (url.length()>0) {
              if (!url.startsWith("http") && !url.startsWith("https")) {
                url="https://"+url;
              }
              final String finalUrl=url;
              activity.showWebDialogWithOTT(finalUrl, new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  LegheData.doGetLgSquadre(activity,true,false);
                }
              });
            }
            // The field is cleared after any non-empty input, even when no usable URL was found.
            inviteLinkField.setText("");
          }
        }
      }
    });
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The host reference is dropped so the detached fragment no longer holds the activity.
    activity=null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    final int itemId=item.getItemId();

    return super.onOptionsItemSelected(item);
  }

}
