package app.altitude;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;

import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;

/**
 * Distances are in metres. The fixed screen values are defaults, and only pxPerDp is updated by
 * init.
 */
public class MapScale {
	public static final int KAKAO = 111, GOOGLE = 112; 	//활성화된 지도서비스
	// 구글 맵의 줌 레벨별 축척값
	static final float GOOGLEZOOMVALUE[] = {591657528f, 295828764f, 147914382f,
		73957191f, 36978595.5f, 18489297.75f, 9244648.875f, 4622324.438f,
		2311162.219f, 1155581.109f,	577790.559f, 288895.28f, 144447.64f,
		72223.82f, 36111.91f, 18055.955f, 9027.978f, 4513.989f,	2256.9944f, 1128.4972f	
	};
	/**
	 * These are fixed metres per degree, so getDistance ignores how longitude spacing shrinks with
	 * latitude.
	 */
	static final float LATITUDE1 = 110.97931f * 1000;  // 1도에 대한 위도의 거리(M)
	static final float LONGITUDE1 = 88.907945f * 1000;  // 1도에 대한 경도의 거리(M)
	static final double EQUATORLENGTH = (40075.160 * 1000); // 지구의 적도 둘레(M)
	static float pxPerDp = 3;	// 1dp에 해당하는 픽셀값이다. init()에서 기기에 맞게 변경된다.
	static float screenWidth_px = 1440;	// 기기의 너비 픽셀값
	static float screenWidth_m = 0.057f;	// 기기의 너비 미터값 
	static int screenWidth_dp = 480;	// 기기의 너비 dp값
	
	public static int SMSSENTRECEIVER = 123456;  // send가 성공하였을때 receiver 식별자
	public static int SMSDELIVEREDRECEIVER = 1234567;  // delivered가 성공하였을때 receiver 식별자

	// 두 좌표 사이의 위도 방향 거리와 경도 방향 거리 중 큰 값을 계산한다.
	private static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {

		double distance;

		distance = Math.abs(longitude2 - longitude1) * LONGITUDE1;
		if (distance < Math.abs(latitude2 - latitude1) * LATITUDE1)
			distance = Math.abs(latitude2 - latitude1) * LATITUDE1;
		return distance;
	}
	
	// 1dp 에 대한 거리를 계산하다.
	public static double getDistancePerDP(Context context, double zoomLevel, double latitude, int serviceType) {
		double dpDistance = 0.0;
		if(serviceType == KAKAO){
			AltitudeActivity activity = (AltitudeActivity)context;
			MapPointBounds mapPointBounds = AltitudeActivity.kakaoMap.getMapPointBounds();
			MapPoint topRightMapPoint = mapPointBounds.topRight;
			// Only the bottom-left longitude is used, paired with the top-right latitude.
			MapPoint bottomLeftMapPoint = mapPointBounds.bottomLeft;
			MapPoint.GeoCoordinate topRight = topRightMapPoint.getMapPointGeoCoord();
			MapPoint.GeoCoordinate bottomLeft = bottomLeftMapPoint.getMapPointGeoCoord();
			LatLng TopRHS = new LatLng(topRight.latitude, topRight.longitude);
			LatLng TopLHS = new LatLng(topRight.latitude, bottomLeft.longitude);
			dpDistance = activity.CalculationByDistance(TopRHS, TopLHS) * 1000;
			// This turns the width of the visible map in metres into metres per dp.
			dpDistance = dpDistance / screenWidth_px * pxPerDp;
			return dpDistance;
		}
		
		// 156543.03392 : 줌 레벨 0에서 적도 위 1픽셀당 거리(M)
		double latitudeCos = Math.cos(latitude * Math.PI / 180);
		// For example, at latitude 60 and zoom 1 this is 0.5 × 156543.03392 / 2, about 39135.76.
		dpDistance = latitudeCos * 156543.03392 / Math.pow(2.0, zoomLevel);
		return dpDistance;
	}
	// 구글의 줌값을 계산한다.
	public static int getGoogleZoomValue(double latitude1, double longitude1, double latitude2, double longitude2) {
		double distance;
		int zoomLevel;

		distance = getDistance(latitude1, longitude1, latitude2, longitude2);
		for(zoomLevel=0; zoomLevel<15; zoomLevel++){
			if(screenWidth_m * GOOGLEZOOMVALUE[zoomLevel] < distance)
				return zoomLevel-1;
		}
		return 15;
	}
	// 카카오의 줌값을 계산한다.
	public static int getKakaoZoomValue(double latitude1, double longitude1, double latitude2, double longitude2) {
		double distance;
		int zoomLevel;

		distance = getDistance(latitude1, longitude1, latitude2, longitude2);
		// This scans from 14 down to 1 and returns one level above the first match. If nothing
		// matches, it returns 1.
		for(zoomLevel=15 - 1; zoomLevel > 0; zoomLevel--){
			if(Math.pow(2.0, zoomLevel-3) * screenWidth_px < distance)
				return zoomLevel + 1;
		}
		return 1;
	}

	static void init(Context c) {
		pxPerDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, c.getResources().getDisplayMetrics());
	}
}
