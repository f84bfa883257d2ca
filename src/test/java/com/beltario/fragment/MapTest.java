/*
 * Tests the map tab of TabHolderActivity against the back end. Members of each kind register and
 * post a random position to the map URL. A viewer then signs in at a fixed position, set as the
 * GPS last known location, and the test reads the map's markers once they appear. Markers are
 * matched by exact latitude and longitude, since Double.toString output parses back to the same
 * double. Titles and icons depend on the viewer's kind: shoppers see role names, while owners see
 * member names, coloured pins and a profile dialog with a call button. One test holds back the
 * background download to check that a result arriving after destroy is ignored.
 */
package com.beltario.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.beltario.TestSupport;
import com.beltario.activity.R;
import com.beltario.activity.TabHolderActivity;
import com.beltario.utils.JSONParser;
import com.beltario.utils.URLs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Spreads members over random positions so that a position picks out one member's marker.
     */
    private final Random random = new Random();

    @Before
    public void setUp() {
        TestSupport.startBackEnd();
    }

    /* A member of that kind, who has posted a position of its own to the map; returns {name, latitude, longitude, id}. */
    private String[] placed(String kind) {
        String name = kind + System.nanoTime();
        String id = TestSupport.register(name, "password1", kind, "");
        // Latitude falls in [-60, 60) and longitude in [-170, 170); for example, nextDouble 0.5
        // gives 0.0 for both.
        String lat = String.valueOf(-60 + 120 * random.nextDouble()), lng = String.valueOf(-170 + 340 * random.nextDouble());
        new JSONParser().makeHttpRequest(URLs.url_map, "POST", Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", id),
                new BasicNameValuePair("latitude", lat), new BasicNameValuePair("longitude", lng)));
        // Index 0 is the title an owner sees, 1 and 2 are the exact posted strings for parsing
        // back, and 3 is the id for later queries.
        return new String[] {name + " Member", lat, lng, id};
    }

    /* Signs the viewer in at a known position and opens its home tab; returns the map once its markers are placed. */
    private GoogleMap openHome(TabHolderActivity[] host, String kind, double lat, double lng) {
        String viewer = "viewer" + System.nanoTime();
        TestSupport.register(viewer, "password1", kind, "");
        TestSupport.signIn(viewer, "password1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The shadow LocationManager returns this fix as the GPS last known location, which the
        // tab reports as the viewer's own position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The activity goes back to the caller through the one-element array, since the method
        // returns the map.
        host[0] = Robolectric.buildActivity(TabHolderActivity.class).setup().get();
        GoogleMap map = ((MapView) host[0].findViewById(R.id.map)).getMap();
        // Markers arrive after a background download, so the test polls until the viewer's own
        // marker shows at its position.
        TestSupport.waitFor(() -> !markersAt(map, lat, lng).isEmpty());
        assertEquals(viewer + " Member", markersAt(map, lat, lng).get(0).getTitle());
        return map;
    }

    private static List<Marker> markersAt(GoogleMap map, double lat, double lng) {
        List<Marker> at = new ArrayList<Marker>();
        // Exact double comparison; callers pass values parsed from the same strings that were
        // posted.
        for (Marker m : map.markers) {
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) at.add(m);
        }
        return at;
    }

    /* The one marker at the member's position, which has the given title. */
    private static Marker markerOf(GoogleMap map, String[] member, String title) {
        List<Marker> at = markersAt(map, Double.parseDouble(member[1]), Double.parseDouble(member[2]));
        // Exactly one marker must sit at the position, which also guards against duplicates.
        assertEquals(1, at.size());
        assertEquals(title, at.get(0).getTitle());
        return at.get(0);
    }

    @Test
    public void memberMapPlacesEachMemberByKindAndPostsOwnPosition() {
        String[] shopper = placed("shopper"), ambassador = placed("ambassador");
        // The auction_master kind is expected under the title Area Manager.
        String[] areaManager = placed("auction_master"), countryManager = placed("country_manager");
        GoogleMap map = openHome(new TabHolderActivity[1], "shopper", 50.5, 4.25);

        markerOf(map, shopper, "Shopper");
        markerOf(map, ambassador, "Ambassador");
        markerOf(map, areaManager, "Area Manager");
        markerOf(map, countryManager, "Country Manager");
        // The map URL, queried with the placed shopper's id, must include the viewer's 50.5, 4.25
        // position, showing the tab posted it.
        assertTrue(new JSONParser().makeHttpRequest(URLs.url_map, "POST", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("user_id", shopper[3]))).toString().contains("\"latitude\":\"50.5\",\"longitude\":\"4.25\""));
    }

    @Test
    public void ownerMapTapOpensTheMembersProfileAndCallsIt() {
        String[] shopper = placed("shopper"), ambassador = placed("ambassador"), areaManager = placed("auction_master");
        TabHolderActivity[] host = new TabHolderActivity[1];
        GoogleMap map = openHome(host, "owner", -33.5, 151.25);

        // An owner sees the member's name as the title instead of the role, and a blue pin for
        // shoppers.
        Marker marker = markerOf(map, shopper, shopper[0]);
        assertEquals(R.drawable.pinblue, marker.getIcon().resourceId);
        assertEquals(R.drawable.pingreen, markerOf(map, ambassador, ambassador[0]).getIcon().resourceId);
        // Members of kind auction_master get no marker on an owner's map.
        assertEquals(0, markersAt(map, Double.parseDouble(areaManager[1]), Double.parseDouble(areaManager[2])).size());

        // Tapping the marker opens the member's profile dialog, taken as the latest dialog.
        map.tap(marker);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals(shopper[0], ((TextView) profile.findViewById(R.id.textView_findname)).getText().toString());
        assertEquals("Belgium", ((TextView) profile.findViewById(R.id.textView_country)).getText().toString());
        assertEquals("Shopper", ((TextView) profile.findViewById(R.id.textView_usertypemap)).getText().toString());
        assertEquals("+3212345678", ((TextView) profile.findViewById(R.id.textview_phonemap)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.textview_emailmap)).getText().toString().endsWith("@mail.example"));
        // Call starts an ACTION_CALL intent from the host activity with a tel: URI of the
        // profile's phone.
        profile.findViewById(R.id.button_findcall).performClick();
        Intent call = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3212345678", call.getDataString());
    }

    @Test
    public void downloadFinishingAfterTheMapIsClosedIsDropped() {
        // Collects tasks sent to AsyncTask's executor instead of running them, so the test decides
        // when the download runs.
        List<Runnable> tasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<TabHolderActivity> home = Robolectric.buildActivity(TabHolderActivity.class).setup();
        GoogleMap map = ((MapView) home.get().findViewById(R.id.map)).getMap();
        // Running the first task does the background work. Its result reaches the main looper but
        // is delivered only by the idle below, which comes after destroy.
        tasks.get(0).run();
        home.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty marker list shows the late result was dropped.
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void radioButtonsSwitchTheMapType() {
        TabHolderActivity[] host = new TabHolderActivity[1];
        GoogleMap map = openHome(host, "shopper", 10.5, 20.5);
        // The satellite button selects the hybrid type, not plain satellite.
        host[0].findViewById(R.id.rb_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        host[0].findViewById(R.id.rb_terrain).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        host[0].findViewById(R.id.rb_normal).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }
}
