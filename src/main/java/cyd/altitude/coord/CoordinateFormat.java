package cyd.altitude.coord;

// 위경도의 포맷을 변경하는 클래스 (소수점 -> 도분초 표시모드)
public class CoordinateFormat {
	/**
	 * Stored as latlon_mark; distinct from the TM origin codes so the two preferences cannot be
	 * confused.
	 */
	public static final int DEGREE = 11;
	public static final int DMS = 12;

	public static String dmsFromLatLon(double input)
	{
		double dDegrees = input;
		StringBuffer sb = new StringBuffer();
		
		if( 0 > dDegrees )
			sb.append("-");
		
		// The cast truncates toward zero, e.g. -37.5 gives -37, so the sign is written separately
		// and later parts use absolute values.
		int degrees = (int)dDegrees;
		
		double dMinutes = Math.abs(dDegrees - degrees) * 60.0;
		
		int minutes = (int)(dMinutes);
		double seconds = Math.abs(dMinutes - minutes)*60.0;
		// Rounds seconds to two decimals; 60 seconds carry into the minutes, 60 minutes into the degrees.
		seconds = Math.round(seconds*100) / 100.0;
		if( 60.0 <= seconds ) { seconds = 0.0; minutes++; }
		if( 60 <= minutes ) { minutes = 0; degrees = Math.abs(degrees) + 1; }
		sb.append(Math.abs(degrees));
		sb.append("º");
		sb.append(Math.abs(minutes));
		sb.append("'");
		sb.append(Math.abs(seconds));
		sb.append("\"");
		return sb.toString();
	}
}
