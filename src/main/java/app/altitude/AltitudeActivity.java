/*
 * Runs the main map screen: location fixes from LocationManager flow through onLocationChanged
 * into the altitude, address and coordinate texts, recentre whichever map is active and, while
 * tracing, feed the trace table. showMap swaps between the Kakao MapView and a GoogleMap according
 * to kakaoOrGoogle, and every map call checks that flag first, with null checks where googleMap
 * may not be ready. Dialogs and child activities report back through the listener methods and
 * onActivityResult, which place markers, fit the camera, send SMS or restore backups into the
 * database. Location updates start only after the stored agreement and then the fine-location
 * permission.
 */
package app.altitude;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.altitude.backup.BackupDialog;
import app.altitude.backup.BackupExporter;
import app.altitude.backup.BackupFileDialog;
import app.altitude.backup.BackupImporter;
import cyd.altitude.coord.CoordinateFormat;
import cyd.altitude.coord.LatLonTmDialog;
import cyd.altitude.coord.TransverseMercator;
import cyd.altitude.dialog.MapKindDialog;
import cyd.altitude.dialogs.LatLonLineDialog;
import cyd.altitude.dialogs.MapRotationDialog;
import cyd.altitude.dialogs.UpdateFrequencyDialog;
import cyd.altitude.drawView.drawView;
import cyd.altitude.elevation.ElevationDownloader;
import cyd.altitude.help.helpActivity;
import cyd.altitude.location.AltitudeShowLocationActivity;
import cyd.altitude.location.phoneNumber;
import cyd.altitude.message.AltitudeSelectMessageActivity;
import cyd.altitude.message.AltitudeSendSMSActivity;
import cyd.altitude.message.TextMessage;
import cyd.altitude.trace.AltitudeShowTraceActivity;
import cyd.altitude.trace.SaveRouteDialog;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: the map with the drawView overlay, where you stand (altitude, address,
 * coordinates), the buttons and the drawer. Every dialog of the app reports back here.
 */
public class AltitudeActivity extends FragmentActivity implements IntResultListener,
		AgreementDialogFragment.AgreementListener, ExplanationDialogFragment.SavedLocationListener,
		LatLonTmDialog.LatLonTmListener, MapKindDialog.MapKindListener, LatLonLineDialog.LatLonLineListener,
		MapRotationDialog.MapRotationListener, UpdateFrequencyDialog.UpdateFrequencyListener,
		SaveRouteDialog.SaveRouteListener, BackupFileDialog.OnBackupFileSelectedListener,
		LocationListener, MapView.MapViewEventListener, OnMapReadyCallback,
		View.OnClickListener, AdapterView.OnItemClickListener {

	// 1 : GPS만, 2 : 네트워크만, 3 : GPS 또는 네트워크
	public static int Gps_Network = 3;
	public static String strExplanation = "";
	/**
	 * Static so other code can read it; while true, centerMoved updates the centre readout and
	 * fetches its altitude after each camera stop.
	 */
	public static boolean latlonLineOn = false;
	/**
	 * While true, onLocationChanged turns the map to the fix's bearing whenever the fix carries
	 * one; switching it off resets the angle to 0.
	 */
	public static boolean mapRotation = false;
	// true : 카카오 지도, false : 구글 지도
	public static boolean kakaoOrGoogle = true;
	/**
	 * At most one of kakaoMap and googleMap is non-null after showMap, matching kakaoOrGoogle;
	 * googleMap stays null until onMapReady, so Google paths check it, and onDestroy nulls both
	 * because static fields outlive the activity.
	 */
	public static MapView kakaoMap;
	public static GoogleMap googleMap;

	/**
	 * Request codes dispatched in onActivityResult; RESTORE_BACKUP is also the only code for which
	 * the startActivityForResult override tolerates a missing target activity.
	 */
	public static final int SHOW_TRACE = 1, SHOW_LOCATION = 2, SEND_SMS = 3, SELECT_MESSAGE = 4, RESTORE_BACKUP = 21;
	static final int PERMISSIONS_REQUEST = 100;
	/**
	 * Actions of the broadcasts fired by the SMS PendingIntents and caught by smsReceiver; the
	 * intents are pinned to this package and the receiver is registered as not exported.
	 */
	static final String SMS_SENT = "app.altitude.SMS_SENT", SMS_DELIVERED = "app.altitude.SMS_DELIVERED";
	/**
	 * Requested together at first start, but only ACCESS_FINE_LOCATION is rechecked afterwards to
	 * decide whether location updates begin.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
			Manifest.permission.RECEIVE_MMS};

	LocationManager locationManager;
	Geocoder geocoder;
	LocationDbHelper dbHelper;
	/**
	 * Seconds, multiplied by 1000 for requestLocationUpdates; this and updateDistance are replaced
	 * by changeUpdateFrequency, which re-registers the providers.
	 */
	long updateTime = 3;         // 위치 갱신 최소 시간(초)
	float updateDistance = 10;   // 위치 갱신 최소 거리(m)

	// 현재 위치
	boolean located = false;
	/**
	 * The last fix; meaningful only once located is true, which the display, marker and save paths
	 * check first.
	 */
	double latitude, longitude, altitude;
	/**
	 * Reset to empty on each fix and refilled only when the geocoder returns a first address line;
	 * it goes into saved route summaries and location dialogs.
	 */
	String address = "";

	// 좌표 표시 설정 ("latlontm" 프리퍼런스)
	boolean showLatLon;
	/**
	 * CoordinateFormat.DMS gives degree-minute-second text for both axes; any other value shows
	 * raw decimal degrees.
	 */
	int latlonMark;
	boolean showTM;
	/**
	 * Origin handed to TransverseMercator.convert for the TM readout.
	 */
	int tmStartingPoint;
	boolean showMGRS;
	boolean showUTM;

	drawView drawingView;
	DrawerLayout drawerLayout;
	ListView drawerList;
	TextView altitudeText, addressText, latlonText, tmText, mgrsText, utmText, centerText, distanceText;
	/**
	 * Handles of the current-position marker on each map; nulled whenever the map is swapped or
	 * its items cleared, so showHere creates a fresh marker on the new map instead of moving a
	 * dead one.
	 */
	MapPOIItem kakaoHere;
	Marker googleHere;
	/**
	 * URIs of the files listed by the latest listBackupFolder, in the same order as the names
	 * shown, so the position picked in BackupFileDialog indexes straight into it.
	 */
	ArrayList<Uri> backupDocuments = new ArrayList<Uri>();

	// 문자 전송 결과를 알려준다
	BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than SMS_SENT is treated as a delivery report; for SMS_SENT the
			// result code set when the part was handed off decides between sent and not sent.
			int text = R.string.sms_delivered;
			if (SMS_SENT.equals(intent.getAction()))
				text = getResultCode() == Activity.RESULT_OK ? R.string.sms_sent : R.string.sms_not_sent;
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_activity_main);
		// MapScale must be initialised and given the screen width before any zoom fitting or
		// distance-per-dp calculation runs.
		MapScale.init(this);
		MapScale.screenWidth_px = getResources().getDisplayMetrics().widthPixels;

		// The helper is opened once here with version 2 and closed in onDestroy; every database
		// call in this class goes through it.
		dbHelper = new LocationDbHelper(this, "location.db", null, 2);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Korean locale, so getFromLocation returns address lines in Korean where available.
		geocoder = new Geocoder(this, Locale.KOREA);

		drawingView = (drawView) findViewById(R.id.drawView);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerList = (ListView) findViewById(R.id.drawerList);
		altitudeText = (TextView) findViewById(R.id.altitudeText);
		addressText = (TextView) findViewById(R.id.addressText);
		latlonText = (TextView) findViewById(R.id.latlonText);
		tmText = (TextView) findViewById(R.id.tmText);
		mgrsText = (TextView) findViewById(R.id.mgrsText);
		utmText = (TextView) findViewById(R.id.utmText);
		centerText = (TextView) findViewById(R.id.centerText);
		distanceText = (TextView) findViewById(R.id.distanceText);

		// The adapter is built again by switchTrace, showLatLonLine and
		// onSetMapRotationValueListener so the drawer is redrawn after those states change.
		drawerList.setAdapter(new NavigationAdapter(this));
		drawerList.setOnItemClickListener(this);
		// All six buttons share onClick, which dispatches by view id.
		for (int id : new int[]{R.id.menuButton, R.id.saveButton, R.id.rulerButton, R.id.mapKindButton,
				R.id.sendButton, R.id.receivedButton})
			findViewById(id).setOnClickListener(this);

		// 좌표 표시 설정은 LatLonTmDialog 와 같은 기본값으로 읽는다
		SharedPreferences pref = getSharedPreferences("latlontm", Activity.MODE_PRIVATE);
		showLatLon = pref.getBoolean("show_latlon", true);
		latlonMark = pref.getInt("latlon_mark", CoordinateFormat.DEGREE);
		showTM = pref.getBoolean("show_tm", false);
		tmStartingPoint = pref.getInt("start_point", TransverseMercator.CENTER);
		showMGRS = pref.getBoolean("show_mgrs", false);
		showUTM = pref.getBoolean("show_utm", false);

		// The map is built before location starts, so with the Kakao map kakaoMap is already set
		// when the first fix arrives; the Google path waits for onMapReady and checks for null.
		showMap();

		IntentFilter filter = new IntentFilter(SMS_SENT);
		filter.addAction(SMS_DELIVERED);
		// Registered for the activity's lifetime and unregistered in onDestroy.
		ContextCompat.registerReceiver(this, smsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// 처음 실행할 때만 이용 동의를 묻는다
		if (getSharedPreferences("agreement", Activity.MODE_PRIVATE).getBoolean("agreed", false))
			startLocation();
		else
			new AgreementDialogFragment().showDialog(this);

		// A launching intent may carry received messages under "message"; showMessages ignores a
		// null list, so ordinary launches do nothing here.
		showMessages(getIntent().<TextMessage>getParcelableArrayListExtra("message"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for the reused activity, and the new intent's messages
		// are shown as on create.
		setIntent(intent);
		showMessages(intent.<TextMessage>getParcelableArrayListExtra("message"));
	}

	@Override
	protected void onDestroy() {
		// Tears down what onCreate set up: updates, the SMS receiver, the static map references
		// and the database.
		locationManager.removeUpdates(this);
		unregisterReceiver(smsReceiver);
		kakaoMap = null;
		googleMap = null;
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void agreementYN(boolean value) {
		// Acceptance is stored so later launches skip the dialog and go straight to startLocation;
		// declining closes the screen without storing anything, so the dialog returns on the next
		// launch.
		if (value) {
			getSharedPreferences("agreement", Activity.MODE_PRIVATE).edit().putBoolean("agreed", true).apply();
			startLocation();
		} else {
			finish();
		}
	}

	// 위치 권한을 확인하고 위치 갱신을 시작한다
	private void startLocation() {
		// Only the fine-location grant is tested; if missing, the whole PERMISSIONS list is
		// requested and onRequestPermissionsResult continues from there.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
		else
			requestLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMISSIONS_REQUEST)
			return;
		// Rechecks the grant instead of reading grantResults, so the outcome depends only on fine
		// location, whatever happened to the SMS permissions.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			requestLocationUpdates();
		else
			Toast.makeText(this, R.string.need_location, Toast.LENGTH_SHORT).show();
	}

	/** Asks for updates again from the providers Gps_Network names, at the interval in use. */
	@SuppressLint("MissingPermission")
	private void requestLocationUpdates() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;
		// Removing first keeps old registrations from piling up, since this runs again after every
		// change of provider mask, interval or distance.
		locationManager.removeUpdates(this);
		List<String> providers = locationManager.getAllProviders();
		// Gps_Network is a bit mask: bit 1 selects GPS and bit 2 the network provider, so 3 asks
		// both; with 2, 2 & 1 is 0 and GPS is skipped. A provider absent from getAllProviders is
		// skipped rather than requested.
		if ((Gps_Network & 1) != 0 && providers.contains(LocationManager.GPS_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateTime * 1000, updateDistance, this);
		if ((Gps_Network & 2) != 0 && providers.contains(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateTime * 1000, updateDistance, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		located = true;

		// 고도 정보가 없으면 고도 서비스에 묻는다
		if (location.hasAltitude()) {
			altitude = location.getAltitude();
			altitudeText.setText(getString(R.string.altitude_format, (int) altitude));
		} else {
			// The task keeps this fix's coordinates and writes the altitude only if latitude and
			// longitude still hold exactly those values when it finishes, so a reply for an older
			// fix is dropped.
			new ElevationTask(false).execute(latitude, longitude);
		}

		// Cleared before the lookup so a failed or empty geocoder result shows a blank address
		// rather than the previous one; IO and argument errors are swallowed to the same effect.
		address = "";
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null)
				address = addresses.get(0).getAddressLine(0);
		} catch (IOException | IllegalArgumentException e) {
		}
		addressText.setText(address);
		showCoordinates();

		// The map follows each fix; rotation applies only when the option is on and the fix has a
		// bearing, otherwise the current angle stays.
		if (kakaoOrGoogle) {
			kakaoMap.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(latitude, longitude), true);
			if (mapRotation && location.hasBearing())
				kakaoMap.setMapRotationAngle(location.getBearing(), true);
		} else if (googleMap != null) {
			// Built from the current camera so zoom and tilt are kept and only the target, and
			// possibly the bearing, change.
			CameraPosition.Builder camera = new CameraPosition.Builder(googleMap.getCameraPosition()).target(new LatLng(latitude, longitude));
			if (mapRotation && location.hasBearing())
				camera.bearing(location.getBearing());
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
		}
		showHere();

		// While tracing, each fix is offered to addTracePoint, which may still drop it for being
		// too close to the last point.
		if (drawingView.getEnabledTrace())
			addTracePoint();
	}

	// 현재 위치 표시
	private void showHere() {
		if (!located)
			return;
		if (kakaoOrGoogle) {
			// The marker is created lazily on the first call after a reset and only moved
			// afterwards.
			if (kakaoHere == null) {
				kakaoHere = new MapPOIItem();
				kakaoHere.setMarkerType(MapPOIItem.MarkerType.BluePin);
				kakaoMap.addPOIItem(kakaoHere);
			}
			kakaoHere.setMapPoint(MapPoint.mapPointWithGeoCoord(latitude, longitude));
			kakaoMap.invalidate();
		} else if (googleMap != null) {
			if (googleHere == null)
				googleHere = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
			else
				googleHere.setPosition(new LatLng(latitude, longitude));
		}
	}

	private void showCoordinates() {
		if (!located)
			return;
		String lat = latlonMark == CoordinateFormat.DMS ? CoordinateFormat.dmsFromLatLon(latitude) : String.valueOf(latitude);
		String lon = latlonMark == CoordinateFormat.DMS ? CoordinateFormat.dmsFromLatLon(longitude) : String.valueOf(longitude);
		latlonText.setText(getString(R.string.latlon_format, lat, lon));
		// A readout whose option is off is hidden, and only shown readouts are recomputed; nothing
		// runs before the first fix.
		latlonText.setVisibility(showLatLon ? View.VISIBLE : View.GONE);

		if (showTM) {
			// convert leaves its result in the static TransverseMercator.X and Y, read on the next
			// line, so the two steps must stay together.
			new TransverseMercator().convert(latitude, longitude, tmStartingPoint);
			tmText.setText(getString(R.string.tm_format, TransverseMercator.X, TransverseMercator.Y));
		}
		tmText.setVisibility(showTM ? View.VISIBLE : View.GONE);
		// The grid libraries take Point in longitude, latitude order, the reverse of the rest of
		// this class.
		if (showMGRS)
			mgrsText.setText(getString(R.string.mgrs_format, MGRS.from(Point.point(longitude, latitude)).toString()));
		mgrsText.setVisibility(showMGRS ? View.VISIBLE : View.GONE);
		if (showUTM)
			utmText.setText(getString(R.string.utm_format, UTM.from(Point.point(longitude, latitude)).toString()));
		utmText.setVisibility(showUTM ? View.VISIBLE : View.GONE);
	}

	/** Kilometres between two points along the great circle. */
	public double CalculationByDistance(LatLng StartP, LatLng EndP) {
		// Haversine on a sphere of radius 6371 km; min(1, sqrt a) keeps rounding from pushing asin
		// out of range. Example: 0.01 degree of latitude on one meridian is 0.0001745 rad, and
		// 6371 times that is about 1.11 km.
		double dLat = Math.toRadians(EndP.latitude - StartP.latitude);
		double dLon = Math.toRadians(EndP.longitude - StartP.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(StartP.latitude))
				* Math.cos(Math.toRadians(EndP.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	// 지도 종류에 따라 카카오 지도 또는 구글 지도를 띄운다
	private void showMap() {
		FrameLayout container = (FrameLayout) findViewById(R.id.mapContainer);
		Fragment googleFragment = getSupportFragmentManager().findFragmentByTag("googlemap");
		// Old marker handles belong to the map being dropped, so they are cleared and showHere
		// adds new ones.
		kakaoHere = null;
		googleHere = null;
		if (kakaoOrGoogle) {
			googleMap = null;
			// commitNow removes the Google fragment synchronously before the MapView is added to
			// the same container.
			if (googleFragment != null)
				getSupportFragmentManager().beginTransaction().remove(googleFragment).commitNow();
			kakaoMap = new MapView(this);
			kakaoMap.setMapViewEventListener(this);
			container.addView(kakaoMap);
			if (located)
				kakaoMap.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(latitude, longitude), false);
		} else {
			// The MapView leaves the container and the Google fragment replaces its contents; the
			// GoogleMap itself arrives later through onMapReady.
			container.removeView(kakaoMap);
			kakaoMap = null;
			SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment, "googlemap").commitNow();
			mapFragment.getMapAsync(this);
		}
		// On the Google path googleMap is still null here, so these calls only act for the Kakao
		// map; onMapReady calls showHere again.
		showHere();
		drawingView.invalidate();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		// The listeners mirror the MapView events: taps go to mapTapped, moves redraw the overlay,
		// and idle reports the new centre.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				mapTapped(latLng.latitude, latLng.longitude);
			}
		});
		map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				drawingView.invalidate();
			}
		});
		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				LatLng center = map.getCameraPosition().target;
				centerMoved(center.latitude, center.longitude);
				drawingView.invalidate();
			}
		});
		// If a fix already exists the camera jumps to it at zoom 15; otherwise the first
		// onLocationChanged moves it.
		if (located)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
		showHere();
	}

	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
		MapPoint.GeoCoordinate point = mapPoint.getMapPointGeoCoord();
		mapTapped(point.latitude, point.longitude);
	}

	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
		MapPoint.GeoCoordinate center = mapPoint.getMapPointGeoCoord();
		centerMoved(center.latitude, center.longitude);
		drawingView.invalidate();
	}

	// 자: 첫 점은 시작점, 다음 점부터는 앞 점과의 거리를 더한다
	private void mapTapped(double tappedLatitude, double tappedLongitude) {
		// Taps are ignored unless the ruler is on. Each NEXTPOINT tap adds the leg from the
		// previous point and makes the tap the new start, so taps A, B, C sum AB plus BC; under
		// any other order the tap only refreshes the text.
		if (!drawingView.getEnabledRuler())
			return;
		LatLng tapped = new LatLng(tappedLatitude, tappedLongitude);
		if (drawingView.getDistanceOrder() == drawingView.STARTPOINT) {
			drawView.DistanceMark.startLatLng = tapped;
			drawingView.changeDistanceOrder(drawingView.NEXTPOINT);
		} else if (drawingView.getDistanceOrder() == drawingView.NEXTPOINT) {
			drawView.DistanceMark.endLatLng = tapped;
			drawingView.setDistance(CalculationByDistance(drawView.DistanceMark.startLatLng, drawView.DistanceMark.endLatLng));
			drawView.DistanceMark.startLatLng = drawView.DistanceMark.endLatLng;
		}
		distanceText.setText(getString(R.string.distance_format, String.valueOf(drawingView.getSumDistance())));
		drawingView.invalidate();
	}

	// 위경도선이 켜져 있으면 지도 중심의 좌표와 고도를 보여준다
	private void centerMoved(double centerLatitude, double centerLongitude) {
		// Skipped when the centre line is off or drawView already holds this centre, so repeated
		// idle events at one spot start no new lookups; the text shows "-" until the task fills in
		// the altitude.
		if (!latlonLineOn || drawingView.compareCenterLatLon(centerLatitude, centerLongitude))
			return;
		drawingView.setCenterLatLon(centerLatitude, centerLongitude);
		centerText.setText(getString(R.string.center_format, centerLatitude, centerLongitude, "-"));
		new ElevationTask(true).execute(centerLatitude, centerLongitude);
	}

	/** Fetches a point's altitude from the elevation service off the main thread. */
	private class ElevationTask extends AsyncTask<Double, Void, String> {
		/**
		 * Chooses where the result goes: true for the centre readout, false for the
		 * current-position altitude.
		 */
		final boolean forCenter;
		double taskLatitude, taskLongitude;

		ElevationTask(boolean forCenter) {
			this.forCenter = forCenter;
		}

		@Override
		protected String doInBackground(Double... point) {
			// Kept on the task so onPostExecute can check the coordinates still match before
			// writing.
			taskLatitude = point[0];
			taskLongitude = point[1];
			try {
				// The URL is a formatted string resource with latitude and longitude filled in; a
				// network error returns null.
				return new ElevationDownloader().loadXmlFromNetwork(getString(R.string.elevation_url, point[0], point[1]));
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply leaves the text unchanged.
			if (result == null || result.equals(""))
				return;
			// Truncated toward zero, so a reply of 123.9 shows 123 m.
			int metres = (int) Double.parseDouble(result);
			if (forCenter) {
				// Written only if drawView's stored centre still equals these coordinates, so a
				// slow reply for a centre already left is dropped.
				if (drawingView.compareCenterLatLon(taskLatitude, taskLongitude))
					centerText.setText(getString(R.string.center_format, taskLatitude, taskLongitude, metres + "m"));
			} else if (taskLatitude == latitude && taskLongitude == longitude) {
				altitude = metres;
				altitudeText.setText(getString(R.string.altitude_format, metres));
			}
		}
	}

	// 지도 범위를 주어진 영역에 맞춘다
	private void fitMap(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
		// The camera goes to the box midpoint, e.g. latitudes 37.0 and 37.2 give 37.1, with a zoom
		// from MapScale for the active map type.
		double centerLatitude = (minLatitude + maxLatitude) / 2, centerLongitude = (minLongitude + maxLongitude) / 2;
		if (kakaoOrGoogle)
			kakaoMap.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(centerLatitude, centerLongitude),
					MapScale.getKakaoZoomValue(minLatitude, minLongitude, maxLatitude, maxLongitude), true);
		else if (googleMap != null)
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLatitude, centerLongitude),
					MapScale.getGoogleZoomValue(minLatitude, minLongitude, maxLatitude, maxLongitude)));
	}

	// 장소 하나를 지도에 표시한다 (현재 위치와 다른 색)
	private void addPlaceMarker(double placeLatitude, double placeLongitude, String name, String explanation) {
		// Red pins set places apart from the blue current-position pin; only the Google marker
		// also shows the explanation as its snippet.
		if (kakaoOrGoogle) {
			MapPOIItem item = new MapPOIItem();
			item.setItemName(name);
			item.setMapPoint(MapPoint.mapPointWithGeoCoord(placeLatitude, placeLongitude));
			item.setMarkerType(MapPOIItem.MarkerType.RedPin);
			kakaoMap.addPOIItem(item);
		} else if (googleMap != null) {
			googleMap.addMarker(new MarkerOptions().position(new LatLng(placeLatitude, placeLongitude))
					.title(name).snippet(explanation));
		}
	}

	// 장소들을 지도에 표시하고 모두 보이도록 맞춘다
	private void showPlaces(ArrayList<AltitudeRecords.LocationRecord> places) {
		// An empty list leaves the map untouched. Otherwise every marker, the current-position one
		// included, is cleared, so its handles are nulled and showHere re-adds it after the
		// places.
		if (places.size() == 0)
			return;
		if (kakaoOrGoogle)
			kakaoMap.removeAllPOIItems();
		else if (googleMap != null)
			googleMap.clear();
		kakaoHere = null;
		googleHere = null;
		// The box starts inverted so the first place sets all four bounds; a single place gives a
		// zero-size box centred on it.
		double minLatitude = 90, minLongitude = 180, maxLatitude = -90, maxLongitude = -180;
		for (AltitudeRecords.LocationRecord place : places) {
			addPlaceMarker(place.latitude, place.longitude, place.address, place.explanation);
			minLatitude = Math.min(minLatitude, place.latitude);
			maxLatitude = Math.max(maxLatitude, place.latitude);
			minLongitude = Math.min(minLongitude, place.longitude);
			maxLongitude = Math.max(maxLongitude, place.longitude);
		}
		showHere();
		fitMap(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	// 받은 메시지의 모든 위치를 지도에 표시한다
	private void showMessages(ArrayList<TextMessage> messages) {
		if (messages == null)
			return;
		// A body may hold several locations, split by divideBody; a part whose fields fail to
		// parse is skipped and the others still show.
		ArrayList<AltitudeRecords.LocationRecord> places = new ArrayList<AltitudeRecords.LocationRecord>();
		AltitudeRecords records = new AltitudeRecords();
		for (TextMessage message : messages) {
			for (String body : TextMessage.divideBody(message.body)) {
				AltitudeRecords.LocationRecord place = records.getLocationDB();
				try {
					place.address = TextMessage.getAddressFromBody(body).trim();
					place.latitude = TextMessage.getLatitudeFromBody(body);
					place.longitude = TextMessage.getLongitudeFromBody(body);
					place.altitude = TextMessage.getAltitudeFromBody(body);
					place.explanation = TextMessage.getExplanationFromBody(body);
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					continue;
				}
				places.add(place);
			}
		}
		showPlaces(places);
	}

	// 이동 경로 기록을 켜고 끈다
	private void switchTrace() {
		// Starting takes the next trace number, empties the in-memory points and records the
		// current fix at once if there is one. Stopping asks through SaveRouteDialog whether to
		// keep the route, and saveMovingRoute finishes the job.
		if (!drawingView.getEnabledTrace()) {
			drawView.traceMark.id = dbHelper.getNextTraceNumber();
			drawView.traceMark.traceArray.clear();
			drawView.traceMark.showOn = false;
			drawingView.setEnabledTrace(true);
			if (located)
				addTracePoint();
		} else {
			drawingView.setEnabledTrace(false);
			new SaveRouteDialog().showDialog(this);
		}
		drawerList.setAdapter(new NavigationAdapter(this));
		drawingView.invalidate();
	}

	// 앞 점에서 화면상 traceMark.interval dp 이상 움직였을 때만 경로에 점을 더한다
	private void addTracePoint() {
		ArrayList<AltitudeRecords.TraceRecord> trace = drawView.traceMark.traceArray;
		// The first point is always kept. Later ones need a ground move, in metres, of at least
		// distance-per-dp at this zoom and latitude times traceMark.interval: at 2 m per dp and
		// interval 10, 15 m is dropped and 25 m kept.
		if (trace.size() > 0) {
			AltitudeRecords.TraceRecord last = trace.get(trace.size() - 1);
			double moved = CalculationByDistance(new LatLng(last.latitude, last.longitude), new LatLng(latitude, longitude)) * 1000;
			// Zoom falls back to 15 while the Google map isn't ready.
			double zoom = kakaoOrGoogle ? kakaoMap.getZoomLevel() : googleMap != null ? googleMap.getCameraPosition().zoom : 15;
			if (moved < MapScale.getDistancePerDP(this, zoom, latitude, kakaoOrGoogle ? MapScale.KAKAO : MapScale.GOOGLE)
					* drawView.traceMark.interval)
				return;
		}
		AltitudeRecords.TraceRecord point = new AltitudeRecords().getTraceDB();
		point.tracenumber = drawView.traceMark.id;
		point.latitude = latitude;
		point.longitude = longitude;
		// Each point is stored immediately under the current trace number and mirrored in
		// traceArray for drawing.
		dbHelper.insertTraceDB(point);
		trace.add(point);
		drawingView.invalidate();
	}

	@Override
	public void saveMovingRoute(boolean save) {
		// Points are already in the database, so saving only adds one summary row with the time
		// and last address, while discarding deletes those points; either way the live array is
		// emptied.
		if (save) {
			AltitudeRecords.TraceZoneRecord zone = new AltitudeRecords().getTraceZoneDB();
			Calendar cal = new GregorianCalendar();
			zone.tracenumber = drawView.traceMark.id;
			zone.year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0 for January.
			zone.month = cal.get(Calendar.MONTH);
			zone.day = cal.get(Calendar.DATE);
			zone.hour = cal.get(Calendar.HOUR_OF_DAY);
			zone.min = cal.get(Calendar.MINUTE);
			zone.addr = address;
			dbHelper.insertTraceZoneDB(zone);
		} else {
			dbHelper.deleteTraceDB(drawView.traceMark.id);
		}
		drawView.traceMark.traceArray.clear();
		drawingView.invalidate();
	}

	// 저장된 이동 경로를 지도에 그린다
	private void showTrace(int traceNumber) {
		// copyTraceDbToArray fills drawView.traceMark.traceArray, which is then scanned for
		// bounds; an empty trace skips the fit but still redraws.
		drawView.traceMark.id = traceNumber;
		dbHelper.copyTraceDbToArray(traceNumber);
		drawView.traceMark.showOn = true;
		double minLatitude = 90, minLongitude = 180, maxLatitude = -90, maxLongitude = -180;
		for (AltitudeRecords.TraceRecord point : drawView.traceMark.traceArray) {
			minLatitude = Math.min(minLatitude, point.latitude);
			maxLatitude = Math.max(maxLatitude, point.latitude);
			minLongitude = Math.min(minLongitude, point.longitude);
			maxLongitude = Math.max(maxLongitude, point.longitude);
		}
		if (drawView.traceMark.traceArray.size() > 0)
			fitMap(minLatitude, minLongitude, maxLatitude, maxLongitude);
		drawingView.invalidate();
	}

	@Override
	public void savedLocation() {
		// 저장한 곳을 지도에 표시한다
		addPlaceMarker(latitude, longitude, address, null);
	}

	@Override
	public void showLatLonTM(boolean latlon, int mark, boolean tm, int start_point, boolean mgrs, boolean utm) {
		// Takes the choices from LatLonTmDialog and redraws; showCoordinates does nothing before
		// the first fix.
		showLatLon = latlon;
		latlonMark = mark;
		showTM = tm;
		tmStartingPoint = start_point;
		showMGRS = mgrs;
		showUTM = utm;
		showCoordinates();
	}

	@Override
	public void showLatLonLine(boolean on) {
		latlonLineOn = on;
		drawingView.setEnabledCenterLine(on);
		// The centre line is placed at the overlay's middle in pixels; when on, the current map
		// centre is reported at once so the readout doesn't wait for the next camera stop.
		drawingView.centerLineInit(drawingView.getWidth() / 2, drawingView.getHeight() / 2);
		centerText.setVisibility(on ? View.VISIBLE : View.GONE);
		if (on && kakaoOrGoogle) {
			MapPoint.GeoCoordinate center = kakaoMap.getMapCenterPoint().getMapPointGeoCoord();
			centerMoved(center.latitude, center.longitude);
		} else if (on && googleMap != null) {
			LatLng center = googleMap.getCameraPosition().target;
			centerMoved(center.latitude, center.longitude);
		}
		drawerList.setAdapter(new NavigationAdapter(this));
		drawingView.invalidate();
	}

	@Override
	public void onSetMapRotationValueListener(boolean on) {
		mapRotation = on;
		// Turning rotation off snaps the map back to angle or bearing 0; turning it on changes
		// nothing until a fix with a bearing arrives.
		if (!on && kakaoOrGoogle)
			kakaoMap.setMapRotationAngle(0, true);
		else if (!on && googleMap != null)
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition.Builder(googleMap.getCameraPosition()).bearing(0).build()));
		drawerList.setAdapter(new NavigationAdapter(this));
	}

	@Override
	public void onReturnValue(int value) {
		// The value is the provider mask read in requestLocationUpdates, and providers are
		// re-registered right away.
		Gps_Network = value;
		requestLocationUpdates();
	}

	@Override
	public void changeUpdateFrequency(int time, int location) {
		updateTime = time;
		updateDistance = location;
		requestLocationUpdates();
	}

	@Override
	public void selectMapKind(boolean kind) {
		// Choosing the map already shown returns early, so showMap never tears down and rebuilds
		// the same map.
		if (kind == kakaoOrGoogle)
			return;
		kakaoOrGoogle = kind;
		showMap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menuButton:
				drawerLayout.openDrawer(GravityCompat.START);
				break;
			case R.id.saveButton:
				if (located)
					new ExplanationDialogFragment().showDialog(this, latitude, longitude, altitude, address);
				else
					Toast.makeText(this, R.string.finding_location, Toast.LENGTH_SHORT).show();
				break;
			case R.id.rulerButton:
				// The toggle's checked state drives the ruler; turning it off also sets the
				// distance order to NOPOINT, and the running sum is refreshed either way.
				boolean on = ((ToggleButton) v).isChecked();
				drawingView.setEnabledRuler(on);
				if (!on)
					drawingView.changeDistanceOrder(drawingView.NOPOINT);
				distanceText.setText(getString(R.string.distance_format, String.valueOf(drawingView.getSumDistance())));
				distanceText.setVisibility(on ? View.VISIBLE : View.GONE);
				drawingView.invalidate();
				break;
			case R.id.mapKindButton:
				// The dialog gets the current choice in its arguments and answers through
				// selectMapKind.
				MapKindDialog dialog = MapKindDialog.newInstance();
				Bundle args = new Bundle();
				args.putBoolean("kakao_or_google", kakaoOrGoogle);
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "mapkind");
				break;
			case R.id.sendButton:
				startActivityForResult(new Intent(this, AltitudeSendSMSActivity.class), SEND_SMS);
				break;
			case R.id.receivedButton:
				startActivityForResult(new Intent(this, AltitudeSelectMessageActivity.class), SELECT_MESSAGE);
				break;
		}
	}

	// 메뉴(drawer) 항목: navigation_array 의 순서를 따른다
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions without a case, such as 0, 6, 9 and 12, return without closing the drawer.
		switch (position) {
			case 1:
				new LatLonTmDialog().showDialog(this);
				break;
			case 2:
				new LatLonLineDialog().showDialog(this);
				break;
			case 3:
				new MapRotationDialog().showDialog(this);
				break;
			case 4:
				new ServiceDialogFragment().showDialog(this);
				break;
			case 5:
				new UpdateFrequencyDialog().showDialog(this, updateTime, updateDistance);
				break;
			case 7:
				startActivityForResult(new Intent(this, AltitudeShowLocationActivity.class), SHOW_LOCATION);
				break;
			case 8:
				new BackupDialog().showDialog(this);
				break;
			case 10:
				switchTrace();
				break;
			case 11:
				startActivityForResult(new Intent(this, AltitudeShowTraceActivity.class), SHOW_TRACE);
				break;
			case 13:
				startActivity(new Intent(this, helpActivity.class));
				break;
			default:
				return;
		}
		drawerLayout.closeDrawers();
	}

	/** Without a folder picker on the device, backups are received through the in-app file list. */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			// Only RESTORE_BACKUP survives a missing target activity, falling back to
			// BackupExporter.fromMail; any other request code rethrows.
			super.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			if (requestCode != RESTORE_BACKUP)
				throw e;
			new BackupExporter(this).fromMail();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter, so this returns on any non-OK result, or on missing data except for
		// SHOW_LOCATION, which reads AltitudeShowLocationActivity.selectedDbData instead.
		if (resultCode != RESULT_OK || data == null && requestCode != SHOW_LOCATION)
			return;
		switch (requestCode) {
			case SHOW_TRACE:
				// -1 is passed when no number came back.
				showTrace(data.getIntExtra("selectednumber", -1));
				break;
			case SHOW_LOCATION:
				showPlaces(AltitudeShowLocationActivity.selectedDbData);
				break;
			case SEND_SMS:
				sendMessage(data.getStringExtra("message"), data.<phoneNumber>getParcelableArrayListExtra("phone"));
				break;
			case SELECT_MESSAGE:
				showMessages(data.<TextMessage>getParcelableArrayListExtra("messages"));
				break;
			case RESTORE_BACKUP:
				// A file path from the in-app list wins; otherwise the returned URI is taken as a
				// picked folder tree and its files are listed. Open or read errors show the
				// damaged-file toast.
				String path = data.getStringExtra("restore file");
				try {
					if (path != null)
						restoreBackup(new FileInputStream(path));
					else if (data.getData() != null)
						listBackupFolder(data.getData());
				} catch (IOException e) {
					Toast.makeText(this, R.string.damagefile, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	// 받는 사람마다 문자를 나누어 보낸다
	private void sendMessage(String message, ArrayList<phoneNumber> phones) {
		if (message == null || phones == null)
			return;
		// Uses the default SMS subscription; the text is split once and the same parts go to each
		// recipient.
		SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		ArrayList<String> parts = smsManager.divideMessage(message);
		PendingIntent sent = PendingIntent.getBroadcast(this, MapScale.SMSSENTRECEIVER,
				new Intent(SMS_SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent delivered = PendingIntent.getBroadcast(this, MapScale.SMSDELIVEREDRECEIVER,
				new Intent(SMS_DELIVERED).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		// Every part shares one sent and one delivered PendingIntent, so smsReceiver can get a
		// broadcast for each part that reports back.
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(sent);
			deliveryIntents.add(delivered);
		}
		for (phoneNumber phone : phones)
			smsManager.sendMultipartTextMessage(phone.number, null, parts, sentIntents, deliveryIntents);
	}

	// 고른 폴더의 파일 목록을 보여준다
	private void listBackupFolder(Uri tree) {
		// Child documents of the picked tree are queried; the cursor columns are then read by
		// index 0 to 3 in the projection's order.
		Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
		Cursor c = getContentResolver().query(children, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
				DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_LAST_MODIFIED,
				DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);
		if (c == null)
			return;
		ArrayList<String> names = new ArrayList<String>(), dates = new ArrayList<String>();
		backupDocuments.clear();
		while (c.moveToNext()) {
			// Directories are skipped, and backupDocuments, names and dates grow together so one
			// position means the same file in all three.
			if (DocumentsContract.Document.MIME_TYPE_DIR.equals(c.getString(3)))
				continue;
			backupDocuments.add(DocumentsContract.buildDocumentUriUsingTree(tree, c.getString(0)));
			names.add(c.getString(1));
			dates.add(DateFormat.format("yyyy.MM.dd HH:mm", c.getLong(2)).toString());
		}
		c.close();
		// An empty folder shows a toast and no dialog.
		if (names.size() == 0) {
			Toast.makeText(this, R.string.nosavedlocation, Toast.LENGTH_SHORT).show();
			return;
		}
		BackupFileDialog dialog = BackupFileDialog.newInstance();
		Bundle args = new Bundle();
		args.putStringArray("name", names.toArray(new String[0]));
		args.putStringArray("date", dates.toArray(new String[0]));
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "backupfile");
	}

	@Override
	public void selectedBackupFile(String fileName, int position) {
		try {
			// position indexes the list built by the latest listBackupFolder.
			restoreBackup(getContentResolver().openInputStream(backupDocuments.get(position)));
		} catch (IOException e) {
			Toast.makeText(this, R.string.damagefile, Toast.LENGTH_SHORT).show();
		}
	}

	// 백업 파일의 위치들을 DB 에 더한다
	private void restoreBackup(InputStream in) throws IOException {
		// Reads the whole stream into memory in 4096-byte chunks, stopping when read returns 0 or
		// less, then decodes it as UTF-8.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			text.write(buffer, 0, n);
		in.close();

		// Row counts before and after give the number added, e.g. 12 then 15 shows 3; a false
		// return from the importer, or no new rows, shows nothing.
		Cursor before = dbHelper.selectDB();
		int count = before.getCount();
		before.close();
		if (!new BackupImporter(this).addBackupDataToDB(text.toString("UTF-8")))
			return;
		Cursor after = dbHelper.selectDB();
		count = after.getCount() - count;
		after.close();
		if (count > 0)
			Toast.makeText(this, getString(R.string.restored, count), Toast.LENGTH_SHORT).show();
	}
}
