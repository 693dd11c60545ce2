/*
 * Shows one branch on a Google map and can hand it to Google Maps for turn-by-turn navigation.
 * onCreate first resolves the branch. It reads the branch id from the intent, restores the saved
 * form data and picks the matching Branch from it. With no data it leaves for the splash screen,
 * and with no matching branch it leaves for ReminderActivity. It then swaps a fresh MapFragment
 * into the layout and waits for onMapReady, which centers the camera on the branch and adds a
 * labeled marker. The navigation button reads the same branch field, so both depend on
 * resolveBranch having run first.
 */
package com.bralevio.toyotoshi;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevio.toyotoshi.config.Hardcode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.bralevio.toyotoshi.model.beans.Branch;
import com.bralevio.toyotoshi.webapi.FormData;

import java.util.ArrayList;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.receiver.BaseReceiver;

public class MapActivity extends AppActivity implements BroadcastApp, OnMapReadyCallback {

    /**
     * Intent extra key for the branch id; it is read as a long, and a missing extra yields 0.
     */
    public static final String BRANCH_ID = "Branch.id";
    /**
     * Google Maps zoom level used when centering on the branch; higher values zoom closer.
     */
    private static final float ZOOM_LEVEL = 13f;

    private FormData formData;
    /**
     * JSON of the restored form data; it is non-null only after a successful restore, and it is
     * the guard that keeps loadRawFormData from restoring twice.
     */
    private String rawFormData;
    private ArrayList<Branch> branches;
    /**
     * The branch whose id matched the intent extra, or null when none did.
     */
    private Branch branch;
    private GoogleMap map;
    /**
     * Marker added in onMapReady, kept so a later callback can remove it before adding a new one.
     */
    private Marker myMarker;

    private ImageView navigation;

    private MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView; goBack and reset only call finish, so the rest of onCreate
        // still runs and later code must cope with a null branch.
        resolveBranch();

        removeTitleBar();
        setContentView(R.layout.map_activity);

        labelStyle((TextView) findViewById(R.id.title));

        findViewById(R.id.back).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            }
        );

        mapRender();

        navigation = (ImageView) findViewById(R.id.navigation_btn);
        navigation.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNav();
                }
            }
        );
    }

    /**
     * Builds a google.navigation URI from the branch coordinates and limits the intent to the
     * Google Maps package so no other app handles it; for example lat 1.5 and lng -2.25 give
     * google.navigation:q=1.5,-2.25.
     */
    private void openNav() {
        if (branch == null) {
            return;
        }
        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + branch.getLat() + "," + branch.getLng());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.google_maps_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    private void resolveBranch() {
        long branchId = getIntent().getLongExtra(MapActivity.BRANCH_ID, 0);

        loadRawFormData();

        // Relies on loadRawFormData having set formData just above; without it the screen has
        // gone back to the splash.
        if (formData == null) {
            return;
        }
        // Branches are parsed from the restored form data and searched in order; the loop returns
        // on the first match, so duplicate ids resolve to the earliest entry.
        branches = Branch.extractBranches(formData.getData());

        for (Branch branch : branches) {
            if (branch.getId() == branchId) {
                this.branch = branch;
                return;
            }
        }

        // Reached only when no branch matched, leaving branch null.
        goBack();
    }

    /**
     * Restores FormData and keeps both the object and its JSON form; when restore gives null, the
     * activity is sent back to the splash screen.
     */
    private void loadRawFormData() {
        if (rawFormData != null) {
            return;
        }

        Gson gson = new Gson();

        formData = FormData.restore(this);
        // A null formData leaves the JSON null, which triggers reset below; otherwise the JSON is
        // only logged.
        rawFormData = formData == null ? null : gson.toJson(formData.getData());

        if (rawFormData == null) {
            reset();
        } else {
            Logcat.debug("FormData: " + rawFormData);
        }
    }

    /**
     * Restarts from SplashActivity and closes this screen.
     */
    private void reset() {
        Intent intent = new Intent(this, SplashActivity.class);

        startActivity(intent);
        finish();
    }

    private void mapRender() {
        GoogleMapOptions options = new GoogleMapOptions()
            .zoomGesturesEnabled(true)
            .tiltGesturesEnabled(true)
            .scrollGesturesEnabled(true)
            .rotateGesturesEnabled(true);

        FragmentTransaction fragmentTransaction =
            getFragmentManager().beginTransaction();
        MapFragment myMapFragment =
            (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // Any map fragment already in the container is removed in the same transaction that adds
        // the new one, so the container holds a single map.
        if (myMapFragment != null) {
            fragmentTransaction.remove(myMapFragment);
        }

        mapFragment = MapFragment.newInstance(options);

        fragmentTransaction.add(R.id.map, mapFragment);
        fragmentTransaction.commit();

        // Registers this activity's onMapReady as the callback; the map arrives asynchronously.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back always goes to ReminderActivity rather than to whichever screen came before.
     */
    private void goBack() {
        Intent intent = new Intent(this, ReminderActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void labelStyle(TextView label) {
        Typeface typeface = Typeface.createFromAsset(
            getAssets(), "fonts/Roboto-Medium.ttf"
        );

        label.setTypeface(typeface);
    }

    @Override
    public String getActivityName() {
        return this.getClass().getCanonicalName();
    }

    @Override
    public ArrayList<BaseReceiver> provideReceivers() {
        return new ArrayList<>();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Removes the marker from an earlier callback so repeated calls don't stack markers.
        if (myMarker != null) {
            myMarker.remove();
        }

        // No matching branch was found; the activity is already leaving.
        if (branch == null) {
            return;
        }

        LatLng mylocation = new LatLng(branch.getLat(), branch.getLng());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, ZOOM_LEVEL));

        // Marker size comes from dimension resources converted to pixels, so it scales with screen
        // density.
        Bitmap myicon = resizeMapIcons(
            R.drawable.marker_icon,
            getResources().getDimensionPixelSize(R.dimen.marker_ww),
            getResources().getDimensionPixelSize(R.dimen.marker_hh)
        );

        MarkerOptions marker = new MarkerOptions();

        marker.position(mylocation);
        marker.icon(BitmapDescriptorFactory.fromBitmap(myicon));
        marker.title(branch.getName());
        marker.snippet(branch.getAddress());

        myMarker = map.addMarker(marker);

        // Opens the info window at once so the name and address show without a tap.
        myMarker.showInfoWindow();
    }

    /**
     * Decodes the drawable at full size and scales it to exactly width by height pixels, ignoring
     * aspect ratio; filtering is off, so scaling samples nearest pixels.
     */
    public Bitmap resizeMapIcons(int resourceId, int width, int height) {
        Bitmap bitmap = BitmapFactory
            .decodeResource(getResources(), resourceId);

        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    @Override
    protected ArrayList<Sqlite> getDatabaseModels() {
        return null;
    }

    @Override
    protected String getDatabaseName() {
        return "toyotoshi";
    }

    @Override
    protected int getDatabaseVersion() {
        return Hardcode.DATABASE_VERSION;
    }

    @Override
    public String getLogcatLegend() {
        return "TOYOTOSHI";
    }

    @Override
    public boolean isLogcatEnabled() {
        return false;
    }
}
