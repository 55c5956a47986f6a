/*
 * Shows a paged list of users near the device, after getting notification and fine-location
 * permissions and one location fix. When the view is created, verifyPermissions runs the
 * notification check, the location check and isLocationReady in that order. Each denial goes to
 * onRequestPermissionsResult, which asks again, shows a snackbar, or sends the user to the app
 * settings; the return from settings arrives in onActivityResult. A granted path ends in
 * requestLocation, which stores latitude and longitude in fields that the search button and
 * SearchNearbyTask read. Results fill NearbyUsersAdapter: the first page replaces the list, and
 * later pages requested by the endless scroll listener are appended by offset.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.LgUser;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.service.SingleShotLocationProvider;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.EndlessRecyclerViewScrollListener;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNearbyFragment extends Fragment {

    /**
     * Log tag used by the permission checks and by the location callback.
     */
    public static final String TAG = "UserNearbyFragment";

    /**
     * Host activity, cast in onAttach and set to null in onDetach; the async task checks it for
     * null before hiding the progress overlay.
     */
    private BeldaRixHome host;
    private EmptyRecyclerView usersList;
    private TextView emptyView;
    private MaterialButton searchButton;
    private RadioGroup distanceGroup;

    /**
     * Latest search started; onStop cancels it only while its status is RUNNING.
     */
    private SearchNearbyTask searchTask;
    private NearbyUsersAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private AdManagerAdView adView;

    /**
     * A pair of zeros means there is no fix yet: the search button refuses to search until
     * requestLocation has replaced both values.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Radius of the last search; searchMore reuses it, so later pages keep the distance chosen for
     * the first page.
     */
    private int radiusKm = 5;
    private ArrayList<String> userIds;

    /**
     * Factory that attaches an arguments bundle with nothing put into it.
     */
    public static UserNearbyFragment create()
    {
        UserNearbyFragment fragment = new UserNearbyFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts a background search with the current session ids and the stored coordinates. Offset 0
     * asks for the first page and replaces the list, while a positive offset appends. Each call
     * overwrites searchTask, so onStop can cancel only the latest task.
     */
    private void search(int radius, int offset)
    {
        this.searchTask = new SearchNearbyTask(UserData.getInstance(host).UserSessionInfo.user_id, UserData.getInstance(host).UserSessionInfo.sess_id, latitude, longitude, radius, offset);
        this.searchTask.execute();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it opens the rationale
     * dialog, whose continue button requests the permission with code 101, and returns false so
     * verifyPermissions stops here.
     */
    private boolean checkLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(host, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale("Per la funzionalità 'Pallonauti nei paraggi' Pallonauta richiede il permesso di localizzazione.", Manifest.permission.ACCESS_FINE_LOCATION, 101);

            Log.v(TAG, "No Fine Location Perm");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Below API 33 there is no runtime notification permission, so it returns true. On 33 and up,
     * a missing grant triggers a request with code 103 and returns false.
     */
    private boolean checkNotificationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(host, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 103);
                Log.v(TAG, "No NotificationPerm");
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's system details page; when the user comes back, onActivityResult sees code
     * 105 and runs the whole permission chain again.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", host.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 105); // 105 è un codice arbitrario
    }

    /**
     * With a null rationale the permission is requested directly. Otherwise a dialog asks first,
     * and declining it leaves the screen through host.onBackPressed without requesting anything.
     */
    private void requestPermissionWithRationale(final String rationale, final String permission, final int requestCode) {
        if (rationale == null) {
            requestPermissions(new String[]{permission}, requestCode);
        } else {
            Dialogs.Popup.getDialogBuilder(host, rationale)
                    .setPositiveButton(R.string.continua, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            host.onBackPressed();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Called only when the user has not bought ad removal; the view is made visible only in
     * onAdLoaded, so a failed load leaves its visibility unchanged.
     */
    private void loadAd(View view) {
        this.adView = view.findViewById(R.id.adManagerAdView_Classifiche);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * A null array leaves the list untouched. Offset 0 empties the adapter before adding, so a new
     * search replaces the old results; for later pages the item decorations are invalidated and
     * the new users are appended after the existing ones.
     */
    protected void loadUsersNearby(JSONArray arr, int offset) throws Exception
    {
        if (arr != null) {
            List<LgUser> users = LgUser.fromJSONArray(arr);
            if(offset == 0) {
                adapter.clear();
            } else {
                usersList.invalidateItemDecorations();
            }
            adapter.addUsers(users);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 105 is the return from the app settings page; the permissions are checked again
        // because the user may have granted them there.
        if (requestCode == 105) {
            if (verifyPermissions()) {
                requestLocation();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            this.host = (BeldaRixHome) context;

        } catch (ClassCastException e) {
            // The host must be a BeldaRixHome. Any other activity fails at attach time with a
            // descriptive ClassCastException.
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userIds = new ArrayList<>();
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so the coordinates, the radius and the
        // running task survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Drops any items already in the menu before setting this screen's title.
        menu.clear();
        setActionBarTitle();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_nearby, container, false);
        // A new adapter is built each time the view is created, so a rebuilt view starts with an
        // empty list even though the retained fragment keeps its other state.
        this.adapter = new NearbyUsersAdapter(host);
        this.emptyView = view.findViewById(R.id.emptyview);
        this.usersList = view.findViewById(R.id.usernearby_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        usersList.setLayoutManager(layoutManager);
        // Example: after two full pages totalItemsCount is 40, 40 % 20 is 0, and searchMore(40)
        // asks for users from offset 40. With 35 users the last page was short, so nothing more is
        // fetched.
        this.scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // load the next page only when the current one was full (20 users per page)
                if(totalItemsCount % 20 == 0) {
                    searchMore(totalItemsCount);
                }
            }
        };
        usersList.addOnScrollListener(scrollListener);
        usersList.setAdapter(this.adapter);
        // Shown in place of the list, with the no-users text, while the adapter holds no items.
        usersList.setEmptyView(emptyView, R.string.no_users_found);

        this.searchButton = view.findViewById(R.id.nearby_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero for both coordinates is the no-fix marker left by the field initializers.
                if (latitude == 0 && longitude == 0) {
                    Utils.Toast.show(getView(), R.string.posizione_non_disponibile);
                } else {
                    // An unchecked group, or any other id, keeps the previous radiusKm, which is 5
                    // at first.
                    switch (distanceGroup.getCheckedRadioButtonId()) {
                        case R.id.distance_20km:
                            radiusKm = 20;
                            break;
                        case R.id.distance_100km:
                            radiusKm = 100;
                            break;
                        case R.id.distance_5km:
                            radiusKm = 5;
                            break;
                        default:
                            break;
                    }
                    search(radiusKm, 0);
                }
            }
        });
        // Assigned after the click listener is attached; this works because the listener reads the
        // group only when the button is clicked.
        this.distanceGroup = view.findViewById(R.id.distance_radiogroup);
        if (!host.purchaseNoAds()) {
            loadAd(view);
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // The ad view exists only if loadAd ran. Destroying and clearing it here keeps the
        // retained fragment from holding a view from a destroyed layout.
        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the retained fragment does not keep the activity; any code that runs after
        // detach must check host for null.
        host = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 103) { // Gestione tua richiesta POST_NOTIFICATIONS
            // An empty grantResults counts as a denial and falls into the else branch, the same as
            // an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permesso notifiche concesso: ora controlla e richiedi il permesso di localizzazione
                if (checkLocationPermission()) {
                    if (isLocationReady()) {
                        requestLocation();
                    }
                }
            } else {
                // Permesso notifiche negato
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.POST_NOTIFICATIONS)) {
                    // shouldShowRequestPermissionRationale separates a plain refusal from a
                    // permanent one. A plain refusal gets a long snackbar that asks again. A
                    // permanent one gets an indefinite snackbar that leads to the settings page,
                    // because the system will not show the prompt again.
                    String rationale = "Devi consentire la ricezione di notifiche per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_LONG, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                checkNotificationPermission(); // Richiede di nuovo il permesso
                            }
                        }
                    });
                } else {
                    // l'utente ha selezionato "Non mostrare più"
                    String rationale = "Devi consentire la ricezione di notifiche per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings();
                        }
                    });
                }
            }

        } else if (requestCode == 101) { // Gestione tua richiesta ACCESS_FINE_LOCATION
            // Same split for fine location. A grant goes straight to requestLocation, because this
            // code is requested only after the notification step has passed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permesso di localizzazione concesso
                if (isLocationReady()) {
                    requestLocation();
                }
            } else {
                // Permesso di localizzazione negato
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Spiega all'utente perché abbiamo bisogno del permesso e invitalo ad accettare
                    String rationale = "Devi consentire l'accesso alla posizione per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_LONG, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                        }
                    });
                } else {
                    //l'utente ha selezionato "Non mostrare più"
                    String rationale = "Devi consentire l'accesso alla posizione per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(); // Apri le impostazioni di Android così l'utente può abilitare i permessi
                        }
                    });
                }
            }
        } else if (requestCode == 102) {// Gestione tua richiesta ACCESS_BACKGROUND_LOCATION
            // Code 102 is requested only from the snackbar below, and a grant requests a fix
            // directly.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permesso di localizzazione in background concesso
                requestLocation();
            } else {
                // Permesso di localizzazione in background negato
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // Spiega all'utente perché abbiamo bisogno del permesso e invitalo ad accettare
                    String rationale = "Devi consentire l'accesso alla posizione anche quando l'app è chiusa o non in uso per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_LONG, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 102);
                        }
                    });
                } else {
                    // l'utente ha selezionato "Non mostrare più"
                    String rationale = "Devi consentire l'accesso alla posizione anche quando l'app è chiusa o non in uso per continuare";
                    showSnackbar(rationale, getString(R.string.continua), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppSettings(); // Apri le impostazioni di Android così l'utente può abilitare manualmente i permessi
                        }
                    });
                }
            }
        } else if (requestCode == 104) {
            // Gestione tua richiesta ACCESS_BACKGROUND_LOCATION
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Mostra uno Snackbar persuasivo
                showBackgroundLocationHint();
            }
            // Runs whether or not background location was granted, so one fix is requested in
            // either case; a denial only adds the hint snackbar.
            requestLocation();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports the screen view each time the fragment resumes.
        Analytics.Screen.with(host).name("s_usernearby").send();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchTask != null) {
            // Only a running task is cancelled. Its onPostExecute then returns early, so the
            // overlay is hidden here instead.
            if(searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
                if (host != null)
                    host.hideProgressOverlay();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // First pass of the chain when the view appears; any false result leaves the rest to the
        // permission callbacks.
        if (verifyPermissions())
            requestLocation();
    }

    /**
     * Builds a snackbar on the fragment's root view, allows up to five lines of text, and lifts it
     * 30 dp above its usual bottom margin. The cast requires CoordinatorLayout layout params, or
     * it throws ClassCastException. It also needs the fragment's view to exist when called.
     */
    public void showSnackbar(String msg, String action, int duration, View.OnClickListener clickListener) {
        Snackbar snackbar = Snackbar.make(getView(), msg, duration);
        View sbview = snackbar.getView();
        TextView textView = sbview.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbview.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                params.bottomMargin + Utils.dpToPx(30));
        sbview.setLayoutParams(params);
        snackbar.setAction(action, clickListener);
        snackbar.show();
    }

    public boolean verifyPermissions() {
        // Evaluates left to right and stops at the first false: a missing notification grant
        // prevents the location check, so only one permission prompt is open at a time.
        return checkNotificationPermission() && checkLocationPermission() && isLocationReady();
    }

    /**
     * Always returns true, so verifyPermissions depends only on the two permission checks.
     */
    private boolean isLocationReady() {
        return true;
    }

    /**
     * Shows an indefinite snackbar. Its button re-requests background location with code 104 when
     * the system will still prompt, or opens the app settings when it will not.
     */
    private void showBackgroundLocationHint() {
        String message = "Per una migliore esperienza ti invitiamo a concedere il permesso di localizzazione anche quando l'app è chiusa o non in uso.";
        showSnackbar(message, getString(R.string.edit), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // Richiedi permesso come qualsiasi altra richiesta
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            104); // Stesso requestCode del tuo handler onRequestPermissionsResult
                } else {
                    // Mostra queste opzioni solo se "Non mostrare più" è stato scelto
                    openAppSettings();
                }
            }
        });
    }

    /**
     * Called by the scroll listener with the current item count as the offset.
     */
    private void searchMore(int offset) {
        search(radiusKm, offset);
    }

    /**
     * Requests one fix; the callback stores the coordinates and brings the search button to full
     * opacity. No search starts here; the user still has to press the button.
     */
    private void requestLocation() {
        SingleShotLocationProvider.requestSingleUpdate(host, new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                searchButton.setAlpha(1);
                Log.v(TAG, latitude + " " + longitude);
            }
        });
    }

    private void setActionBarTitle() {
        host.setTitle(this, getString(R.string.fantapazzisti_nei_paraggi), null);
    }

    // ==========================================
    //
    //    A S Y N C     T A S K      S T U F F
    //
    // ==========================================
    private class SearchNearbyTask extends AsyncTask<String, Void, APIResponse> {

        /**
         * Snapshot of the search inputs taken at construction. Latitude and longitude hide the
         * fragment's fields, so a fix arriving mid-request does not alter this request, and
         * onPostExecute reads this offset.
         */
        int userId;
        String sessionId;
        double latitude;
        double longitude;
        int radius;
        int offset;

        public SearchNearbyTask(int user_id, String sess_id, double latitude, double longitude, int radiusKm, int offset)
        {
            this.userId = user_id;
            this.sessionId = sess_id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radiusKm;
            this.offset = offset;
        }

        @Override
        protected APIResponse doInBackground(String... params)
        {
            return BeldaRixAPIUser.getUsersNearby(this.userId, this.sessionId, this.latitude, this.longitude, this.radius, this.offset);
        }

        @Override
        protected void onPreExecute() {
            // Overlay shown before the request; it is hidden in onPostExecute, or in onStop when
            // the task is cancelled.
            host.showProgressOverlay();
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            // A cancelled task does nothing further, because onStop has already hidden its
            // overlay.
            if (isCancelled()) return;

            if (host != null)
                host.hideProgressOverlay();

            if (response != null) {
                // A non-empty message is shown for every status except 2. Status 2 calls
                // startUserActivity(true, true), and status 0 shows only the message. Status 1
                // carries the users array under "users"; a parse error is printed and leaves the
                // list as it was.
                if (response.msg.length() > 0 && response.status != 2) {
                    Dialogs.Popup.getDialog(host, response.msg).show();
                }

                if (response.status == 2) {
                    host.startUserActivity(true, true);
                } else if (response.status == 0) {
                } else if (response.status == 1) {

                    JSONObject data = response.data;

                    try {
                        JSONArray usersArray = data.optJSONArray("users");
                        loadUsersNearby(usersArray, offset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null response is reported as a connection error toast.
                Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }
    }

    //============================================
    //
    //       U S E R S     A D A P T E R
    //
    //============================================
    class NearbyUsersAdapter extends RecyclerView.Adapter<NearbyUsersAdapter.UserViewHolder> {

        private Context context;
        /**
         * Backing list for the rows; it is changed only through addUsers and clear, so the
         * notifications stay in step with it.
         */
        public List<LgUser> users;

        public OnItemClickListener clickListener;

        public NearbyUsersAdapter(Context context) {
            this.context = context;
            this.users = new ArrayList<>();
        }

        /**
         * Appends and notifies only the new range: with 20 users held and 20 arriving, positions
         * 20 to 39 are reported as inserted.
         */
        public void addUsers(List<LgUser> newUsers) {
            int currentSize = users.size();
            users.addAll(newUsers);
            notifyItemRangeInserted(currentSize, newUsers.size());
        }

        /**
         * Full reset through notifyDataSetChanged, since every position is removed.
         */
        public void clear() {
            users.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            holder.bind(users.get(position));
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_nearby_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView avatarView;
            TextView nameView;
            MaterialButton actionButton;

            public UserViewHolder(View view) {
                super(view);
                avatarView = view.findViewById(R.id.user_avatar);
                nameView = view.findViewById(R.id.user_name);
                actionButton = view.findViewById(R.id.user_button);
                view.setOnClickListener(this);
            }

            /**
             * Loads the avatar with a placeholder, scaled into a 40 dp square and cropped to a
             * circle. Each bind replaces the button listener, so a recycled holder acts on the
             * user it currently shows.
             */
            void bind(final LgUser user) {
                Picasso.get()
                        .load(user.pictureUrl)
                        .placeholder(R.drawable.avatar_anonimo)
                        .resize(Utils.dpToPx(40), Utils.dpToPx(40))
                        .centerInside()
                        .transform(new CropCircleTransformation())
                        .into(avatarView);

                nameView.setText(user.name);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the contact page address from the user's uid and opens it through
                        // host.showWebDialogWithOTT.
                        String url = "https://www.pallonauta.example/contattami/" + String.valueOf(user.uid) + "?showContentOnly=1&os=android&token=YOUR_API_TOKEN";
                        host.showWebDialogWithOTT(url, null);
                    }
                });
            }

            @Override
            public void onClick(View view) {
                // Row clicks are forwarded only when a listener has been set on the adapter.
                if (clickListener != null) {
                    clickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
