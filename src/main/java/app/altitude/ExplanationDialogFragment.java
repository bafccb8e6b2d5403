/*
 * Shows the current position with a note field, and lets the user either send it by SMS or save it
 * to the location table. showDialog copies the position into static fields, and onCreateDialog
 * reads them to fill the views, so the dialog shows the values from the latest showDialog call.
 * The save button stamps a LocationRecord with the current time, inserts it through
 * LocationDbHelper and tells the host activity through SavedLocationListener. The send button gets
 * its real handler in onStart. The host activity must implement SavedLocationListener.
 */
package app.altitude;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cyd.altitude.message.SmsIntentSender;
import cyd.altitude.message.TextMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExplanationDialogFragment extends DialogFragment {

	// 다이얼로그로 부터 설명글 저장한 후, 메인 Activity에게 값을 넘기기 위한 Interface
	public interface SavedLocationListener {
		public void savedLocation();
	}
	/**
	 * These statics are shared by all instances and keep their values until the next showDialog
	 * call overwrites them.
	 */
	static Context mContext;
	static double latitude;
	static double longitude;
	static double altitude;
	static String address;
	private SavedLocationListener rtListener;  // 위에서 선언한 Interface Listener 선언
	EditText explainET;  // 설명글 EditText 선언

	static public ExplanationDialogFragment newInstance() {
		ExplanationDialogFragment d = new ExplanationDialogFragment();
		return d;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		rtListener = (SavedLocationListener)getActivity(); // 위에서 선언한 Interface Listner 초기화
		View v = View.inflate(getActivity(), R.layout.altitude_explanation, null);
		explainET = (EditText) v.findViewById(R.id.AltitudeExplanation);
		TextView addrTV = (TextView) v.findViewById(R.id.address);  // 주소 TextView 선언
		addrTV.setText(address);
		TextView latiTV = (TextView) v.findViewById(R.id.latitude);  // 위도 TextView 선언
		latiTV.setText(latitude + "");
		TextView longTV = (TextView) v.findViewById(R.id.longitude);  // 경도 TextView 선언
		longTV.setText(longitude + "");
		TextView altiTV = (TextView) v.findViewById(R.id.altitude);  // 고도 TextView 선언
		// The altitude is cut to whole metres for display, e.g. 123.9 shows as "123m"; the saved
		// record keeps the full double.
		altiTV.setText((int)altitude + "m");
		// The close image only dismisses the dialog; nothing is saved or sent.
		ImageView x = (ImageView) v.findViewById(R.id.x);  // 닫기 버튼 선언
		x.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton(R.string.sendbymessage, null).
				setNeutralButton(R.string.savedata, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Version 2 here must match what onUpgrade checks, so that a version 1
						// database gains the trace tables when it is opened.
						LocationDbHelper helper=new LocationDbHelper(getActivity(),"location.db",null,2);
						// 데이터베이스 버전은 2로 설정
						// 파라미터로 Activity, db파일이름, cursor factory - null일 경우, db 버전
						AltitudeRecords ar = new AltitudeRecords(); 
						AltitudeRecords.LocationRecord lRecord = ar.getLocationDB();
						Calendar cal = new GregorianCalendar();
						lRecord.year = cal.get(Calendar.YEAR);
						lRecord.month = cal.get(Calendar.MONTH);
						lRecord.day = cal.get(Calendar.DATE);
						// HOUR is the 12-hour value (0–11), so AM_PM is stored beside it; for
						// example 14:05 becomes hour 2, amORpm 1, minute 5.
						lRecord.hour = cal.get(Calendar.HOUR);
						lRecord.amORpm = cal.get(Calendar.AM_PM);
						lRecord.minute = cal.get(Calendar.MINUTE);
						lRecord.address = address;
						lRecord.altitude = altitude;
						lRecord.latitude = latitude;
						lRecord.longitude = longitude;
						lRecord.explanation = explainET.getText().toString();
						lRecord.etc = "";
						// insertDB doubles the apostrophes in the record's text fields in place
						// before it builds the SQL.
						helper.insertDB(lRecord);
						Toast.makeText(getActivity(), R.string.save, Toast.LENGTH_SHORT).show();
						// Runs only after the insert has returned, so the activity can reload the
						// list and see the new row.
						rtListener.savedLocation();  // 위치가 저장되었음을 Activity에 알린다
					}
				}).create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// getButton gives the button only once the dialog exists, which is why the send handler is
		// attached here rather than in the builder. The null check covers the case where the
		// fragment has no dialog.
		final AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			Button sendButton = d.getButton(Dialog.BUTTON_POSITIVE);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed note is also stored in a static field on AltitudeActivity before
					// the SMS intent is built with the same text.
					AltitudeActivity.strExplanation = explainET.getText().toString().trim();  //설명글 변수에 데이터 넣기
					SmsIntentSender.sendSmsIntent(mContext, TextMessage.makeSMSdata(mContext,
							latitude, longitude, altitude, address, explainET.getText().toString().trim()));
					d.dismiss();
				}
			});
		}
	}

	/**
	 * Must be called before the dialog is built, because onCreateDialog reads these static fields;
	 * the context must be an Activity.
	 */
	public void showDialog(Context context, double latitude, double longitude, double altitude, String address) {
		// 다이얼로그를 생성하기 위한 메소드 선언
		ExplanationDialogFragment.latitude = latitude;
		ExplanationDialogFragment.longitude = longitude;
		ExplanationDialogFragment.altitude = altitude;
		ExplanationDialogFragment.address = address;
		ExplanationDialogFragment.mContext = context;

		ExplanationDialogFragment alertDialog = newInstance();
		alertDialog.show(((Activity)context).getFragmentManager(), "dialog");
		// 메소드 파라미터로 Context를 받아옴
	}
}
