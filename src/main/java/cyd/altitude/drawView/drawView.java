/*
 * Draws a transparent overlay above a map with up to three layers: a recorded trace as a polyline,
 * a touch ruler whose segments are labelled with distances, and a crosshair. onDraw picks the
 * layers by their on flags. The trace is projected from latitude and longitude through the Kakao
 * or Google map chosen on AltitudeActivity. Ruler points come from touches in onTouchEvent, while
 * their distances are pushed in from outside through setDistance. All marks live in static
 * holders, so every instance shares them and each constructor's init clears them.
 */
package cyd.altitude.drawView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import app.altitude.AltitudeActivity;
import app.altitude.AltitudeRecords;

import java.util.ArrayList;

import net.daum.mf.map.api.MapPoint;

public class drawView extends View {

    /**
     * Static, so the ruler points, distances and paints are shared by every drawView and outlive
     * any single view.
     */
    public static DistanceMark distanceMark = new DistanceMark();
    public static TraceMark traceMark = new TraceMark();
    public static CenterLine centerLine = new CenterLine();
    /**
     * Ruler states: NOPOINT draws nothing, STARTPOINT draws only the first touched point, and
     * NEXTPOINT draws the whole path with its labels.
     */
    public final int STARTPOINT = 111, NEXTPOINT = 112, NOPOINT = 110;

    private int distanceOrder;

    public drawView(Context context) {
        super(context);
        init();
    }

    public drawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public drawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Segment i-1 to i is labelled with distanceArray[i-1], so the distance list must hold one
     * entry per segment; entries are added only by setDistance.
     */
    private void distanceDraw(Canvas canvas) {
        if (distanceOrder == NOPOINT) return;
        int markArraySize = distanceMark.xyArray.size();
        if (markArraySize <= 0) return;
        if (distanceOrder == STARTPOINT) {
            Point startPoint = (Point) distanceMark.xyArray.get(0);
            canvas.drawCircle(startPoint.x, startPoint.y, distanceMark.radius, distanceMark.pointPaint);
        } else if (distanceOrder == NEXTPOINT) {
            Point startPoint = (Point) distanceMark.xyArray.get(0);
            for (int i = 1; i < markArraySize; i++) {
                Point endPoint = (Point) distanceMark.xyArray.get(i);
                canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, distanceMark.linePaint);
                String str;
                try {
                    double tempDistance = Double.parseDouble(distanceMark.distanceArray.get(i - 1).toString());
                    // Label format: 73.0 gives "73km", 12.3 gives "12.3km", and 0.045 gives "45m"
                    // (times 1000, truncated).
                    if (tempDistance >= 50.0) {
                        str = (int) tempDistance + "km";
                    } else if (tempDistance >= 0.1) {
                        str = "" + tempDistance + "km";
                    } else {
                        str = "" + (int) (tempDistance * 1000) + "m";
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Distances are out of sync with the touched points: reset the ruler
                    distanceMark.xyArray.clear();
                    distanceMark.distanceArray.clear();
                    // Returning after invalidate redraws in NOPOINT, so the next touch starts a
                    // fresh ruler.
                    distanceOrder = NOPOINT;
                    invalidate();
                    return;
                }

                // The background box is centred on the segment midpoint, with the text width plus
                // one margin on each side. Vertically it spans baseline+fm.top to
                // baseline+fm.bottom (fm.top is negative), plus half a margin above and below,
                // where margin/2 is integer division.
                canvas.drawRect((startPoint.x + endPoint.x) / 2 - distanceMark.textPaint.measureText(str) / 2 - distanceMark.margin,
                        (startPoint.y + endPoint.y) / 2 + distanceMark.fm.top - distanceMark.margin / 2,
                        (startPoint.x + endPoint.x) / 2 + distanceMark.textPaint.measureText(str) / 2 + distanceMark.margin,
                        (startPoint.y + endPoint.y) / 2 + distanceMark.fm.bottom + distanceMark.margin / 2,
                        distanceMark.textBackPaint);

                canvas.drawText(str, (startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2, distanceMark.textPaint);
                startPoint = endPoint;
            }

            // Points are drawn after all lines and labels so the circles sit on top; each is a red
            // fill with a white ring of width radius/3.
            Point endPoint = (Point) distanceMark.xyArray.get(0);
            canvas.drawCircle(endPoint.x, endPoint.y, distanceMark.radius, distanceMark.pointPaint);
            canvas.drawCircle(endPoint.x, endPoint.y, distanceMark.radius, distanceMark.pointStrokePaint);

            for (int i = 1; i < markArraySize; i++) {
                startPoint = (Point) distanceMark.xyArray.get(i);
                canvas.drawCircle(startPoint.x, startPoint.y, distanceMark.radius, distanceMark.pointPaint);
                canvas.drawCircle(startPoint.x, startPoint.y, distanceMark.radius, distanceMark.pointStrokePaint);
            }
        }
    }

    private void distanceInit() {
        distanceMark.xyArray.clear();
        distanceMark.distanceArray.clear();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        distanceMark.radius = metrics.widthPixels / 60;

        distanceMark.pointPaint.setColor(Color.RED);
        distanceMark.pointStrokePaint.setStrokeWidth(distanceMark.radius / 3);
        distanceMark.pointStrokePaint.setStyle(Paint.Style.STROKE);
        distanceMark.pointStrokePaint.setColor(Color.WHITE);

        distanceMark.linePaint.setColor(Color.YELLOW);
        distanceMark.linePaint.setStrokeWidth(metrics.widthPixels / 80);

        distanceMark.textPaint.setTextSize(metrics.widthPixels / 15);
        distanceMark.textPaint.setColor(Color.WHITE);
        distanceMark.textPaint.setTextAlign(Paint.Align.CENTER);
        distanceMark.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Font metrics are captured once here and reused by distanceDraw for the label box, so a
        // later text size change needs this call repeated.
        distanceMark.textPaint.getFontMetrics(distanceMark.fm);

        distanceMark.textBackPaint.setColor(0x88666666);
        distanceMark.margin = metrics.widthPixels / 60;

        distanceOrder = NOPOINT;
    }

    /**
     * Only ACTION_DOWN adds a point. In STARTPOINT each touch appends and redraws at once, while
     * in NEXTPOINT the point is appended without invalidate and shows on the next redraw.
     */
    private void distanceTouch(MotionEvent event) {
        float pointX = event.getX();
        float pointY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The first touch after a reset moves NOPOINT to STARTPOINT and falls into the branch
            // below, so that touch is recorded too.
            if (distanceOrder == NOPOINT) distanceOrder = STARTPOINT;
            if (distanceOrder == STARTPOINT) {
                Point point = new Point((int) pointX, (int) pointY);
                distanceMark.xyArray.add(point);
                invalidate();
            } else if (distanceOrder == NEXTPOINT) {
                Point point = new Point((int) pointX, (int) pointY);
                distanceMark.xyArray.add(point);
            }
        }
    }

    private void init() {
        distanceInit();
        traceInit();
    }

    /**
     * Each record is projected with the map's projection at draw time. Records whose projection
     * throws or yields null are dropped, and the line then joins their neighbours.
     */
    private void traceDraw(Canvas canvas) {
        if (traceMark.traceArray == null) return;
        int recordSize = traceMark.traceArray.size();
        if (recordSize == 0) return;
        if (AltitudeActivity.googleMap == null && AltitudeActivity.kakaoMap == null) return;
        ArrayList points = new ArrayList();
        for (int i = 0; i < recordSize; i++) {
            Point point = null;
            // A true kakaoOrGoogle selects the Kakao map's screen location; false selects the
            // Google map's projection.
            if (AltitudeActivity.kakaoOrGoogle) {
                MapPoint.PlainCoordinate mapPoint = MapPoint.mapPointWithGeoCoord(traceMark.traceArray.get(i).latitude,
                        traceMark.traceArray.get(i).longitude).getMapPointScreenLocation();
                try {
                    point = new Point((int) mapPoint.x, (int) mapPoint.y);
                } catch (IllegalArgumentException e) {
                    continue;
                }
            } else {
                LatLng latLng = new LatLng(traceMark.traceArray.get(i).latitude, traceMark.traceArray.get(i).longitude);
                try {
                    point = AltitudeActivity.googleMap.getProjection().toScreenLocation(latLng);
                } catch (IllegalArgumentException e) {
                    continue;
                }
            }
            if (point == null) continue;
            points.add(point);
        }

        int pointSize = points.size();
        // Consecutive projected points are joined; with fewer than two points nothing is drawn.
        for (int i = 1; i < pointSize; i++) {
            canvas.drawLine(((Point) points.get(i - 1)).x, ((Point) points.get(i - 1)).y,
                    ((Point) points.get(i)).x, ((Point) points.get(i)).y, TraceMark.linePaint);
        }
    }

    /**
     * Clears any loaded trace and sets the shared static paints; the trace line width is
     * widthPixels/80, as for the ruler.
     */
    private void traceInit() {
        traceMark.traceArray.clear();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        TraceMark.radius = metrics.widthPixels / 60;
        TraceMark.pointPaint.setColor(0xff0080ff);
        TraceMark.pointStrokePaint.setStrokeWidth(TraceMark.radius / 3);
        TraceMark.pointStrokePaint.setStyle(Paint.Style.STROKE);
        TraceMark.pointStrokePaint.setColor(Color.WHITE);

        TraceMark.linePaint.setColor(0xffbfff00);
        TraceMark.linePaint.setStrokeWidth(metrics.widthPixels / 80);

        TraceMark.margin = metrics.widthPixels / 60;
    }

    /**
     * Layers are drawn in the order trace, ruler, crosshair, so the crosshair lands on top; the
     * trace draws when either isOn or showOn is set.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (traceMark.isOn || traceMark.showOn)
            traceDraw(canvas);
        if (distanceMark.isOn)
            distanceDraw(canvas);
        if (centerLine.isOn)
            centerLineDraw(canvas);
    }

    /**
     * Returns false so the touch is not consumed and reaches the views beneath. Android then sends
     * no further events of that gesture here, which is enough because only ACTION_DOWN is used.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DistanceMark.isOn) {
            distanceTouch(event);
        }
        return false;
    }

    /**
     * Three adjacent one-pixel lines in white, gray and black at offsets -1, 0 and +1 give a
     * crosshair that stands out on both light and dark map areas; lines run from 0 to twice the
     * centre value.
     */
    public void centerLineDraw(Canvas canvas) {
        Paint linePaint = new Paint();

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1);
        canvas.drawLine(centerLine.centerX - 1, 0, centerLine.centerX - 1, centerLine.centerY * 2, linePaint);
        canvas.drawLine(0, centerLine.centerY - 1, centerLine.centerX * 2, centerLine.centerY - 1, linePaint);

        linePaint.setColor(Color.GRAY);
        canvas.drawLine(centerLine.centerX, 0, centerLine.centerX, centerLine.centerY * 2, linePaint);
        canvas.drawLine(0, centerLine.centerY, centerLine.centerX * 2, centerLine.centerY, linePaint);

        linePaint.setColor(Color.BLACK);
        canvas.drawLine(centerLine.centerX + 1, 0, centerLine.centerX + 1, centerLine.centerY * 2, linePaint);
        canvas.drawLine(0, centerLine.centerY + 1, centerLine.centerX * 2, centerLine.centerY + 1, linePaint);
    }

    /**
     * The arguments become the crosshair centre and drawing spans up to twice them, so they must
     * be half the view's width and height for the lines to cross the whole view.
     */
    public void centerLineInit(int width, int height) {
        centerLine.centerX = width;
        centerLine.centerY = height;
    }

    /**
     * Setting NOPOINT also empties points and distances; other orders keep them.
     */
    public void changeDistanceOrder(int order) {
        distanceOrder = order;
        if (order == NOPOINT) {
            distanceMark.xyArray.clear();
            distanceMark.distanceArray.clear();
        }
    }

    /**
     * Uses exact double comparison, so only identical values match.
     */
    public boolean compareCenterLatLon(double latitude, double longitude) {
        return (centerLine.centerLatitude == latitude && centerLine.centerLongitude == longitude);
    }

    public double getCenterLat() { return centerLine.centerLatitude; }

    public double getCenterLon() { return centerLine.centerLongitude; }

    public int getDistanceOrder() { return distanceOrder; }

    public boolean getEnabledRuler() { return distanceMark.isOn; }

    public boolean getEnabledTrace() { return traceMark.isOn; }

    /**
     * Sums all segment distances and truncates to three decimals, e.g. 12.3 + 0.45 = 12.75 → 12750
     * → 12.75; an empty list gives 0.0.
     */
    public double getSumDistance() {
        double sumDistance = 0.0;
        int distanceSize = distanceMark.distanceArray.size();
        if (distanceSize < 1) return 0.0;
        for (int i = 0; i < distanceSize; i++) {
            sumDistance += Double.parseDouble(distanceMark.distanceArray.get(i).toString());
        }
        return (double) ((int) (sumDistance * 1000)) / 1000.0;
    }

    public void setCenterLatLon(double latitude, double longitude) {
        centerLine.centerLatitude = latitude;
        centerLine.centerLongitude = longitude;
    }

    /**
     * Truncates rather than rounds, by magnitude: 73.8 → 73.0, 12.37 → 12.3, 0.456 → 0.45, 0.0456
     * → 0.045. The stored value is what distanceDraw labels the next segment with.
     */
    public void setDistance(double distance) {
        double tempDistance;
        if (distance >= 50.0) tempDistance = (int) distance;
        else if (distance >= 10.0) tempDistance = (double) ((int) (distance * 10.0)) / 10.0;
        else if (distance >= 0.1) tempDistance = (double) ((int) (distance * 100.0)) / 100.0;
        else tempDistance = (double) ((int) (distance * 1000.0)) / 1000.0;
        distanceMark.distanceArray.add(tempDistance);
    }

    public void setEnabledCenterLine(boolean enabledCenterLine) { centerLine.isOn = enabledCenterLine; }

    public void setEnabledRuler(boolean enabledRuler) { distanceMark.isOn = enabledRuler; }

    public void setEnabledTrace(boolean enabledTrace) { traceMark.isOn = enabledTrace; }

    /**
     * centerX and centerY hold the crosshair centre in pixels; centerLatitude and centerLongitude
     * are only stored and compared here.
     */
    public static class CenterLine {
        public static boolean isOn;
        double centerLatitude;
        double centerLongitude;
        int centerY;
        int centerX;
    }

    /**
     * isOn and the two LatLng fields are static, while the rest are reached through the single
     * static distanceMark. xyArray holds Point, and distanceArray holds boxed doubles read back
     * through toString.
     */
    public static class DistanceMark {
        public static boolean isOn;
        public static LatLng startLatLng;
        public static LatLng endLatLng;

        int radius;
        int margin;
        Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList xyArray =  new ArrayList();
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetrics fm = new Paint.FontMetrics();
        Paint textBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList distanceArray =  new ArrayList();
    }

    /**
     * traceArray and the flags belong to the shared traceMark instance; the size, margin and
     * paints are static on the class.
     */
    public static class TraceMark {
        public ArrayList<AltitudeRecords.TraceRecord> traceArray =  new ArrayList<>();
        public int interval = 20;
        public boolean isOn = false;
        public boolean showOn = false;
        public int id;
        static int radius;
        static int margin;
        static Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        static Paint pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        static Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
