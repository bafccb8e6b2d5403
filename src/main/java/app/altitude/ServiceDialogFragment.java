/*
 * Lets the user choose the location source: GPS only (1), network only (2) or either one (3). The
 * dialog preselects the radio button that matches AltitudeActivity.Gps_Network and shows its
 * explanation. Changing the selection stores the matching code in the instance field Gps_Network
 * and updates the explanation text. Confirming sends that code to the host activity through
 * IntResultListener, and cancelling does nothing. The host activity must implement
 * IntResultListener.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ServiceDialogFragment extends DialogFragment {

	static public ServiceDialogFragment newInstance() {
		ServiceDialogFragment d = new ServiceDialogFragment();
		return d;
	}

	// 1 : GPS만, 2 : 네트워크만, 3 : GPS 또는 네트워크
	private int Gps_Network;
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.altitude_dialog_service,null);
		// 라디오 그룹 선언 및 초기화
		final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.serviceRadioGroup);
		final TextView explain = (TextView) v.findViewById(R.id.serviceExplain);
		// 현재 설정이 어떤것에 설정되어 있는지를 판단하여 라디오 그룹의 clicked상태를 설정한다.
		switch(AltitudeActivity.Gps_Network){
			case 1:
				RadioButton gpsRadio = (RadioButton) v.findViewById(R.id.serviceRadio2);
				explain.setText(R.string.onlygps);
				gpsRadio.setChecked(true);
				break;
			case 2:
				RadioButton networkRadio = (RadioButton) v.findViewById(R.id.serviceRadio3);
				explain.setText(R.string.onlynetwork);
				networkRadio.setChecked(true);
				break;
			case 3:
				RadioButton gpsOrNetworkRadio = (RadioButton) v.findViewById(R.id.serviceRadio1);
				explain.setText(R.string.gpsornetwork);
				gpsOrNetworkRadio.setChecked(true);
				break;
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				if(group.getId() == R.id.serviceRadioGroup){
					// 라디오 그룹이 클릭되었을때, radioButton의 ID에 따라 분기한다.
					switch(checkedId){
						case R.id.serviceRadio1:
							// Only the change listener sets this field; it starts at 0.
							Gps_Network = 3;
							explain.setText(R.string.gpsornetwork);
							break;
						case R.id.serviceRadio2:
							Gps_Network = 1;
							explain.setText(R.string.onlygps);
							break;
						case R.id.serviceRadio3:
							Gps_Network = 2;
							explain.setText(R.string.onlynetwork);
							break;
					}
				}
			}
		});

		return new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton("확인",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// The host activity is cast only when the user confirms.
						IntResultListener rtListener = (IntResultListener)getActivity();
						// 메인 액티비티(AltitudeActivity)에 위치 서비스의 상태 변경이 일어났다고 통보한다.
						switch(Gps_Network){
							case 3:
								rtListener.onReturnValue(3);
								break;
							case 1:
								rtListener.onReturnValue(1);
								break;
							case 2:
								rtListener.onReturnValue(2);
								break;
						}
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}
				).create();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The context must be an Activity, because it is cast to get the fragment manager.
	 */
	public void showDialog(Context context) {
		ServiceDialogFragment alertDialog = newInstance();
		alertDialog.show(((Activity)context).getFragmentManager(), "dialog");
	}

}
