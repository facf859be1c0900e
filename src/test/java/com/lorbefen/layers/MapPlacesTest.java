package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.stub.WebStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The Map tab, place categories, address search, place detail and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPlacesTest.PhoneGeocoder.class)
public class MapPlacesTest {

    /** The phone's geocoder: every position is in France. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Ignores its arguments and max and returns one address with country code FR, which
         * MainActivity stores in the countryCode preferences.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    /**
     * Both fields are set in setUp; map is captured through getMapAsync and is captured again when
     * a test makes a new map tab.
     */
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        // Clears the group id kept in static DataHolder before MainActivity reads it.
        DataHolder.setGroupId(null);
        WebStandIn.pointAppAtMe();
        Launcher.phone(48.8566, 2.3522);
        // 1500 ms lets MainActivity's first loads and the member positions arrive before the map
        // is taken.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1500);
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        // Gives the getMapAsync callback a turn of the looper to assign map.
        Launcher.run(100);
    }



    /**
     * Titles in the map's marker order, so an index here is also an index into getMarkers.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Takes the first marker with that title; a missing title gives index -1 and get throws.
     */
    private Marker marker(String title) {
        return map.getMarkers().get(titles().indexOf(title));
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Runs the tab's fragment transaction now, so the map fragment is swapped before the next
        // line.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Opens category mode from the places menu, presses a category button and waits a second for
     * the places reply.
     */
    private void category(int button) {
        shadowOf(activity).clickMenuItem(R.id.menu_places);
        activity.findViewById(button).performClick();
        Launcher.run(1000);
    }

    @Test
    public void mapTabShowsMeAndNearbyGroupMembers() {
        // Three markers: the phone's own position plus two group members.
        assertEquals(3, map.getMarkers().size());
        assertTrue(titles().containsAll(List.of("Ann Martin", "Bob Durand", "Chloe Petit")));
        // The camera is centered on the phone's latitude set in setUp.
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals("FR", activity.getSharedPreferences("countryCode", Context.MODE_PRIVATE).getString("countryCode_", null));
        // Starting MainActivity also starts the location service.
        assertEquals(MyLocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // A member's info window is no place: it opens nothing.
        map.performInfoWindowClick(marker("Bob Durand"));
        // Nothing was started, so the member's info window opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapIsSetUpWhenApproximateLocationIsGrantedLater() {
        // A new map tab asks for the position; only approximate location is granted.
        String[] asked = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both permissions are denied first, so the new map tab's request gets no position.
        shadowOf(activity.getApplication()).denyPermissions(asked);
        // Leaving for tab 3 and coming back makes a new map tab, which asks for the position
        // again.
        tab(3);
        tab(0);
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        Launcher.run(500);
        // Only approximate location is granted, and the result is reported with fine denied and
        // coarse granted under request code 1000.
        shadowOf(activity.getApplication()).grantPermissions(asked[1]);
        activity.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Launcher.run(1000);
        // Approximate location alone is enough to center the camera and show the three markers.
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void leavingTheMapEndsItsMemberQueryAndPlaceLookup() {
        // Category mode on and off twice (each time off looks members up anew), then a category.
        for (int i = 0; i < 4; i++) {
            // Four clicks switch category mode on and off twice; each switch off looks the members
            // up again.
            shadowOf(activity).clickMenuItem(R.id.menu_places);
            Launcher.run(500);
        }
        category(R.id.eateriesIb);
        // Another tab while a place's details load, then Bob moves: nothing happens.
        map.performInfoWindowClick(marker("Thaï Marais"));
        // Leaving the map while the place's details load must drop that lookup.
        tab(3);
        // Moving u2 through GeoFire after leaving must not reach the map; the completion callback
        // is ignored.
        new GeoFire(FirebaseDatabase.getInstance().getReference("Location")).setLocation("u2", new GeoLocation(48.87, 2.34), (key, error) -> { });
        Launcher.run(1000);
        // Neither the place lookup nor the member query started an activity after the map was
        // left.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void categoryButtonShowsPlacesAndKeywordRefines() {
        category(R.id.eateriesIb);
        // the own position, then one marker per restaurant
        assertEquals(5, map.getMarkers().size());
        assertTrue(titles().contains("Trattoria Bastille"));

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // The search dialog is a framework AlertDialog, unlike the support dialogs on PlaceDetail.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ETaddress)).setText("thai food");
        // A keyword within the category narrows the markers to the phone's own plus one match.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.run(1000);
        assertEquals(2, map.getMarkers().size());
        assertTrue(titles().contains("Thaï Marais"));
        // Letters the URL cannot carry as they are go encoded.
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ETaddress)).setText("thaï");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.run(1000);
        assertTrue(titles().contains("Thaï Marais"));

        // Another category searches that category alone.
        activity.findViewById(R.id.bakeriesIb).performClick();
        // A different category button replaces the markers with that category's places.
        Launcher.run(1000);
        assertTrue(titles().contains("Boulangerie du Marais"));
    }

    @Test
    public void addressSearchPutsAMarkerOnThePickedPlace() {
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // Tapping the address field starts the autocomplete activity instead of taking typed text.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ETaddress).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();

        // The autocomplete activity is built from the exact request so its result can be sent back
        // to that request.
        Activity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, request).setup().get();
        ((EditText) autocomplete.findViewById(android.R.id.edit)).setText("sushi");
        ListView list = autocomplete.findViewById(android.R.id.list);
        // Picking the first suggestion sets the result that receiveResult hands back to
        // MainActivity.
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());

        Marker picked = marker("Sushi Seine");
        assertTrue(picked.isInfoWindowShown());
        // The picked place gets its info window shown and the camera moves onto its position.
        assertEquals(picked.getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void infoWindowOpensPlaceDetailWithItsActions() {
        category(R.id.eateriesIb);
        map.performInfoWindowClick(marker("Thaï Marais"));
        Launcher.run(1000);
        // The detail screen is started by action name, so the intent has no component to check.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorbefen.layers.PlaceDetail", detail.getAction());
        assertEquals("+33 1 99 00 12 02", detail.getStringExtra("phone_"));

        ActivityController<PlaceDetail> first = Robolectric.buildActivity(PlaceDetail.class, detail).setup();
        PlaceDetail screen = first.get();
        // CALL_PHONE is granted before the phone row is tapped, so the tap dials directly.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.ldPhoneTR).performClick();
        // The dial URI carries the number with its spaces removed.
        assertEquals("tel:+33199001202", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.ldWebTR).performClick();
        // The web row opens the in-app browser with the site address in weblink_.
        assertEquals("https://thai-marais.example/", shadowOf(screen).getNextStartedActivity().getStringExtra("weblink_"));
        screen.onDirectionsClick(null);
        // Directions start from the phone's position set in setUp.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?saddr=48.8566,2.3522&daddr=48.8"));
        screen.onShareClick(null);
        // Share goes through a chooser, so the shared text is inside the EXTRA_INTENT it wraps.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://maps.google.com/?q=place_id:lp-rest-thai", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.onAddFavClick(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(detail.getStringExtra("lat_"), screen.getSharedPreferences("homeLat", Context.MODE_PRIVATE).getString("homeLat_", null));
        screen.onAddFavClick(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertTrue(screen.getSharedPreferences("favlist", Context.MODE_PRIVATE).getString("favlist_", "").contains("Tha\u00ef Marais"));

        // Opened again as a details lookup that gave nothing sends it: shared and added. Both are
        // then closed, after which a call that ends brings nothing back.
        Intent bare = new Intent(detail);
        // Without address_ and url_ the screen behaves as after a details lookup that returned
        // nothing.
        bare.removeExtra("address_");
        bare.removeExtra("url_");
        ActivityController<PlaceDetail> again = Robolectric.buildActivity(PlaceDetail.class, bare).setup();
        again.get().onShareClick(null);
        share = shadowOf(again.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no place link, sharing falls back to a link built from the coordinates.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.google.com/maps/place/48.8"));
        again.get().onAddFavClick(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Adding still works and shows the added-favourite toast.
        assertEquals(screen.getString(R.string.added_fav), ShadowToast.getTextOfLatestToast());
        first.destroy();
        again.destroy();
        // A call going off-hook and back to idle after both screens are destroyed must start
        // nothing.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) again.get().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void webSiteOpensTheLinkUnderBothActionNames() {
        // Both action names must resolve to WebSite and load the weblink_ extra.
        for (String action : new String[]{"com.lorbefen.layers.WebSite", "com.lorbefen.locatenearby.WebSite"}) {
            Intent intent = new Intent(action).putExtra("weblink_", "https://thai-marais.example/");
            assertEquals(WebSite.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            WebSite site = Robolectric.buildActivity(WebSite.class, intent).setup().get();
            // The WebView's last loaded URL is the link from the intent.
            assertEquals("https://thai-marais.example/", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
