/*
 * Lets the user choose which coordinate readouts to show: latitude/longitude as decimal degrees or
 * DMS, TM with one of four origins, MGRS and UTM. onCreateDialog loads the saved choices from the
 * "latlontm" preferences into the fields and shows them in checkboxes and radio buttons. Radio
 * clicks update latlon_mark and tmStartingPoint right away, but the checkboxes are read only when
 * confirm is pressed. Confirm writes all six values back under the same keys and passes them to
 * the host Activity through LatLonTmListener, so the host must implement that interface.
 */
package cyd.altitude.coord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.altitude.R;

// 좌표변환 방식 선택창
public class LatLonTmDialog extends DialogFragment {
	/**
	 * Arguments arrive in the same order the confirm handler stores them, with mark holding a
	 * CoordinateFormat constant and start_point a TransverseMercator origin constant.
	 */
	public interface LatLonTmListener {
		void showLatLonTM(boolean latlon, int mark, boolean tm, int start_point, boolean mgrs, boolean utm);
	}

	/**
	 * Assigned in onCreateDialog and used only by the confirm handler.
	 */
	private LatLonTmListener rtListener;

	/**
	 * Takes no arguments because the dialog reads its starting state from preferences, not from a
	 * Bundle.
	 */
	public static LatLonTmDialog newInstance() {
		LatLonTmDialog f = new LatLonTmDialog();
		return f;
	}

	/**
	 * These fields are the working copy of the settings; each onCreateDialog reloads them, so
	 * edits not confirmed are lost.
	 */
	boolean showLatLon;// 위경도 표시여부
	int latlon_mark;// 위경도 표시형식: 도분초 / Degree
	boolean showTM;// TM좌표 표시여부
	int tmStartingPoint;// TM좌표 시작점
	boolean showMGRS;
	boolean showUTM;

	/**
	 * Static and assigned only in showDialog; the dialog itself reads the preferences through
	 * getActivity(), so a fragment the system recreates works without it.
	 */
	private static Context mContext;

	/**
	 * Checks the button for the given mark and unchecks the other; a value other than DEGREE or
	 * DMS leaves both buttons as they were.
	 */
	private void setLatLonMarkRadioBtn(View v, int mark) {
		switch (mark) {
		case CoordinateFormat.DEGREE:
			((RadioButton) v.findViewById(R.id.degreeRadioBtn)).setChecked(true);
			((RadioButton) v.findViewById(R.id.dmsRadioBtn)).setChecked(false);
			break;
		case CoordinateFormat.DMS:
			((RadioButton) v.findViewById(R.id.degreeRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.dmsRadioBtn)).setChecked(true);
			break;
		default: // Nothing to do.
			break;
		}
	}

	/** 시작점: 1 - 서부원점 (125도) / 2 - 중부원점 (127도) / 3 - 동부원점 (129도) / 4 - 동해원점 (131도) */
	private void setStartingPointRadioBtn(View v, int startingPoint) {
		// Each case checks one of the four origin buttons and clears the other three; JEJUDO or
		// any other value matches no case and changes nothing.
		switch (startingPoint) {
		case TransverseMercator.WEST:
			((RadioButton) v.findViewById(R.id.centerRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastseaRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.westRadioBtn)).setChecked(true);
			break;
		case TransverseMercator.CENTER:
			((RadioButton) v.findViewById(R.id.centerRadioBtn)).setChecked(true);
			((RadioButton) v.findViewById(R.id.eastRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastseaRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.westRadioBtn)).setChecked(false);
			break;
		case TransverseMercator.EAST:
			((RadioButton) v.findViewById(R.id.centerRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastRadioBtn)).setChecked(true);
			((RadioButton) v.findViewById(R.id.eastseaRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.westRadioBtn)).setChecked(false);
			break;
		case TransverseMercator.EASTSEA:
			((RadioButton) v.findViewById(R.id.centerRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastRadioBtn)).setChecked(false);
			((RadioButton) v.findViewById(R.id.eastseaRadioBtn)).setChecked(true);
			((RadioButton) v.findViewById(R.id.westRadioBtn)).setChecked(false);
			break;
		default: // Nothing to do.
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If the host Activity does not implement LatLonTmListener, this cast throws
		// ClassCastException when the dialog is created.
		rtListener = (LatLonTmListener) getActivity();// 호스트 Activity가 구현한 Interface를 받아온다.

		// Inflated without a parent because AlertDialog.Builder.setView places it in the dialog.
		View v = View.inflate(getActivity(), R.layout.altitude_dialog_latlon_tm, null);

		// 쉐어드프리퍼런스에 설정된 정보를 불어와서 초기화 한다.
		SharedPreferences pref = getActivity().getSharedPreferences("latlontm", Activity.MODE_PRIVATE);
		// The defaults apply only when a key has never been saved: lat/lon shown in decimal
		// degrees, TM hidden with the central origin, MGRS and UTM hidden. The key names must
		// match those used in the confirm handler.
		showLatLon = pref.getBoolean("show_latlon", true);
		latlon_mark = pref.getInt("latlon_mark", CoordinateFormat.DEGREE);
		showTM = pref.getBoolean("show_tm", false);
		tmStartingPoint = pref.getInt("start_point", TransverseMercator.CENTER);
		showMGRS = pref.getBoolean("show_mgrs", false);
		showUTM = pref.getBoolean("show_utm", false);

		((CheckBox) v.findViewById(R.id.latlonCheckBox)).setChecked(showLatLon);
		((CheckBox) v.findViewById(R.id.tmCheckBox)).setChecked(showTM);
		((CheckBox) v.findViewById(R.id.mgrsCheckBox)).setChecked(showMGRS);
		((CheckBox) v.findViewById(R.id.utmCheckBox)).setChecked(showUTM);

		// The stored mark sets the initial radio state before the click handlers are attached.
		setLatLonMarkRadioBtn(v, latlon_mark);

		// 십진도/도분초 변환
		RadioButton degreeRadioBtn = (RadioButton) v.findViewById(R.id.degreeRadioBtn);
		// Each click sets both the visible check state and the field that confirm saves, so the
		// two cannot drift apart.
		degreeRadioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setLatLonMarkRadioBtn(v, CoordinateFormat.DEGREE);
				latlon_mark = CoordinateFormat.DEGREE;
			}
		});
		RadioButton dmsRadioBtn = (RadioButton) v.findViewById(R.id.dmsRadioBtn);
		dmsRadioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setLatLonMarkRadioBtn(v, CoordinateFormat.DMS);
				latlon_mark = CoordinateFormat.DMS;
			}
		});

		// A stored start_point that matches none of the four origins leaves all origin buttons in
		// their layout state.
		setStartingPointRadioBtn(v, tmStartingPoint);

		RadioButton centerRadioBtn = (RadioButton) v.findViewById(R.id.centerRadioBtn);
		centerRadioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setStartingPointRadioBtn(v, TransverseMercator.CENTER);
				tmStartingPoint = TransverseMercator.CENTER;
			}
		});

		RadioButton eastRadioBtn = (RadioButton) v.findViewById(R.id.eastRadioBtn);
		eastRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setStartingPointRadioBtn(v, TransverseMercator.EAST);
				tmStartingPoint = TransverseMercator.EAST;
			}
		});

		RadioButton eastseaRadioBtn = (RadioButton) v.findViewById(R.id.eastseaRadioBtn);
		eastseaRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setStartingPointRadioBtn(v, TransverseMercator.EASTSEA);
				tmStartingPoint = TransverseMercator.EASTSEA;
			}

		});


		RadioButton westRadioBtn = (RadioButton) v.findViewById(R.id.westRadioBtn);
		westRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setStartingPointRadioBtn(v, TransverseMercator.WEST);
				tmStartingPoint = TransverseMercator.WEST;
			}
		});

		// Only the positive button saves anything; the neutral button serves as cancel.
		return new AlertDialog.Builder(getActivity()).setView(v).setTitle(R.string.select_coordinate)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Checkbox states are read only here, whereas radio choices were already
						// recorded in the fields on each click.
						showLatLon = ((CheckBox) v.findViewById(R.id.latlonCheckBox)).isChecked();
						showTM = ((CheckBox) v.findViewById(R.id.tmCheckBox)).isChecked();
						showMGRS = ((CheckBox) v.findViewById(R.id.mgrsCheckBox)).isChecked();
						showUTM = ((CheckBox) v.findViewById(R.id.utmCheckBox)).isChecked();

						// 쉐어드 프리퍼런스에 설정된 값 저장
						SharedPreferences pref = getActivity().getSharedPreferences("latlontm", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("show_latlon", showLatLon);
						editor.putInt("latlon_mark", latlon_mark);
						editor.putBoolean("show_tm", showTM);
						editor.putInt("start_point", tmStartingPoint);
						editor.putBoolean("show_mgrs", showMGRS);
						editor.putBoolean("show_utm", showUTM);
						// commit writes synchronously, so the new values are stored before the
						// listener below is called.
						editor.commit();

						// 인터페이스로 Activity에 값 넘겨주기
						rtListener.showLatLonTM(showLatLon, latlon_mark, showTM, tmStartingPoint, showMGRS, showUTM);
					}
				})
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Does nothing, so the dialog just closes; the preferences stay unchanged and
					// the next onCreateDialog reloads them.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Must be called with an Activity context, since it is cast to Activity for the fragment
	 * manager. It is also kept as mContext.
	 */
	public void showDialog(Context c) {
		LatLonTmDialog.mContext = c;
		// Shows a new instance rather than this one, under the fragment tag "dialog".
		LatLonTmDialog.newInstance().show(((Activity) c).getFragmentManager(), "dialog");
	}
}
