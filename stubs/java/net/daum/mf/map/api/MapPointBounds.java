// Stand-in for the Kakao map SDK (net.daum.mf.map.api, not served by any registry here): the corners
// of the area a map shows.
package net.daum.mf.map.api;

public class MapPointBounds {
    public MapPoint bottomLeft;
    public MapPoint topRight;

    public MapPointBounds(MapPoint bottomLeft, MapPoint topRight) {
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
    }
}
