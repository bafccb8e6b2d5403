/*
 * Plain data holders for rows of the location, trace and tracezone tables. Because they are inner
 * classes, each one needs an enclosing AltitudeRecords, so the getters create them from one.
 */
package app.altitude;

public class AltitudeRecords {

	public LocationRecord getLocationDB() {
		return new LocationRecord();
	}

	public TraceRecord getTraceDB() {
		return new TraceRecord();
	}

	public TraceZoneRecord getTraceZoneDB() {
		return new TraceZoneRecord();
	}

	public class LocationRecord {
		public boolean checked = false;
		public int id;
		public int year;
		/**
		 * Filled from Calendar.MONTH, so it is 0-based (March is stored as 2).
		 */
		public int month;
		public int day;
		/**
		 * Holds Calendar.AM_PM, paired with a 12-hour value in hour.
		 */
		public int amORpm;
		public int hour;
		public int minute;
		public String address;
		public double altitude;
		public double latitude;
		public double longitude;
		public String explanation;
		public String etc;
	}

	public class TraceRecord {
		public int id;
		public int tracenumber;
		public double latitude;
		public double longitude;
	}

	public class TraceZoneRecord {
		public int tracenumber;
		public int year;
		public int month;
		public int day;
		public int hour;
		public int min;
		public String addr = "";
		public String etc = "";
		public boolean checked = false;
	}
}
