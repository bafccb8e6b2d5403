/*
 * Confirmation dialog for deleting traces: OK calls okDelete on the hosting activity and then
 * dismisses, while Cancel only dismisses. The hosting activity must implement DeleteListener, or
 * the cast in onCreateDialog throws ClassCastException. showDialog creates a separate instance and
 * shows that one under the tag "dialog", so the context passed to it must be an Activity.
 */
package cyd.altitude.trace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.altitude.R;

public class DeleteConfirmDialog extends DialogFragment
{
	private DeleteListener rtListener;
	
	Button OkBtn;
	Button CancelBtn;
	public static Context mContext = null;
	View outputView;
	
	public interface DeleteListener
	{
		void okDelete();
	}
	
	// 알림창을 생성한다
	public static DeleteConfirmDialog newInstance()
	{
		return new DeleteConfirmDialog();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The listener is read again on each dialog creation, so after a recreation it points at
		// the current activity.
		rtListener = (DeleteListener) getActivity();
		
		outputView = View.inflate(getActivity(), R.layout.dialog_delete_or_not, null);
		
		OkBtn = (Button) outputView.findViewById(R.id.OkBtn);
		OkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rtListener.okDelete();
				// okDelete runs before dismissal, so the list is already refreshed when the dialog
				// closes.
				getDialog().dismiss();
			}
		});
		
		CancelBtn = (Button) outputView.findViewById(R.id.CancelBtn);
		CancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
		});
		
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(outputView).create();
		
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
		DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance();
		// The caller's own instance is not shown; only the newly created dialog is attached to the
		// fragment manager.
		dialog.show(((Activity) context).getFragmentManager(), "dialog");
	}
}
