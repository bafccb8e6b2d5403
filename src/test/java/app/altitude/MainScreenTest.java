/*
 * Robolectric tests of the main screen: consent on first start, how a fix is shown, coordinate
 * formats and their saved choices, provider choice, update frequency, map kind, latitude/longitude
 * lines, map rotation, drawer rows and the help pages. Further tests check DMS formatting, the
 * transverse Mercator origins, map zoom values and the elevation parser on their own. A local
 * elevation HTTP server runs for the whole class. Screen tests go through MainScreen and read
 * results from views, static fields of AltitudeActivity and the location requests held by the
 * shadow LocationManager.
 */
package app.altitude;

import static app.altitude.MainScreen.dialog;
import static app.altitude.MainScreen.idle;
import static app.altitude.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import cyd.altitude.coord.CoordinateFormat;
import cyd.altitude.coord.LatLonTmDialog;
import cyd.altitude.coord.TransverseMercator;
import cyd.altitude.drawView.drawView;
import cyd.altitude.elevation.ElevationDownloader;
import cyd.altitude.elevation.ElevationParser;
import cyd.altitude.help.helpActivity;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

import net.daum.mf.map.api.MapPoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import elevation.ElevationServer;

/** What the main screen does itself, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One server shared by every test, started before the first and stopped after the last.
     */
    static HttpServer elevationServer;

    @BeforeClass
    public static void startElevationServer() throws Exception {
        elevationServer = MainScreen.startElevationServer();
    }

    @AfterClass
    public static void stopElevationServer() {
        elevationServer.stop(0);
    }

    /**
     * An empty list means the screen asked no updates from that provider.
     */
    static List<LocationRequest> requests(MainScreen screen, String provider) {
        return shadowOf(screen.locationManager()).getLocationRequests(provider);
    }

    @Test
    public void consentIsAskedOnFirstStartOnly() {
        MainScreen first = new MainScreen(false);
        Dialog consent = dialog();
        assertTrue(consent.isShowing());
        // Before consent is given, no GPS updates are asked.
        assertTrue(requests(first, LocationManager.GPS_PROVIDER).isEmpty());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(first.activity.getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("agreed", false));
        assertFalse(requests(first, LocationManager.GPS_PROVIDER).isEmpty());

        // A second start reads the saved agreement, so no new dialog appears and the latest one is
        // still the first consent dialog.
        Robolectric.buildActivity(AltitudeActivity.class).setup();
        assertSame(consent, dialog());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        MainScreen screen = new MainScreen(false);
        // The neutral button is the refusal and finishes the activity.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void fixShowsAltitudeAddressCoordinatesAndMovesTheMap() {
        MainScreen screen = MainScreen.start();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            LocationRequest request = requests(screen, provider).get(0);
            // The defaults are a 3000 ms interval and a 10 m minimum distance, for both providers.
            assertEquals(3000, request.getIntervalMillis());
            assertEquals(10f, request.getMinUpdateDistanceMeters(), 0);
        }
        screen.answerAddress("서울특별시 중구 세종대로 110");
        screen.fix(37.5665, 126.978, 38.4, Float.NaN);
        // A 38.4 m altitude shows as whole metres, 38.
        assertEquals("고도 38m", screen.text(R.id.altitudeText));
        assertEquals("서울특별시 중구 세종대로 110", screen.text(R.id.addressText));
        assertEquals("위도 37.5665, 경도 126.978", screen.text(R.id.latlonText));
        MapPoint.GeoCoordinate center = AltitudeActivity.kakaoMap.getMapCenterPoint().getMapPointGeoCoord();
        assertEquals(37.5665, center.latitude, 1e-9);
        assertEquals(126.978, center.longitude, 1e-9);
    }

    @Test
    public void fixWithoutAltitudeIsAskedOfTheElevationService() throws Exception {
        MainScreen screen = MainScreen.start();
        screen.fix(37.5512, 126.9882, Double.NaN, Float.NaN);
        // The fix has no altitude, so the height comes back later from the local elevation server;
        // waitFor idles until the text changes.
        MainScreen.waitFor(() -> screen.text(R.id.altitudeText).equals("고도 262m"));
        assertEquals("고도 262m", screen.text(R.id.altitudeText));
    }

    @Test
    public void coordinateDisplayFollowsTheDialogAndIsReadAtStart() {
        MainScreen screen = MainScreen.start();
        screen.fix(37.5, 127.0, 50, Float.NaN);
        // Drawer row 1 opens the coordinate display dialog.
        screen.drawer(1);
        Dialog d = dialog();
        d.findViewById(R.id.dmsRadioBtn).performClick();
        d.findViewById(R.id.eastRadioBtn).performClick();
        for (int box : new int[]{R.id.tmCheckBox, R.id.mgrsCheckBox, R.id.utmCheckBox})
            ((CheckBox) d.findViewById(box)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);

        // 37.5 is 37º30'0.0" and 127.0 is 127º0'0.0" in degrees, minutes and seconds.
        assertEquals("위도 37º30'0.0\", 경도 127º0'0.0\"", screen.text(R.id.latlonText));
        // The expected TM text uses the same converter, which leaves its result in the static X
        // and Y.
        new TransverseMercator().convert(37.5, 127.0, TransverseMercator.EAST);
        assertEquals(String.format("TM X %.2f, Y %.2f", TransverseMercator.X, TransverseMercator.Y), screen.text(R.id.tmText));
        assertEquals("MGRS " + MGRS.from(Point.point(127.0, 37.5)), screen.text(R.id.mgrsText));
        assertEquals("UTM " + UTM.from(Point.point(127.0, 37.5)), screen.text(R.id.utmText));
        // Zone 52 follows from floor((127 + 180) / 6) + 1, and band S covers 32º to 40º north.
        assertTrue(screen.text(R.id.mgrsText).startsWith("MGRS 52S"));

        MainScreen again = MainScreen.start();
        again.fix(37.5, 127.0, 50, Float.NaN);
        // A new start shows the rows chosen before, with the same TM text.
        assertEquals(View.VISIBLE, again.activity.findViewById(R.id.utmText).getVisibility());
        assertEquals(screen.text(R.id.tmText), again.text(R.id.tmText));

        again.drawer(1);
        ReflectionHelpers.setStaticField(LatLonTmDialog.class, "mContext", null);   // the process was killed
        // After recreate, the coordinate dialog that was open shows again with the UTM box still
        // checked.
        again.controller.recreate();
        idle();
        assertTrue(((CheckBox) dialog().findViewById(R.id.utmCheckBox)).isChecked());
    }

    @Test
    public void locationServiceCodeOfEachRadioButtonPicksTheProviders() {
        MainScreen screen = MainScreen.start();
        // Each pair is a radio button and the code it sets: GPS only is 1, network only is 2, both
        // is 3.
        int[][] choices = {{R.id.serviceRadio2, 1}, {R.id.serviceRadio3, 2}, {R.id.serviceRadio1, 3}};
        for (int[] choice : choices) {
            screen.drawer(4);
            dialog().findViewById(choice[0]).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(choice[1], AltitudeActivity.Gps_Network);
            // GPS is asked unless the code is 2, network unless it is 1.
            assertEquals(choice[1] != 2, !requests(screen, LocationManager.GPS_PROVIDER).isEmpty());
            assertEquals(choice[1] != 1, !requests(screen, LocationManager.NETWORK_PROVIDER).isEmpty());
        }
    }

    @Test
    public void updateFrequencyAsksUpdatesAgain() {
        MainScreen screen = MainScreen.start();
        screen.drawer(5);
        Dialog d = dialog();
        NumberPicker picker = d.findViewById(R.id.numberPicker);
        // The listener is fetched by reflection to call it as a turn of the wheel would.
        NumberPicker.OnValueChangeListener turned = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        assertEquals(10, picker.getValue());
        turned.onValueChange(picker, 10, 11);   // one step of the distance is 10 m
        assertEquals(20, picker.getValue());
        turned.onValueChange(picker, 20, 5);
        turned.onValueChange(picker, 5, 4);     // a step stops at either end of the picker
        assertEquals(0, picker.getValue());
        turned.onValueChange(picker, 0, 9995);
        // One step up from 9995 stops at the top, 10000.
        turned.onValueChange(picker, 9995, 9996);
        assertEquals(10000, picker.getValue());
        // Switching to time shows the current interval of 3 s.
        d.findViewById(R.id.time).performClick();
        assertEquals(3, picker.getValue());
        turned.onValueChange(picker, 3, 7);
        press(AlertDialog.BUTTON_POSITIVE);

        LocationRequest request = requests(screen, LocationManager.GPS_PROVIDER).get(0);
        assertEquals(7000, request.getIntervalMillis());
        // The distance set before switching to time is kept, so the new request has both 7000 ms
        // and 10000 m.
        assertEquals(10000f, request.getMinUpdateDistanceMeters(), 0);
    }

    @Test
    public void mapKindSwitchesBetweenKakaoAndGoogle() {
        MainScreen screen = MainScreen.start();
        screen.click(R.id.mapKindButton);
        ((RadioGroup) dialog().findViewById(R.id.radio_group)).check(R.id.google_radiobtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(AltitudeActivity.kakaoOrGoogle);
        // With Google chosen, the Kakao view is released and a fragment tagged googlemap takes its
        // place.
        assertNull(AltitudeActivity.kakaoMap);
        assertNotNull(screen.activity.getSupportFragmentManager().findFragmentByTag("googlemap"));

        screen.click(R.id.mapKindButton);
        ((RadioGroup) dialog().findViewById(R.id.radio_group)).check(R.id.kakao_radiobtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AltitudeActivity.kakaoOrGoogle);
        assertTrue(AltitudeActivity.kakaoMap.isShown());
        // Going back to Kakao removes the Google fragment.
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("googlemap"));
    }

    @Test
    public void latLonLinesShowTheMapCentreAndItsAltitude() throws Exception {
        MainScreen screen = MainScreen.start();
        screen.drawer(2);
        ((ToggleButton) dialog().findViewById(R.id.showLatLonToggleButton)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AltitudeActivity.latlonLineOn);
        assertTrue(drawView.CenterLine.isOn);
        // Drawer row 2 shows its new state as ON.
        assertEquals("ON", ((NavigationAdapter) ((android.widget.ListView) screen.activity.findViewById(R.id.drawerList)).getAdapter()).getItem(2).attribute);

        // The same point as the elevation test, so the server answers 262 m for the map centre.
        AltitudeActivity.kakaoMap.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.5512, 126.9882), false);
        MainScreen.waitFor(() -> screen.text(R.id.centerText).endsWith("262m"));
        assertEquals("지도 중심: 위도 37.55120, 경도 126.98820, 고도 262m", screen.text(R.id.centerText));
    }

    @Test
    public void mapRotationTurnsTheMapToTheBearing() {
        MainScreen screen = MainScreen.start();
        screen.drawer(3);
        ((ToggleButton) dialog().findViewById(R.id.showLatLonToggleButton)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // With rotation on, a bearing of 90 turns the map by 90.
        screen.fix(37.5, 127.0, 10, 90f);
        assertEquals(90f, AltitudeActivity.kakaoMap.getMapRotationAngle(), 0);

        screen.drawer(3);
        ((ToggleButton) dialog().findViewById(R.id.showLatLonToggleButton)).setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);
        screen.fix(37.6, 127.0, 10, 45f);
        // With rotation off, the map stays at 0 even though the fix has a bearing of 45.
        assertEquals(0f, AltitudeActivity.kakaoMap.getMapRotationAngle(), 0);
    }

    @Test
    public void drawerRowsFollowNavigationArray() {
        MainScreen screen = MainScreen.start();
        android.widget.ListView list = screen.activity.findViewById(R.id.drawerList);
        assertEquals(14, list.getAdapter().getCount());
        // Rows 0, 6, 9 and 12 are titles, rows 2, 3 and 10 start OFF, and row 7 has no attribute
        // text.
        for (int title : new int[]{0, 6, 9, 12})
            assertNotNull(list.getAdapter().getView(title, null, list).findViewById(R.id.drawer_title));
        for (int onOff : new int[]{2, 3, 10})
            assertEquals("OFF", ((android.widget.TextView) list.getAdapter().getView(onOff, null, list).findViewById(R.id.draw_menu2)).getText());
        assertNotNull(list.getAdapter().getView(7, null, list).findViewById(R.id.draw_menu_noattr));
    }

    /**
     * Down at downX and up at x 50 ms later, both at y 10; equal x is a tap, and 200 after 50 is a
     * 150 px move to the right.
     */
    static void tap(View view, float x, float downX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void helpTurnsItsThreePages() {
        MainScreen screen = MainScreen.start();
        screen.drawer(13);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(helpActivity.class.getName(), started.getComponent().getClassName());
        helpActivity help = Robolectric.buildActivity(helpActivity.class, started).setup().get();
        ViewFlipper flipper = help.findViewById(R.id.viewFlipper);
        ImageView progress = help.findViewById(R.id.helpProgress);

        // A tap turns to page 1 and shows the second progress image.
        tap(flipper, 50, 50);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.help_progress2, shadowOf(progress.getDrawable()).getCreatedFromResId());
        tap(flipper, 200, 50);   // a swipe to the right turns back
        // One step back from page 0 wraps round to the last page, 2.
        tap(flipper, 200, 50);
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(R.drawable.help_progress3, shadowOf(progress.getDrawable()).getCreatedFromResId());
        // The x button closes the help screen.
        help.findViewById(R.id.x).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void degreesToDegreesMinutesSeconds() {
        assertEquals("37º30'0.0\"", CoordinateFormat.dmsFromLatLon(37.5));
        assertEquals("-37º30'0.0\"", CoordinateFormat.dmsFromLatLon(-37.5));
        assertEquals("-0º30'0.0\"", CoordinateFormat.dmsFromLatLon(-0.5));
        // 0.978º is 58.68', and 0.68' is 40.8".
        assertEquals("126º58'40.8\"", CoordinateFormat.dmsFromLatLon(126.978));
        // 0.0000027º is about 0.0097", shown rounded as 0.01.
        assertEquals("127º0'0.01\"", CoordinateFormat.dmsFromLatLon(127.0000027));
        assertEquals("35º13'0.0\"", CoordinateFormat.dmsFromLatLon(35.2166666));   // 60 seconds carry
        // The seconds round up to 60 and carry into the degree, giving -36º.
        assertEquals("-36º0'0.0\"", CoordinateFormat.dmsFromLatLon(-35.9999999));
    }

    @Test
    public void transverseMercatorOriginsAndDefault() {
        TransverseMercator tm = new TransverseMercator();
        int[][] origins = {{TransverseMercator.WEST, 125}, {TransverseMercator.CENTER, 127},
                {TransverseMercator.EAST, 129}, {TransverseMercator.EASTSEA, 131}};
        for (int[] origin : origins) {
            tm.convert(38, origin[1], origin[0]);
            // At 38º north on its own central meridian, each origin maps to 600000 and 200000.
            assertEquals(600000.0, TransverseMercator.X, 1e-6);
            assertEquals(200000.0, TransverseMercator.Y, 1e-6);
        }
        tm.convert(37.5665, 126.978, TransverseMercator.CENTER);
        double x = TransverseMercator.X, y = TransverseMercator.Y;
        assertEquals(551960, x, 100);   // about 55.5 km south and 1.9 km west of the origin
        assertEquals(198060, y, 100);
        // JEJUDO and the unknown 99 give the same X and Y as CENTER.
        for (int unknown : new int[]{TransverseMercator.JEJUDO, 99}) {
            tm.convert(37.5665, 126.978, unknown);
            assertEquals(x, TransverseMercator.X, 0);
            assertEquals(y, TransverseMercator.Y, 0);
        }
    }

    @Test
    public void mapScaleZoomValues() {
        MapScale.screenWidth_px = 1440;   // MapScale's default: the main screen sets the display's own
        // The same point on both ends gives Kakao level 1 and Google level 15.
        assertEquals(1, MapScale.getKakaoZoomValue(37.5, 127, 37.5, 127));
        assertEquals(3, MapScale.getKakaoZoomValue(37.5, 127, 37.51, 127));
        assertEquals(10, MapScale.getKakaoZoomValue(37.5, 127, 38.5, 127));
        assertEquals(15, MapScale.getGoogleZoomValue(37.5, 127, 37.5, 127));
        assertEquals(8, MapScale.getGoogleZoomValue(37.5, 127, 38.5, 127));
        // 156543.03 m × cos 60º / 2 to the power 1 is 39135.76 m per dp.
        assertEquals(39135.76, MapScale.getDistancePerDP(null, 1, 60, MapScale.GOOGLE), 0.01);
    }

    static String parse(String xml) throws Exception {
        // The XML is fed to the parser as UTF-8 bytes.
        return new ElevationParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void elevationParserReadsGoodEmptyAndBrokenAnswers() throws Exception {
        // A complete answer gives the elevation text as it stands.
        assertEquals("262.5", parse("<?xml version=\"1.0\"?><ElevationResponse><status>OK</status><result>"
                + "<location><lat>37.5</lat><lng>127</lng></location><elevation>262.5</elevation>"
                + "<resolution>9.5</resolution></result></ElevationResponse>"));
        // No result, cut-off XML and an HTTP error from the local server all give an empty string.
        assertEquals("", parse("<ElevationResponse><status>ZERO_RESULTS</status></ElevationResponse>"));
        assertEquals("", parse("<ElevationResponse><result><elevation>26"));
        assertEquals("", new ElevationDownloader().loadXmlFromNetwork(   // an HTTP error
                "http://localhost:" + ElevationServer.PORT + "/maps/api/elevation/xml?locations=x"));
    }
}
