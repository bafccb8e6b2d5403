/*
 * Asks whether to save the moving route and reports the answer to the hosting activity through
 * SaveRouteListener: Yes passes true and No passes false. Closing the dialog with Back or by
 * touching outside it calls neither button listener, so the activity gets no answer in that case.
 * The hosting activity must implement SaveRouteListener, or the cast in onCreateDialog throws
 * ClassCastException. showDialog shows a newly created instance under the tag "dialog", so its
 * context must be an Activity.
 */
package cyd.altitude.trace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.altitude.R;

public class SaveRouteDialog extends DialogFragment
{
	static Context mContext = null;
	
	public interface SaveRouteListener
	{
		public void saveMovingRoute(boolean save);
	}
	
	// 알림창 콜백 리스너 객채
	private SaveRouteListener rtListener;
	
	// 알림창을 생성한다
	public static SaveRouteDialog newInstance()
	{
		return new SaveRouteDialog();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The listener is taken from the current activity each time the dialog is created.
		rtListener = (SaveRouteListener) getActivity();
		
		View view = View.inflate(getActivity(), R.layout.altitude_diaglog_save_moving_route, null);
		
		// AlertDialog closes itself after either button, so neither listener dismisses it.
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.moving_route).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				rtListener.saveMovingRoute(true);
			}
		}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				rtListener.saveMovingRoute(false);
			}
		}).create();
		
		return dlg;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	public void showDialog(Context context)
	{
		mContext = context;
		SaveRouteDialog dialog = SaveRouteDialog.newInstance();
		// The new instance is shown rather than this one.
		dialog.show(((Activity) context).getFragmentManager(), "dialog");
	}
}
