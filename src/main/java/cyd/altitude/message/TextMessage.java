/*
 * Holds one received message (sender, time in milliseconds, body) along with helpers that build
 * and parse the altitude text format. A record reads "address, 위도 lat, 경도 lon, 고도 altm,
 * explanation．". makeSMSdata writes this format, isAltitudeData recognises it, divideBody splits a
 * multi-record body at each full-width stop, and the FromBody getters cut fields out by counting
 * commas. The class is Parcelable so that lists of messages can travel in Intent extras.
 */
package cyd.altitude.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.altitude.AltitudeRecords;
import app.altitude.R;

import java.util.ArrayList;

public class TextMessage implements Parcelable {

	public String from;
	/**
	 * In milliseconds, so SMS dates and scaled MMS dates compare directly.
	 */
	public long date;
	public String body;


	public TextMessage() {
	}

	public TextMessage(String from, long date, String body) {
		this.from = from;
		this.date = date;
		this.body = body;
	}

	public TextMessage(Parcel src) {
		readFromParcel(src);
	}

	/**
	 * Splits at each "．", keeping it, and skips the one character after it, which is the newline
	 * makeSMSdata appends. For "A．\nB．\n" (length 6), the first stop at 1 gives "A．" and start 3,
	 * and the next at 4 gives "B．" and start 6, which ends the loop. Text after the last stop is
	 * dropped, and a body with no stop gives an empty list.
	 */
	public static ArrayList<String> divideBody (String body) {
		ArrayList<String> ar = new ArrayList<String>();
		int startIndex = 0;
		int endIndex, fullLength;

		fullLength = body.length();

		while (true) {
			endIndex = body.indexOf("．", startIndex);
			if (endIndex == -1)
				break;
			else {
				ar.add(body.substring(startIndex, endIndex + 1));
				startIndex = endIndex + 2;
				if (startIndex >= fullLength)
					break;
			}
		}

		return ar;
	}

	/**
	 * Returns everything before the first comma, which is the address part of a record.
	 */
	public static String getAddressFromBody (String body) {
		int endIndex;
		endIndex = body.indexOf(",", 0);
		return body.substring (0, endIndex);
	}

	/**
	 * Each +4 moves from a comma over its space and two-character label to the space before the
	 * number, which Float.parseFloat ignores. For "Seoul, 위도 37.5, 경도 127.0, 고도 120m", the
	 * altitude text is " 120", read up to the first "m", giving 120. Returns 0 when a comma or the
	 * "m" is missing.
	 */
	public static float getAltitudeFromBody (String body) {
		int flag1, flag2, flag3;
		String str3;

		flag1 = body.indexOf(",", 0);
		if (flag1 == -1)
			return 0;
		flag1 += 4;		// 위도
		flag2 = body.indexOf(",", flag1);
		if (flag2 == -1)
			return 0;
		flag2 += 4;		// 경도
		flag3 = body.indexOf(",", flag2);
		if (flag3 == -1)
			return 0;
		flag3 += 4;		// 고도
		int flag4 = body.indexOf("m", flag3);
		if (flag4 == -1)
			return 0;
		try {
			str3 = body.substring(flag3, flag4);		// 고도
		} catch (Exception ex) {
			return 0;
		}
		return Float.parseFloat(str3);
	}

	/**
	 * Finds the altitude's "m" as getAltitudeFromBody does, skips two characters past it, and
	 * returns the text up to the next "．". Returns an empty string if any marker is missing.
	 */
	public static String getExplanationFromBody (String body) {
		int flag1, flag2, flag3, flag4, flag5;
		flag1 = body.indexOf(",", 0);
		if (flag1 == -1)
			return "";
		flag1 += 4;		// 위도
		flag2 = body.indexOf(",", flag1);
		if (flag2 == -1)
			return "";
		flag2 += 4;		// 경도
		flag3 = body.indexOf(",", flag2);
		if (flag3 == -1)
			return "";
		flag3 += 4;		// 고도
		flag4 = body.indexOf("m", flag3);
		if (flag4 == -1)
			return "";
		flag4 += 2;		// 설명
		flag5 = body.indexOf("．", flag4);
		if (flag5 == -1)
			return "";
		try {
			return body.substring(flag4, flag5);		// 설명
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Uses the same comma counting: the latitude is the text from the first comma plus 4 up to the
	 * second comma, or 0 if either comma is missing.
	 */
	public static float getLatitudeFromBody (String body) {
		int flag1, flag2;
		String str1;

		flag1 = body.indexOf(",", 0);
		if (flag1 == -1)
			return 0;
		flag1 += 4;		// 위도
		flag2 = body.indexOf(",", flag1);
		if (flag2 == -1)
			return 0;
		try {
			str1 = body.substring(flag1, flag2);		// 위도
		} catch (Exception ex) {
			return 0;
		}
		return Float.parseFloat(str1);
	}

	/**
	 * The longitude is the text from the second comma plus 4 up to the third comma, or 0 if a
	 * comma is missing.
	 */
	public static float getLongitudeFromBody (String body) {
		int flag1, flag2, flag3;
		String str2;

		flag1 = body.indexOf(",", 0);
		if (flag1 == -1)
			return 0;
		flag1 += 4;		// 위도
		flag2 = body.indexOf(",", flag1);
		if (flag2 == -1)
			return 0;
		flag2 += 4;		// 경도
		flag3 = body.indexOf(",", flag2);
		if (flag3 == -1)
			return 0;
		try {
			str2 = body.substring(flag2, flag3);		// 경도
		} catch (Exception ex) {
			return 0;
		}
		return Float.parseFloat(str2);
	}

	/**
	 * Requires both the latitude label and a full-width stop at an index above 0, so null, and
	 * bodies that start with either marker, are rejected.
	 */
	public static boolean isAltitudeData (String data) {
		if (data != null) {
			if (data.indexOf("위도") > 0 && data.indexOf("．") > 0)
				return true;
		}

		return false;
	}

	/**
	 * Builds a single record followed by a blank line and an app link that carries the raw
	 * latitude and longitude. Altitude is truncated, not rounded, so 120.9 becomes 120. With an
	 * empty explanation, the ", explanation" part is left out.
	 */
	public static String makeSMSdata (Context con, double latitude, double longitude, double altitude, String address, String explanation) {
		String message;

		if (explanation.equals("")) {
			message		= address + ", 위도 " + latitude + ", 경도 " + longitude + ", 고도 " + (int)altitude + "m"	+ "\n\n"
										+ con.getResources().getString(R.string.show_location_in_app)	+ " → http://altitude-share.example/altitude?lat="	+ latitude	+ "&lon="	+ longitude;
		} else {
			message 	= address + ", 위도 " + latitude + ", 경도 " + longitude + ", 고도 " + (int)altitude + "m, " + explanation	+ "\n\n" 
										+ con.getResources().getString(R.string.show_location_in_app)	+ " → http://altitude-share.example/altitude?lat="	+ latitude	+ "&lon="	+ longitude;
		}

		return message;
	}

	/**
	 * Joins the records, each ending in "．\n"; divideBody relies on that single character after
	 * the stop.
	 */
	public static String makeSMSdata (ArrayList<AltitudeRecords.LocationRecord> messages) {
		String ret = "";

		for (int i = 0 ; i < messages.size() ; i ++)
			ret = ret + messages.get(i).address + ", 위도 " + messages.get(i).latitude + ", 경도 " + messages.get(i).longitude + ", 고도 " +
					(int)messages.get(i).altitude + "m, " + messages.get(i).explanation + "．\n";

		return ret;
	}

	/**
	 * Reads in the same order that writeToParcel writes: from, date, body.
	 */
	private void readFromParcel(Parcel src) {
		from = src.readString();
		date = src.readLong();
		body = src.readString();
	}

	public static final Creator CREATOR = new Creator() {
		public TextMessage createFromParcel(Parcel src) {
			return new TextMessage(src);
		}

		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};

	/**
	 * Copies the three fields into a new object; the String references are shared, and Strings are
	 * immutable.
	 */
	public TextMessage clone() {
		TextMessage ret = new TextMessage();

		ret.from = from;
		ret.date = date;
		ret.body = body;

		return ret;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeLong(date);
		dest.writeString(body);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
