/*
 * Projects a latitude/longitude in degrees to Transverse Mercator northing (X) and easting (Y).
 * The projection is centred on one of four central meridians, with a 38° origin latitude, false
 * offsets of 600000 N and 200000 E, and scale factor 1. convert picks the meridian, derives the
 * ellipsoid constants and the meridian arc at the origin and at the point, then sums the series
 * terms. Every intermediate is an instance field recomputed on each call, and the results
 * overwrite the static X and Y that all instances share.
 */
package cyd.altitude.coord;

public class TransverseMercator {
	public static final int WEST = 1;
	public static final int CENTER = 2;
	public static final int EAST = 3;
	public static final int EASTSEA = 4;
	/**
	 * convert has no case for JEJUDO, so this value falls to its default of 127°.
	 */
	public static final int JEJUDO = 5;

	double semiMajorAxis = 6378137;// 장반경
	double flattening = 0.003352810681182319;// 편평률
	/**
	 * With b = a(1 − f), the eccentricity computed in convert reduces to e² = 2f − f², about
	 * 0.006694.
	 */
	double semiMinorAxis = semiMajorAxis * (1.0 - flattening);// 단반경
	double centralMeridianRad; // 중앙자오선 (라디안)
	double originLatitudeRad = 0.6632251157578453;// 38 / 180 * Math.PI
	double latitudeRad;
	double longitudeRad;

	double eccentricitySquared; // 타원체 편심률 제곱
	double secondEccentricitySquared; // 제2 편심률 제곱
	double originMeridianArc;
	double rectifyingFactor; // (1 - sqrt(1 - e^2)) / (1 + sqrt(1 - e^2))

	double tanSquared; // Tn
	double meridianArc; // Mn (meridian arc)
	double primeVerticalRadius; // N
	double lonDiffCos; // A = (λ - λ0) * cos(φ)
	double cosSqEccTerm; // C = e^2 / (1 - e^2) * cos^2(φ)

	double scaleFactor = 1; // k0

	// converted coordinates: X (northing), Y (easting)
	public static double X;
	/**
	 * Holds the result of the most recent convert call on any instance, and is 0.0 before the
	 * first call.
	 */
	public static double Y;

	// default false northing and false easting
	double falseNorthing = 600000.0;
	/**
	 * A point on the 38° parallel and on the central meridian maps to exactly (600000, 200000).
	 */
	double falseEasting = 200000.0;

	/** 위경도(도 단위)를 선택한 원점 기준 TM 좌표로 변환하여 X, Y에 저장한다. */
	public void convert(double latitude, double longitude, int startingPoint) {
		// 시작점 정보: 1 - 서부원점 (125도) / 2 - 중부원점 (127도) / 3 - 동부원점 (129도) / 4 - 동해원점 (131도)
		switch (startingPoint) {
		case WEST:
			centralMeridianRad = 125.0;
			break;
		case EAST:
			centralMeridianRad = 129.0;
			break;
		case EASTSEA:
			centralMeridianRad = 131.0;
			break;
		// CENTER, JEJUDO and any unrecognised value all use 127°.
		default:
			centralMeridianRad = 127.0;
		}
		// For example, EAST gives 129 / 180 × π ≈ 2.2515 rad.
		centralMeridianRad = centralMeridianRad / 180 * Math.PI; // to radian

		// Both eccentricities come only from the fixed axes, so they are the same on every call;
		// the second equals e²/(1 − e²), about 0.006739.
		eccentricitySquared = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2)) / Math.pow(semiMajorAxis, 2);
		secondEccentricitySquared = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2)) / Math.pow(semiMinorAxis,
				2);

		// Uses the same series as meridianArc but at the origin latitude; subtracting it in X
		// measures northing from the 38° parallel.
		originMeridianArc = semiMajorAxis
				* ((1 - eccentricitySquared / 4 - 3 * Math.pow(eccentricitySquared, 2) / 64
						- 5 * Math.pow(eccentricitySquared, 3) / 256) * originLatitudeRad
						- (3 * eccentricitySquared / 8 + 3 * Math.pow(eccentricitySquared, 2) / 32
								+ 45 * Math.pow(eccentricitySquared, 3) / 1024) * Math.sin(2 * originLatitudeRad)
						+ (15 * Math.pow(eccentricitySquared, 2) / 256 + 45 * Math.pow(eccentricitySquared, 3) / 1024)
								* Math.sin(4 * originLatitudeRad)
						- (35 * Math.pow(eccentricitySquared, 3) / 3072) * Math.sin(6 * originLatitudeRad));

		rectifyingFactor = (1 - Math.sqrt(1 - eccentricitySquared)) / (1 + Math.sqrt(1 - eccentricitySquared));

		latitudeRad = latitude / 180 * Math.PI; // to radian
		// Subtracting 0.0 keeps the longitude relative to Greenwich; the offset to the chosen
		// meridian is applied later in lonDiffCos.
		longitudeRad = (longitude - 0.0) / 180 * Math.PI; // 경도 = 경도 - 원점경도(0경)
		tanSquared = Math.pow(Math.tan(latitudeRad), 2);
		// When e² is 1, the division in cosSqEccTerm would be by zero, so the method returns early
		// and leaves X and Y from the previous call.
		if (eccentricitySquared == 1.0)
			return;

		cosSqEccTerm = eccentricitySquared / (1 - eccentricitySquared) *
							Math.pow(Math.cos(latitudeRad), 2);

		// For example, latitude 37.5° and longitude 127.5° with the 127° meridian give 0.008727 ×
		// cos 37.5° ≈ 0.006923.
		lonDiffCos = (longitudeRad - centralMeridianRad)
				* Math.cos(latitudeRad);
		

		primeVerticalRadius = semiMajorAxis
				/ Math.sqrt(1 - eccentricitySquared * Math.pow(Math.sin(latitudeRad), 2));

		meridianArc = semiMajorAxis
				* ((1 - eccentricitySquared / 4 - 3 * Math.pow(eccentricitySquared, 2) / 64 
						- 5 * Math.pow(eccentricitySquared, 3) / 256) * latitudeRad						
					- (3 * eccentricitySquared / 8 + 3 * Math.pow(eccentricitySquared, 2) / 32
							+ 45 * Math.pow(eccentricitySquared, 3) / 1024) * Math.sin(2 * latitudeRad)
								+ (15 * Math.pow(eccentricitySquared, 2) / 256 + 45 * Math.pow(eccentricitySquared, 3) / 1024)
										* Math.sin(4 * latitudeRad)
								- (35 * Math.pow(eccentricitySquared, 3) / 3072) * Math.sin(6 * latitudeRad));

		// Only even powers of A appear, so X is symmetric east and west of the meridian; on the
		// meridian itself A is 0 and X reduces to 600000 + (M − M0).
		X = falseNorthing
				+ scaleFactor
						* ((meridianArc - originMeridianArc) + (primeVerticalRadius * Math.tan(latitudeRad))
								* ((Math.pow(lonDiffCos, 2) / 2)
										+ (Math.pow(lonDiffCos, 4) / 24)
										* (5 - tanSquared + 9 * cosSqEccTerm + 4
												* Math.pow(cosSqEccTerm, 2))
										+ Math.pow(lonDiffCos, 6)
												/ 720
												* (61 - 58 * tanSquared
														+ Math.pow(tanSquared, 2)
														+ 600 * cosSqEccTerm - 330 * secondEccentricitySquared)));
		// Only odd powers of A appear, so a point west of the central meridian has a negative A
		// and Y below 200000.
		Y = falseEasting + scaleFactor * (primeVerticalRadius)
				* (lonDiffCos + Math.pow(lonDiffCos, 3) / 6 * (1 - tanSquared + cosSqEccTerm)
						+ Math.pow(lonDiffCos, 5)
								/ 120
								* (5 - 18 * tanSquared + Math.pow(tanSquared, 2)
										+ 72 * cosSqEccTerm - 58 * secondEccentricitySquared));
	}
}
