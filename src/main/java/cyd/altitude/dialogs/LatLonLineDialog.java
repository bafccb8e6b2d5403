/*
 * Shows a confirm/cancel dialog with one toggle, preset from AltitudeActivity.latlonLineOn. Only
 * on confirm does it hand the toggle's state back to the hosting activity through
 * LatLonLineListener. The activity must implement that interface. showDialog creates a fresh
 * instance and shows it through the overridden show, which commits the transaction even after
 * state has been saved.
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

public class LatLonLineDialog extends DialogFragment {

	private LatLonLineListener listener;
	static Context mContext;

	ToggleButton latlonLineToggleButton;
	
	public static LatLonLineDialog newInstance() {
		return new LatLonLineDialog();
	}

	//위경도선 표시 설정 다이얼로그
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View promptsView = inflater.inflate(
				R.layout.altitude_dialog_config_show_latlon_line, null);

		// This cast throws ClassCastException if the hosting activity does not implement
		// LatLonLineListener.
		listener = (LatLonLineListener) getActivity(); 
			
		latlonLineToggleButton = (ToggleButton) promptsView.findViewById(R.id.showLatLonToggleButton);
		// The static flag is read only when the dialog is built, so flipping the toggle by itself
		// changes nothing until confirm passes its state to the listener.
		latlonLineToggleButton.setChecked(AltitudeActivity.latlonLineOn);
		
		return new AlertDialog.Builder(getActivity())
				.setView(promptsView)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								boolean latlonline = latlonLineToggleButton.isChecked();
								listener.showLatLonLine(latlonline);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel leaves the flag as it was, and the listener is never
								// called.
								dialog.cancel();
							}
						}).create();
	}

	public interface LatLonLineListener {
		void showLatLonLine(boolean latlonLine);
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
		// Because the fragment is on the back stack, the back key pops it off the same way cancel
		// would close it.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	public void showDialog(Context context){
		mContext = context;
		LatLonLineDialog dialog = newInstance();
		dialog.show(((Activity)context).getFragmentManager(), "dialog");
	}
}
