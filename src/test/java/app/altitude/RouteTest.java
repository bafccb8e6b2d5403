/*
 * Drives the main screen through MainScreen's helpers and checks the ruler, route recording and
 * the saved-route list against both the screen and LocationDbHelper's tables. Taps reach the map
 * as real touch events, and the stub MapView turns their pixels into coordinates, so geo() gives
 * the same point a tap at that pixel produced and expected values can be worked out from it. Much
 * of what is checked lives in static fields read after MainScreen.start():
 * AltitudeActivity.kakaoMap and drawView's DistanceMark and traceMark. Stored routes come either
 * from recorded fixes or straight from addRoute.
 */
package app.altitude;

import static app.altitude.MainScreen.dialog;
import static app.altitude.MainScreen.idle;
import static app.altitude.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import cyd.altitude.drawView.drawView;
import cyd.altitude.trace.AltitudeShowTraceActivity;

import net.daum.mf.map.api.MapPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Ruler, route recording and saved routes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Adds the map's offset in the window so the event, dispatched from the decor view, lands at
     * the map's own pixel (x, y); down and up share one point with no move between them, so the
     * stub MapView reports a single tap, not a drag.
     */
    static void tapMap(MainScreen screen, int x, int y) {
        int[] at = new int[2];
        AltitudeActivity.kakaoMap.getLocationInWindow(at);
        View window = screen.activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        idle();
    }

    /**
     * The coordinate under map pixel (x, y) for the current centre, zoom and rotation, so it must
     * be called while the map is as it was at the tap.
     */
    static LatLng geo(int x, int y) {
        MapPoint.GeoCoordinate g = MapPoint.mapPointWithScreenLocation(x, y).getMapPointGeoCoord();
        return new LatLng(g.latitude, g.longitude);
    }

    @Test
    public void rulerSumsTheDistancesBetweenTaps() {
        MainScreen screen = MainScreen.start();
        AltitudeActivity.kakaoMap.setZoomLevel(8, false);   // 32 m a pixel
        screen.click(R.id.rulerButton);
        assertTrue(drawView.DistanceMark.isOn);

        // Two legs: 200 pixels east, then 140 pixels south; at 32 m a pixel that is 6,400 m and
        // 4,480 m, hence the 6.4 km check on the first.
        tapMap(screen, 60, 160);
        tapMap(screen, 260, 160);
        tapMap(screen, 260, 300);
        double first = screen.activity.CalculationByDistance(geo(60, 160), geo(260, 160));
        double second = screen.activity.CalculationByDistance(geo(260, 160), geo(260, 300));
        assertEquals(6.4, first, 0.05);
        // The expected label cuts each leg to two decimals before adding and the sum to three,
        // cutting rather than rounding, so a leg of 6.4019 km counts as 6.40.
        double sum = (int) (first * 100) / 100.0 + (int) (second * 100) / 100.0;
        assertEquals("거리 합계 " + (int) (sum * 1000) / 1000.0 + "km", screen.text(R.id.distanceText));
        // The ruler's start moves to the latest tap, so a next tap would measure from (260, 300).
        assertEquals(geo(260, 300), drawView.DistanceMark.startLatLng);

        screen.click(R.id.rulerButton);
        drawView overlay = screen.activity.findViewById(R.id.drawView);
        assertEquals(overlay.NOPOINT, overlay.getDistanceOrder());
        assertEquals(0.0, overlay.getSumDistance(), 0);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.distanceText).getVisibility());
    }

    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void recordedRouteIsSavedOrDropped() {
        MainScreen screen = MainScreen.start();
        LocationDbHelper db = screen.activity.dbHelper;
        screen.answerAddress("강원도 평창군");
        screen.fix(37.5, 127.0, 10, Float.NaN);
        screen.drawer(10);
        assertTrue(drawView.traceMark.isOn);
        assertEquals(1, drawView.traceMark.id);
        assertEquals("ON", ((NavigationAdapter) ((ListView) screen.activity.findViewById(R.id.drawerList)).getAdapter()).getItem(10).attribute);
        screen.fix(37.5, 127.001, 10, Float.NaN);       // about 88 m on
        screen.fix(37.5, 127.00101, 10, Float.NaN);     // under a metre: too close to the last point
        // Only two points are kept, in memory and in the trace table alike: the first fix and the
        // one 88 m on.
        assertEquals(2, drawView.traceMark.traceArray.size());
        assertEquals(2, count(db.selectTraceDB(1)));

        // The positive answer keeps the route as one tracezone row, whose column 1 holds the trace
        // number and column 7 the geocoded address.
        screen.drawer(10);
        press(AlertDialog.BUTTON_POSITIVE);
        Cursor zone = db.selectTraceZoneDB();
        assertTrue(zone.moveToFirst());
        assertEquals(1, zone.getInt(1));
        assertEquals("강원도 평창군", zone.getString(7));
        zone.close();

        screen.drawer(10);
        assertEquals(2, drawView.traceMark.id);
        screen.fix(37.6, 127.0, 10, Float.NaN);
        // The neutral answer drops route 2: its trace rows are deleted and no tracezone row is
        // added.
        screen.drawer(10);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, count(db.selectTraceDB(2)));
        assertEquals(1, count(db.selectTraceZoneDB()));
    }

    static void addRoute(LocationDbHelper db, int number, double[][] points) {
        AltitudeRecords records = new AltitudeRecords();
        for (double[] p : points) {
            AltitudeRecords.TraceRecord point = records.getTraceDB();
            point.tracenumber = number;
            point.latitude = p[0];
            point.longitude = p[1];
            db.insertTraceDB(point);
        }
        AltitudeRecords.TraceZoneRecord zone = records.getTraceZoneDB();
        zone.tracenumber = number;
        zone.addr = "경로 " + number;
        db.insertTraceZoneDB(zone);
    }

    @Test
    public void savedRouteIsChosenDeletedAndShown() {
        MainScreen screen = MainScreen.start();
        addRoute(screen.activity.dbHelper, 4, new double[][]{{36.0, 128.0}});
        addRoute(screen.activity.dbHelper, 5, new double[][]{{37.5, 127.0}, {37.6, 127.1}, {37.7, 127.0}});
        // Route 4's address becomes the text "null", which the list shows as no address.
        screen.activity.dbHelper.getWritableDatabase().execSQL("UPDATE tracezone SET addr = ? WHERE tracenumber = ?", new Object[]{"null", 4});
        screen.drawer(11);
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        AltitudeShowTraceActivity routes = Robolectric.buildActivity(AltitudeShowTraceActivity.class, started.intent).setup().get();
        ListView list = routes.findViewById(R.id.LocationListView);
        assertEquals(2, list.getCount());
        // Row 0's view, with its address GONE, is passed back as the recycled view for row 1, so
        // this also proves the adapter makes the address visible again.
        View reused = list.getAdapter().getView(0, null, list);   // no address: hidden
        assertEquals(View.GONE, reused.findViewById(R.id.address).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, reused, list).findViewById(R.id.address).getVisibility());

        MainScreen.tapRow(list, 0);
        routes.findViewById(R.id.deleteBtn).performClick();
        idle();
        dialog().findViewById(R.id.OkBtn).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals(0, count(screen.activity.dbHelper.selectTraceDB(4)));

        MainScreen.tapRow(list, 0);
        routes.findViewById(R.id.locationBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(routes).getResultCode());
        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        idle();

        assertEquals(5, drawView.traceMark.id);
        assertTrue(drawView.traceMark.showOn);
        assertEquals(3, drawView.traceMark.traceArray.size());
        for (AltitudeRecords.TraceRecord point : drawView.traceMark.traceArray)
            MainScreen.assertOnMap(point.latitude, point.longitude);
        // The map centres on the middle of the route's bounding box, (37.5+37.7)/2 = 37.6 and
        // (127.0+127.1)/2 = 127.05, and zooms to fit those corners.
        MapPoint.GeoCoordinate center = AltitudeActivity.kakaoMap.getMapCenterPoint().getMapPointGeoCoord();
        assertEquals(37.6, center.latitude, 1e-5);
        assertEquals(127.05, center.longitude, 1e-5);
        assertEquals(MapScale.getKakaoZoomValue(37.5, 127.0, 37.7, 127.1), AltitudeActivity.kakaoMap.getZoomLevel());
    }

    @Test
    public void distancesAreTruncatedBySizeAndSummed() {
        MainScreen screen = MainScreen.start();
        drawView overlay = screen.activity.findViewById(R.id.drawView);
        // Input distance and expected sum: in these samples whole units are kept from 100 up, one
        // decimal in the tens, two below ten and three below one, cut rather than rounded (12.37
        // gives 12.3).
        double[][] cases = {{123.9, 123.0}, {12.37, 12.3}, {3.456, 3.45}, {0.0567, 0.056}};
        for (double[] c : cases) {
            overlay.changeDistanceOrder(overlay.NOPOINT);
            overlay.setDistance(c[0]);
            assertEquals(c[1], overlay.getSumDistance(), 0);
        }
        // With no reset, the next distance adds to the sum: 0.056 + 0.056 = 0.112.
        overlay.setDistance(0.0567);
        assertEquals(0.112, overlay.getSumDistance(), 0);
    }

    @Test
    public void traceNumbersAndCopiedRoutes() {
        MainScreen screen = MainScreen.start();
        LocationDbHelper db = screen.activity.dbHelper;
        // After routes 7 and 8 the next number is 9, one past the highest stored rather than the
        // count of routes plus one.
        assertEquals(1, db.getNextTraceNumber());
        addRoute(db, 7, new double[][]{{37.123456, 127.5}, {37.2, 127.6}});
        addRoute(db, 8, new double[][]{{35.0, 129.0}});
        assertEquals(9, db.getNextTraceNumber());

        drawView.traceMark.id = 7;
        db.copyTraceDbToArray(7);
        assertEquals(2, drawView.traceMark.traceArray.size());
        assertEquals(7, drawView.traceMark.traceArray.get(0).tracenumber);
        assertEquals(37.123456, drawView.traceMark.traceArray.get(0).latitude, 1e-5);
        // A number with no rows leaves the array empty rather than keeping route 7's points.
        db.copyTraceDbToArray(99);
        assertFalse(drawView.traceMark.traceArray.size() > 0);
    }
}
