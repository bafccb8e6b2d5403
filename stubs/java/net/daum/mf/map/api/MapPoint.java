// Stand-in for the Kakao map SDK (net.daum.mf.map.api, not served by any registry here): a point of
// the map, as latitude and longitude, and where it stands on the map shown on screen.
package net.daum.mf.map.api;

public class MapPoint {
    public static class GeoCoordinate {
        public double latitude;
        public double longitude;

        public GeoCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class PlainCoordinate {
        public double x;
        public double y;

        public PlainCoordinate(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private final GeoCoordinate geoCoordinate;

    private MapPoint(double latitude, double longitude) {
        geoCoordinate = new GeoCoordinate(latitude, longitude);
    }

    public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
        return new MapPoint(latitude, longitude);
    }

    /** A point under the given pixel of the map on screen. */
    public static MapPoint mapPointWithScreenLocation(double x, double y) {
        GeoCoordinate geo = MapView.shown.toGeo(x, y);
        return new MapPoint(geo.latitude, geo.longitude);
    }

    public GeoCoordinate getMapPointGeoCoord() {
        return new GeoCoordinate(geoCoordinate.latitude, geoCoordinate.longitude);
    }

    /** The pixel of the map on screen that shows this point. */
    public PlainCoordinate getMapPointScreenLocation() {
        return MapView.shown.toScreen(geoCoordinate.latitude, geoCoordinate.longitude);
    }
}
