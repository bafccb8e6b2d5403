/*
 * Shows the backup dialog, which has a send button and a receive button, and sends each tap to
 * another screen. onCreateDialog inflates the layout and sets sendMethod. Both click listeners
 * read sendMethod to choose the message or mail branch, and setText labels the buttons from it.
 * The send listener first checks the location database and starts AltitudeShowLocationActivity
 * only when it holds rows. On API 23 and later it asks for storage permissions first. The receive
 * listener opens the messaging app or a folder picker whose result goes to the hosting activity,
 * and both listeners dismiss the dialog after acting.
 */
package app.altitude.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.altitude.AltitudeActivity;
import app.altitude.LocationDbHelper;
import app.altitude.R;
import cyd.altitude.location.AltitudeShowLocationActivity;

import java.io.File;

public class BackupDialog extends DialogFragment{
	//method value 0 : message, 1 : mail
	int sendMethod = 0;
	/**
	 * Set by onCreateDialog; stays null until the dialog is created.
	 */
	View dialogView;

	/**
	 * Static factory; the fragment is created without an arguments bundle.
	 */
	public static BackupDialog newInstance() {
		BackupDialog frag = new BackupDialog();
		return frag;
    }

	/**
	 * Launches the system folder picker, opened at uri. The chosen tree comes back to the
	 * activity's onActivityResult under resultnum, not to any fragment.
	 */
	public static void openDirectory(Activity context, Uri uri, int resultnum) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
		context.startActivityForResult(intent, resultnum);
	}

	/**
	 * Switches the help texts and button labels between the two modes. 0 hides the three help
	 * views and uses the message labels; 1 shows them and labels the receive button for choosing a
	 * backup folder. Any other value leaves the views as they were inflated.
	 */
	private void setText(View view){
    	switch(sendMethod){
    	case 0:
    		view.findViewById(R.id.help1).setVisibility(View.GONE);
    		view.findViewById(R.id.help2).setVisibility(View.GONE);
    		view.findViewById(R.id.help3).setVisibility(View.GONE);
    		((Button)view.findViewById(R.id.sendBtn)).setText(R.string.tomessagebtn1);
    		((Button)view.findViewById(R.id.receiveBtn)).setText(R.string.tomessagebtn2);
    		break;
    	case 1:
    		view.findViewById(R.id.help1).setVisibility(View.VISIBLE);
    		view.findViewById(R.id.help2).setVisibility(View.VISIBLE);
    		view.findViewById(R.id.help3).setVisibility(View.VISIBLE);
    		((Button)view.findViewById(R.id.sendBtn)).setText(R.string.tomailbtn1);
    		((Button)view.findViewById(R.id.receiveBtn)).setText(R.string.select_backup_folder);
    		break;
    	}
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		Button btn1, btn2;
		final Context context = getActivity();


		//view
		dialogView = inflater.inflate(R.layout.altitude_send_receive, null);

        // Mail mode is set before setText and before any click can happen. The labels therefore
        // show mail mode, and both listeners take their case 1 branches unless the field is
        // changed later.
        sendMethod = 1;
		setText(dialogView);
        //send botton
		btn1 = (Button)dialogView.findViewById(R.id.sendBtn);
		btn2 = (Button)dialogView.findViewById(R.id.receiveBtn);

		Button.OnClickListener onClickListener = new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				//data retrieve from db

				LocationDbHelper dbhelper = new LocationDbHelper(context, "location.db", null, 2);
				// The cursor is used only to test whether any location is saved. It and the helper
				// are closed after the switch, whichever branch ran.
				Cursor c = dbhelper.selectDB();

				// With no cursor or no rows, only a toast is shown and nothing is launched, but
				// the dialog is still dismissed below.
				if(c == null || c.getCount() <=0){
					Toast.makeText(context, R.string.nosavedlocation, Toast.LENGTH_SHORT).show();

				}
				else{
					switch(v.getId()){
	                case R.id.sendBtn:
	                	switch(sendMethod){
	                	case 0:
		                	//from message
							Intent intent = new Intent(context, AltitudeShowLocationActivity.class);
							intent.putExtra("kind", AltitudeShowLocationActivity.KIND_MESSAGE);
							startActivity(intent);
		                	break;
	                     case 1:
							//from mail
							if (Build.VERSION.SDK_INT >= 23) {
								int writeCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
								int readCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
								// If either permission is missing, both are requested. The result
								// under code 117 goes to the activity's
								// onRequestPermissionsResult, because the request is made on the
								// activity. The dialog is dismissed here too, without starting the
								// screen.
								if( writeCheck != PackageManager.PERMISSION_GRANTED || readCheck != PackageManager.PERMISSION_GRANTED){
									// The rationale toast appears only when the system reports
									// that the user declined before; the request is made in either
									// case.
									if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity)context), Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
											ActivityCompat.shouldShowRequestPermissionRationale(((Activity)context), Manifest.permission.READ_EXTERNAL_STORAGE)) {
										Toast.makeText(context, R.string.need_write_external_storage, Toast.LENGTH_SHORT).show();
									}
									ActivityCompat.requestPermissions(((Activity)context), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 117);
								}
								else {
									//from mail
									Intent intent1 = new Intent(context, AltitudeShowLocationActivity.class);
									intent1.putExtra("kind", AltitudeShowLocationActivity.KIND_MAIL);
									startActivity(intent1);
								}
							} else{
								//from mail
								Intent intent1 = new Intent(context, AltitudeShowLocationActivity.class);
								intent1.putExtra("kind", AltitudeShowLocationActivity.KIND_MAIL);
								startActivity(intent1);
							}
	                    	break;
	                	}
	                	break;
					}
				}
				if (c != null)
					c.close();
				dbhelper.close();
				// Runs on every path, including an empty database and a pending permission
				// request. getDialog can return null, which the check guards against.
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
        };
        //click listener
        btn1.setOnClickListener(onClickListener);

        Button.OnClickListener onClickListener2 = new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){

				case R.id.receiveBtn:
					switch(sendMethod){
					case 0:
						//from message
						Intent intent1 = new Intent(Intent.ACTION_VIEW);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// Opens the messaging app by its SMS/MMS content type. Request code 7
						// comes back to this fragment's onActivityResult, since the fragment
						// itself starts it.
						intent1.setType("vnd.android-dir/mms-sms");
						startActivityForResult(intent1, 7);
						break;
					case 1:
						//from text
						File file = Environment.getExternalStorageDirectory();
						// Opens the folder picker at the external storage root. It is started on
						// the activity, so the result under RESTORE_BACKUP goes to the activity,
						// not this fragment.
						BackupDialog.openDirectory(getActivity(), Uri.fromFile(file), AltitudeActivity.RESTORE_BACKUP);
						break;
					}
					break;
				}
				// The dialog closes after either receive branch, while the started screen or
				// picker takes over.
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		btn2.setOnClickListener(onClickListener2);
        
        // The cancel button has no listener because AlertDialog dismisses itself when one of its
        // buttons is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
           .setView(dialogView)
           .setTitle(R.string.backup)
           .setNegativeButton(R.string.cancel, null);
        
        Dialog dialog = builder.create();
        return dialog;
    }

	/**
	 * Shows a new instance under the tag "dialog", not the instance it is called on. context must
	 * be an Activity because of the cast.
	 */
	public void showDialog(Context context){
        BackupDialog dialog = BackupDialog.newInstance();
        dialog.show(((Activity)context).getFragmentManager(), "dialog");
    }
    
}
