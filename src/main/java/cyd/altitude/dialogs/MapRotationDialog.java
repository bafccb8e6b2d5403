/*
 * Shows a confirm/cancel dialog with one toggle, preset from AltitudeActivity.mapRotation. Only on
 * confirm does it pass the toggle's state to the hosting activity through MapRotationListener. The
 * activity must implement that interface. showDialog builds a new instance and shows it through
 * the overridden show, which adds it to the back stack and commits even after state has been
 * saved.
 */
package cyd.altitude.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import app.altitude.AltitudeActivity;
import app.altitude.R;

public class MapRotationDialog extends DialogFragment {

	private MapRotationListener listener;
	static Context mContext;

	ToggleButton maprotationToggleButton;
	
	public static MapRotationDialog newInstance() {
		return new MapRotationDialog();
	}

	//지도 회전 설정 다이얼로그
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View promptsView = inflater.inflate(
				R.layout.altitude_dialog_config_maprotation, null);

		// This cast throws ClassCastException if the hosting activity does not implement
		// MapRotationListener.
		listener = (MapRotationListener) getActivity(); 
			
		maprotationToggleButton = (ToggleButton) promptsView.findViewById(R.id.showLatLonToggleButton);
		// The static flag is copied into the toggle once, when the dialog is built. Later changes
		// reach the activity only through the confirm button.
		maprotationToggleButton.setChecked(AltitudeActivity.mapRotation);
		
		return new AlertDialog.Builder(getActivity())
				.setView(promptsView)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								boolean mapRotation = maprotationToggleButton.isChecked();
								listener.onSetMapRotationValueListener(mapRotation);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel closes the dialog without calling the listener, so the
								// current rotation setting stays as it was.
								dialog.cancel();
							}
						}).create();
	}

	public interface MapRotationListener {
		void onSetMapRotationValueListener(boolean mapRotation);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	// 상태 저장 이후에도 다이얼로그를 띄울 수 있도록 commitAllowingStateLoss 사용
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// The back-stack entry lets the back key remove this fragment like any other back-stack
		// step.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	public void showDialog(Context context){
		mContext = context;
		MapRotationDialog dialog = newInstance();
		dialog.show(((Activity)context).getFragmentManager(), "dialog");
	}
}
