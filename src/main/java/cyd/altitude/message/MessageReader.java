/*
 * Collects altitude-sharing messages from the phone's SMS and MMS inboxes. After an MMS arrives,
 * it waits for the message to appear in the provider before showing it. getMessageFromMmsSms
 * merges the SMS and MMS lists and sorts them newest first, and both lists keep only bodies that
 * TextMessage.isAltitudeData accepts. getMessagesFromMMS(Context, String) stores its arguments in
 * static fields and starts readMmsHandler, which polls the MMS inbox on the main looper and
 * records the matching row's id and date in more static fields. It then starts an
 * MmsPartQueryHandler query whose callback reads those fields, so a second request before the
 * first finishes overwrites them.
 */
package cyd.altitude.message;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageReader {

	/**
	 * Delay in milliseconds before the first inbox check and between retries in readMmsHandler.
	 */
	private static final int DELAYTIME = 3000;

	/**
	 * Static state shared by readMmsHandler and MmsPartQueryHandler; the constructor and
	 * getMessagesFromMMS(Context, String) both overwrite mContext, so every instance sees the most
	 * recent context.
	 */
	public static Context mContext;
	public static String mBuffer;
	/**
	 * Counts polling attempts for the current request; it is reset to 0 per request and compared
	 * with 5 before each reschedule.
	 */
	public static int mmsReadOrder;
	/**
	 * Set by readMmsHandler from the matched inbox row and read later in onQueryComplete, so they
	 * are written before the part query starts.
	 */
	public static int mmsDataId;
	public static String mmsDataMid;
	public static long mmsDataDate;
	public static int mmsDataCount;

	/**
	 * Sorts newest first: dates 9 and 5 compare as -1, so 9 comes before 5. Comparing with > and
	 * == cannot overflow the way a long difference cast to int could.
	 */
	Comparator<TextMessage> comparatorMessages = new Comparator<TextMessage>() {

		@Override
		public int compare (TextMessage message1, TextMessage message2) {

			long date1 = message1.date;
			long date2 = message2.date;

			return date1 > date2 ? -1 : date1 == date2 ? 0 : 1;
		}
	};


	public MessageReader (Context con) {
		mContext = con;
	}

	/**
	 * Returns the first non-null address among the MMS's addr rows of type 137, or an empty string
	 * when there is no cursor or no such row; the cursor is closed in finally even if reading
	 * throws.
	 */
	private static String getMmsAddr (Context context, int id) {
		// type 137 is the sender address of the MMS
		String selectionAdd = "type=137" + " AND " + "msg_id=" + id;
		String uriStr = "content://mms/" + id + "/addr";
		Uri uriAddress = Uri.parse(uriStr);
		Cursor cAdd = context.getContentResolver().query(uriAddress, new String[] { "address" }, selectionAdd, null, null);

		if (cAdd == null)
			return "";
		String address = "";
		try {
			if (cAdd.moveToFirst()) {
		    	do {
					String number = cAdd.getString(cAdd.getColumnIndex("address"));
					if (number != null) {
						address = number;
						break;
					}
				} while (cAdd.moveToNext());
			}
		} finally {
			cAdd.close();
		}
		return address;
	}

	/**
	 * Reads a stored MMS text part as UTF-8 and joins its lines, so line breaks are dropped:
	 * "a\nb" comes back as "ab". An IOException ends reading and returns what was gathered so far,
	 * and a null stream gives an empty string.
	 */
	private static String getMmsText (Context context, String id) {
		Uri partURI = Uri.parse("content://mms/part/" + id);
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try {
			is = context.getContentResolver().openInputStream(partURI);
			if (is == null)
				return sb.toString();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);

			String temp = reader.readLine();
			while (temp != null) {
				sb.append(temp);
				temp = reader.readLine();
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Looks up a display name for the number through PhoneLookup and takes the first match. On
	 * Android 6.0 and later it first checks the runtime READ_CONTACTS grant; both branches then
	 * run the same query. Returns an empty string when permission is missing, nothing matches, or
	 * the query throws SecurityException or IllegalArgumentException, and callers test for "" to
	 * fall back to the number.
	 */
	public static String getNameFromPhoneNumber (Context context, String phoneNumber) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
				return "";
			String	name = "";
			String 	phoneNumberProjection[] = { ContactsContract.PhoneLookup.DISPLAY_NAME };
			Cursor	cursor = null;
			try {
				// Uri.encode escapes characters such as + or spaces so the number stays one path
				// segment.
				cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
															phoneNumberProjection, null, null, null);

				if (cursor != null) {
					if (cursor.moveToNext()) {
						name = cursor.getString(0);
					}
				}

			} catch (SecurityException ex) {
			} catch (IllegalArgumentException ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return name;
		} else {
			String name = "";
			String phoneNumberProjection[] = { ContactsContract.PhoneLookup.DISPLAY_NAME };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
						phoneNumberProjection, null, null, null);

				if (cursor != null) {
					if (cursor.moveToNext()) {
						name = cursor.getString(0);
					}
				}

			} catch (SecurityException ex) {
			} catch (IllegalArgumentException ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return name;
		}
	}

	/**
	 * SMS results come first and MMS results are appended, then the whole list is re-sorted so the
	 * two sources interleave by date.
	 */
	public ArrayList<TextMessage> getMessageFromMmsSms (Context context) {

		ArrayList<TextMessage> listMessage = new ArrayList<TextMessage>();

		listMessage = getMessageFromSMS(context);

		ArrayList<TextMessage> mmsList = getMessagesFromMMS(context);
		if (mmsList != null && mmsList.size() > 0) {
			for (int i = 0; i < mmsList.size(); i++)
				listMessage.add(mmsList.get(i));
		}

		Collections.sort(listMessage, comparatorMessages);

		return listMessage;
	}

	/**
	 * Scans the whole SMS inbox with every column and keeps rows whose body passes isAltitudeData.
	 * Any exception, such as a missing permission or an unparsable date, stops the scan but keeps
	 * the messages already collected, and the cursor is closed afterwards either way.
	 */
	public ArrayList<TextMessage> getMessageFromSMS (Context context) {

		String MESSAGE_ADDRESS;
		long MESSAGE_DATE;
		String MESSAGE_BODY;

		ArrayList<TextMessage> listMessage = new ArrayList<TextMessage>();

		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(Uri.parse("content://sms/inbox"), null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				String strDate;

				do {
					MESSAGE_ADDRESS = cursor.getString(cursor.getColumnIndex("address"));
					strDate = cursor.getString(cursor.getColumnIndex("date"));
					// SMS dates are already in milliseconds, which matches MMS dates once they are
					// scaled.
					MESSAGE_DATE = Long.parseLong(strDate);
					MESSAGE_BODY = cursor.getString(cursor.getColumnIndex("body"));

					if (TextMessage.isAltitudeData(MESSAGE_BODY))
						listMessage.add(new TextMessage(MESSAGE_ADDRESS, MESSAGE_DATE, MESSAGE_BODY));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		}

		if (cursor != null)
			cursor.close();

		return listMessage;
	}

	/**
	 * Reads MMS inbox rows of the two listed m_type values, newest first, and rebuilds each body
	 * from its text parts.
	 */
	public ArrayList<TextMessage> getMessagesFromMMS (Context context) {
		ArrayList<TextMessage> listMessage = new ArrayList<TextMessage>();

		Cursor cSubject = null;
		// Tries the query up to three times back to back; a SecurityException or
		// NullPointerException counts as a failed try, and if all three fail an empty list is
		// returned.
		for (int i = 0; i < 3; i++) {
			try {
				cSubject = context.getContentResolver().query(Uri.parse("content://mms/inbox"), null, "m_type in (132,128)", null, "date DESC");
			} catch (SecurityException ex) {
			} catch (NullPointerException ex) {
			}
			if (cSubject != null)
				break;
		}
		if (cSubject == null)
			return listMessage;

		String MESSAGE_ADDRESS;
		String body;
		long MESSAGE_DATE;
		String strDate;
		String id;
		int messageKey;
		if (cSubject.moveToFirst()) {
			int count = 0;
		    do {
				messageKey = cSubject.getInt(cSubject.getColumnIndex("_id"));
				MESSAGE_ADDRESS = getMmsAddr(context, messageKey);
				strDate = cSubject.getString(cSubject.getColumnIndex("date"));	// 유닉스 타임
				// MMS dates are in seconds, so they are scaled to milliseconds to sort against SMS
				// dates: 1000 s becomes 1,000,000 ms.
				MESSAGE_DATE = Long.parseLong(strDate) * 1000;
				body = "";

				Cursor cTextStr = null;
				try {
					// Fetches every part of this MMS by mid; only text/plain parts add to the
					// body, in cursor order.
					cTextStr = context.getContentResolver().query(Uri.parse("content://mms/part"), null, "mid = " + messageKey, null, null);
				} catch (SecurityException ex) {
				} catch (NullPointerException ex) {
				}

				if (cTextStr != null) {
					if (cTextStr.moveToFirst()) {
						body = "";
						do {
							id = cTextStr.getString(cTextStr.getColumnIndex("_id"));
							if ("text/plain".equals(cTextStr.getString(cTextStr.getColumnIndex("ct")))) {
								String data = cTextStr.getString(cTextStr.getColumnIndex("_data"));
								// A part with a _data file is streamed through getMmsText;
								// otherwise its text is held inline in the text column.
								if (data != null)
									body += getMmsText(context, id);
								else
									body += cTextStr.getString(cTextStr.getColumnIndex("text"));
							}
						} while (cTextStr.moveToNext());
					}
					cTextStr.close();
				}

				if (TextMessage.isAltitudeData(body))
					listMessage.add(new TextMessage(MESSAGE_ADDRESS, MESSAGE_DATE, body));

				// count is tested before it is incremented, so at most 101 rows are handled: after
				// row 101 count is 100 and the loop stops.
				if (!cSubject.moveToNext() || count >= 100)
					break;
				count ++;
		    } while (true);
		}

		cSubject.close();
		return listMessage;
	}

	/**
	 * Starts an asynchronous search for a newly received MMS whose m_id is contained in
	 * contentUri, and returns at once. The first inbox check runs DELAYTIME ms later on the main
	 * thread, which gives the provider time to store the message. A null contentUri does nothing.
	 */
	public void getMessagesFromMMS (Context context, String contentUri) {

		if (contentUri == null)
			return;

		mContext = context;
		mBuffer = contentUri;
		mmsReadOrder = 0;
		readMmsHandler.sendEmptyMessageDelayed(0, DELAYTIME);
	}

	/**
	 * Bound to the main looper, so each poll and the part query it starts run on the main thread.
	 * Every run increments mmsReadOrder and reschedules while it is at most 5, so a message that
	 * never matches is tried six times, about 3 s apart, before polling stops.
	 */
	@SuppressLint("HandlerLeak")
	private Handler readMmsHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			Cursor cSubject = null;
			try {
				cSubject = mContext.getContentResolver().query(Uri.parse("content://mms/inbox"), null, "m_type in (132,128)", null, "date DESC");
			} catch (NullPointerException ex) {
			} catch (SecurityException ex) {
			}

			if (cSubject == null) {
				mmsReadOrder ++;
				if (mmsReadOrder <= 5)
					readMmsHandler.sendEmptyMessageDelayed(0, DELAYTIME);
				
				return;
			}

			mmsDataCount = 0;
			boolean found = false;	// only the five newest MMS are checked
			if (cSubject.moveToFirst()) {
			    do {
					mmsDataId = cSubject.getInt(cSubject.getColumnIndex("_id"));
					mmsDataMid = cSubject.getString(cSubject.getColumnIndex("m_id"));
					String strDate = cSubject.getString(cSubject.getColumnIndex("date"));	// 유닉스 타임
					// MMS dates are in seconds and TextMessage dates in milliseconds, as in
					// getMessagesFromMMS(Context).
					mmsDataDate = Long.parseLong(strDate) * 1000;

					// the awaited MMS is the one whose m_id appears in mBuffer
					if (mBuffer != null && mBuffer.contains(mmsDataMid)) {
						found = true;
						break;
					}

					mmsDataCount ++;
					if (!cSubject.moveToNext() || mmsDataCount >= 5)
						break;

			    } while (true);
			}
			cSubject.close();
			cSubject = null;

			mmsReadOrder ++;
			// On a match the parts are read through an AsyncQueryHandler, and onQueryComplete
			// ignores token 1 and the null cookie. No further poll is scheduled after a match,
			// even if the parts turn out to hold no altitude data.
			if (found) {
				MmsPartQueryHandler handler = new MmsPartQueryHandler(mContext.getContentResolver());
				handler.startQuery(1, null, Uri.parse("content://mms/part"), null, "mid = " + mmsDataId, null, null);
			} else {
				if (mmsReadOrder <= 5)
					readMmsHandler.sendEmptyMessageDelayed(0, DELAYTIME);
			}
		}
	};

	/**
	 * AsyncQueryHandler delivers the result on the thread that created it, here the main thread
	 * inside readMmsHandler.
	 */
	class MmsPartQueryHandler extends AsyncQueryHandler {

		public MmsPartQueryHandler (ContentResolver cr) {
			super (cr);
		}

		@Override
		protected void onQueryComplete (int token, Object cookie, Cursor cursor) {

			// Reads the static mmsDataId and mmsDataDate that readMmsHandler recorded before
			// starting this query.
			String MESSAGE_ADDRESS = getMmsAddr(mContext, mmsDataId);

			String body = "";

			// Builds the body the same way as getMessagesFromMMS(Context): only text/plain parts,
			// each taken from its part file or from its text column.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String id;
					do {
						id = cursor.getString(cursor.getColumnIndex("_id"));
						if ("text/plain".equals(cursor.getString(cursor.getColumnIndex("ct")))) {
							String data = cursor.getString(cursor.getColumnIndex("_data"));
							if (data != null)
								body += getMmsText(mContext, id);
							else
								body += cursor.getString(cursor.getColumnIndex("text"));
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Only bodies that pass isAltitudeData go to ReceivedMessageLauncher; other bodies are
			// dropped without notice.
			if (TextMessage.isAltitudeData(body)) {
				TextMessage message = new TextMessage(MESSAGE_ADDRESS, mmsDataDate, body);
				new ReceivedMessageLauncher().showMessage(mContext, message);
			}
		}

		/**
		 * Only startQuery is used, so the remaining callbacks do nothing.
		 */
		@Override
		protected void onDeleteComplete (int token, Object cookie, int result) {
		}

		@Override
		protected void onInsertComplete (int token, Object cookie, Uri uri) {
		}

		@Override
		protected void onUpdateComplete (int token, Object cookie, int result) {
		}
	}
}
