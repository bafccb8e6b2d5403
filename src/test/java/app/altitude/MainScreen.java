/*
 * Starts AltitudeActivity from its launcher intent for each test and drives it as a user would.
 * Static settings are reset, location permissions granted and the agreement preference written
 * before the activity is built. The helpers feed simulated GPS fixes, stub the geocoder, click
 * drawer rows, views and dialog buttons, and each then idles the main looper so posted work has
 * run before the test asserts. waitFor polls for results that a background task posts back later.
 */
package app.altitude;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import cyd.altitude.drawView.drawView;

import net.daum.mf.map.api.MapPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import elevation.ElevationServer;

/** Drives AltitudeActivity as the launcher starts it, for the tests. */
class MainScreen {
    final ActivityController<AltitudeActivity> controller;
    final AltitudeActivity activity;

    /** Settings of the app live in static fields: each test starts from the app's first values. */
    static void resetStatics() {
        // 3 asks both GPS and network updates, per the provider test in MainScreenTest.
        AltitudeActivity.Gps_Network = 3;
        AltitudeActivity.latlonLineOn = false;
        AltitudeActivity.mapRotation = false;
        // true selects the Kakao map, which the tests read through AltitudeActivity.kakaoMap.
        AltitudeActivity.kakaoOrGoogle = true;
        drawView.traceMark.isOn = false;
        drawView.traceMark.showOn = false;
        // The trace list is static, so points from an earlier test would otherwise still be there.
        drawView.traceMark.traceArray.clear();
        drawView.DistanceMark.isOn = false;
        drawView.CenterLine.isOn = false;
        // FileProvider keeps each authority's folders, which are new for every test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    MainScreen(boolean agreed) {
        resetStatics();
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its start can ask for location updates at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AltitudeActivity.PERMISSIONS);
        // commit writes at once, so the value is in place when the activity reads it; false makes
        // the consent dialog appear.
        app.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("agreed", agreed).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(AltitudeActivity.class, launcher).setup();
        activity = controller.get();
        new drawView(activity).setCenterLatLon(0, 0);
    }

    /** Started with consent already given, as every later start is. */
    static MainScreen start() {
        return new MainScreen(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: background tasks post back to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly 5 s, without failing; the caller's own
        // assert then reports the miss.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static HttpServer startElevationServer() throws Exception {
        // Serves heights from the CSV on the fixed port that the tests also name in their URLs.
        return new ElevationServer("stubs/server/elevation/heights.csv").start(ElevationServer.PORT);
    }

    LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    void answerAddress(String line) {
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, line);
        // The next reverse geocoding lookup answers with this one address.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
    }

    /** A fix from GPS; NaN leaves out the altitude or the bearing. */
    void fix(double latitude, double longitude, double altitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Leaving the altitude unset means the fix reports no altitude, which sends the screen to
        // the elevation service.
        if (!Double.isNaN(altitude))
            location.setAltitude(altitude);
        if (!Float.isNaN(bearing))
            location.setBearing(bearing);
        location.setAccuracy(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // past the 3 s update interval
        // Stamped after the clock has been advanced, so the fix carries the current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to listeners registered for the GPS provider.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    void drawer(int row) {
        ListView list = activity.findViewById(R.id.drawerList);
        // Clicks by position and id without a row view, which is enough for the drawer's click
        // handler.
        list.performItemClick(null, row, row);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row as a user does, through its view on screen, which must be there. */
    static void tapRow(ListView rows, int row) {
        idle();
        // Child index is the row minus the first visible position; e.g. first visible 3 and row 5
        // give child 2. An off-screen row has no child and fails the assert.
        View view = rows.getChildAt(row - rows.getFirstVisiblePosition());
        assertNotNull("row " + row + " is not on screen", view);
        rows.performItemClick(view, row, row);
    }

    /** The point lands inside the map view on screen. */
    static void assertOnMap(double latitude, double longitude) {
        // Converts the point to pixels inside the Kakao map view.
        MapPoint.PlainCoordinate p = MapPoint.mapPointWithGeoCoord(latitude, longitude).getMapPointScreenLocation();
        assertTrue(latitude + ", " + longitude + " is off the map", p.x >= 0 && p.x <= AltitudeActivity.kakaoMap.getWidth()
                && p.y >= 0 && p.y <= AltitudeActivity.kakaoMap.getHeight());
    }

    static Dialog dialog() {
        // The dialog shown most recently, which is the one a button press targets.
        return ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }
}
