// Stand-in for the Kakao map SDK (net.daum.mf.map.api, not served by any registry here): a plain
// view that keeps the map's centre, zoom level and rotation, turns geo points into screen points
// and back, draws its markers on a plain background (no map tiles) and reports taps and moves.
// At zoom level L one pixel is 2^(L-3) metres, the scale MapScale.getKakaoZoomValue assumes.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import java.util.ArrayList;

public class MapView extends View {
    public interface MapViewEventListener {
        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    static final double METRES_PER_DEGREE = 111320.0;
    /** The map on screen, for MapPoint's screen conversions. */
    static MapView shown;

    private double centerLatitude = 37.5665, centerLongitude = 126.978;
    private int zoomLevel = 2;
    private float rotationAngle;
    private final ArrayList<MapPOIItem> poiItems = new ArrayList<>();
    private MapViewEventListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        shown = this;
        setBackgroundColor(0xffe6eedc);
    }

    public void setMapViewEventListener(MapViewEventListener listener) {
        this.listener = listener;
    }

    public MapPoint getMapCenterPoint() {
        return MapPoint.mapPointWithGeoCoord(centerLatitude, centerLongitude);
    }

    /**
     * The animated flag here and in the other setters is ignored and each change takes effect at
     * once, while the Kakao SDK animates the move when the flag is true.
     */
    public void setMapCenterPoint(MapPoint point, boolean animated) {
        MapPoint.GeoCoordinate geo = point.getMapPointGeoCoord();
        centerLatitude = geo.latitude;
        centerLongitude = geo.longitude;
        moved();
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel, boolean animated) {
        this.zoomLevel = Math.max(-2, Math.min(14, zoomLevel));
        moved();
    }

    public void setMapCenterPointAndZoomLevel(MapPoint point, int zoomLevel, boolean animated) {
        this.zoomLevel = Math.max(-2, Math.min(14, zoomLevel));
        setMapCenterPoint(point, animated);
    }

    public float getMapRotationAngle() {
        return rotationAngle;
    }

    /** Turns the map so that the given bearing (degrees clockwise from north) points up. */
    public void setMapRotationAngle(float angle, boolean animated) {
        rotationAngle = angle;
        invalidate();
    }

    public MapPointBounds getMapPointBounds() {
        return new MapPointBounds(MapPoint.mapPointWithScreenLocation(0, getHeight()),
                MapPoint.mapPointWithScreenLocation(getWidth(), 0));
    }

    public void addPOIItem(MapPOIItem item) {
        poiItems.add(item);
        invalidate();
    }

    public void removeAllPOIItems() {
        poiItems.clear();
        invalidate();
    }

    public MapPOIItem[] getPOIItems() {
        return poiItems.toArray(new MapPOIItem[0]);
    }

    private double metresPerPixel() {
        return Math.pow(2.0, zoomLevel - 3);
    }

    MapPoint.PlainCoordinate toScreen(double latitude, double longitude) {
        double scale = METRES_PER_DEGREE / metresPerPixel();
        double east = (longitude - centerLongitude) * Math.cos(Math.toRadians(centerLatitude)) * scale;
        double south = -(latitude - centerLatitude) * scale;
        double turn = Math.toRadians(-rotationAngle);
        return new MapPoint.PlainCoordinate(
                getWidth() / 2.0 + east * Math.cos(turn) - south * Math.sin(turn),
                getHeight() / 2.0 + east * Math.sin(turn) + south * Math.cos(turn));
    }

    MapPoint.GeoCoordinate toGeo(double x, double y) {
        double dx = x - getWidth() / 2.0, dy = y - getHeight() / 2.0;
        double turn = Math.toRadians(rotationAngle);
        double east = dx * Math.cos(turn) - dy * Math.sin(turn);
        double south = dx * Math.sin(turn) + dy * Math.cos(turn);
        double scale = METRES_PER_DEGREE / metresPerPixel();
        return new MapPoint.GeoCoordinate(centerLatitude - south / scale,
                centerLongitude + east / scale / Math.cos(Math.toRadians(centerLatitude)));
    }

    private void moved() {
        invalidate();
        if (listener != null)
            listener.onMapViewMoveFinished(this, getMapCenterPoint());
    }

    /**
     * Markers are drawn as plain filled circles coloured by marker type, not as the SDK's pin
     * images.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(radius * 1.4f);
        for (MapPOIItem item : poiItems) {
            MapPoint.PlainCoordinate p = item.getMapPoint().getMapPointScreenLocation();
            paint.setColor(item.getMarkerType() == MapPOIItem.MarkerType.RedPin ? Color.RED : Color.BLUE);
            canvas.drawCircle((float) p.x, (float) p.y, radius, paint);
            if (item.getItemName() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(item.getItemName(), (float) p.x + radius * 1.5f, (float) p.y + radius / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    dragging = true;
                if (dragging) {
                    MapPoint.GeoCoordinate center = toGeo(getWidth() / 2.0 - (event.getX() - lastX),
                            getHeight() / 2.0 - (event.getY() - lastY));
                    centerLatitude = center.latitude;
                    centerLongitude = center.longitude;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging)
                    moved();
                else if (listener != null)
                    listener.onMapViewSingleTapped(this, MapPoint.mapPointWithScreenLocation(event.getX(), event.getY()));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
