/*
 * Turns the shared static list AltitudeShowLocationActivity.selectedDbData into text for sharing
 * or backup, and starts the screens that send or pick those backups. makesmsdata returns the
 * records as one string, and makefile writes them to a file after a version header. toMail hands a
 * file URI through a chooser to any app that accepts attachments. The list is read when each
 * method runs, so it must be filled before they are called. An empty list gives an empty message,
 * or a file holding only the header.
 */
package app.altitude.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.altitude.AltitudeActivity;
import app.altitude.R;
import cyd.altitude.location.AltitudeShowLocationActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackupExporter {
	Context mContext;
	/**
	 * Written first and followed by one space, so each file makefile creates begins with "#01 ".
	 */
	final String BACKUP_VERSION = "#01";
	
	public BackupExporter(Context context){
		mContext = context;
	}
	
	/**
	 * Static and independent of mContext. Each record becomes its twelve fields joined by commas
	 * and closed by the ┙ mark and a newline. For example, three selected records give three such
	 * lines.
	 */
	public static String makesmsdata(){
        String makemessages ="";

        int resultsize = AltitudeShowLocationActivity.selectedDbData.size();
        for(int i =0; i<resultsize; i++){

            makemessages += AltitudeShowLocationActivity.selectedDbData.get(i).year+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).month+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).day+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).amORpm+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).hour+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).minute+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).address+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).altitude+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).latitude+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).longitude+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).explanation+","
                    +AltitudeShowLocationActivity.selectedDbData.get(i).etc+"┙"
                    +"\n";
        }
        return makemessages;
	}

	/**
	 * mContext must be an Activity. The picked path returns to it under RESTORE_BACKUP in the
	 * extra "restore file".
	 */
	public void fromMail(){
        Intent intent = new Intent(mContext, fileListActivity.class);
        ((Activity)mContext).startActivityForResult(intent, AltitudeActivity.RESTORE_BACKUP);
	}
	/**
	 * filename is a full path. Writes the header and then one line per record, and returns true
	 * only after flush and close succeed. On an open or write error it shows the dontsave toast
	 * and returns false.
	 */
	public boolean makefile(String filename){
		FileOutputStream out = null;
		File filepath = new File(filename);
		if(filepath.exists()) filepath.delete();
		try{
			out = new FileOutputStream(filename);
			int size = AltitudeShowLocationActivity.selectedDbData.size();
			String towrite = "";
			//version
			towrite = BACKUP_VERSION + " ";
			out.write(towrite.getBytes());
			for(int i = 0; i < size; i++){
				towrite = AltitudeShowLocationActivity.selectedDbData.get(i).year+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).month+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).day+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).amORpm+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).hour+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).minute+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).address+"┙"
		                +AltitudeShowLocationActivity.selectedDbData.get(i).altitude+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).latitude+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).longitude+","
		                +AltitudeShowLocationActivity.selectedDbData.get(i).explanation+"┙"
		                +AltitudeShowLocationActivity.selectedDbData.get(i).etc+"┙"
		                +"\n";
				// getBytes uses the platform default charset, which is UTF-8 on Android, so each ┙
				// mark takes several bytes in the file.
				out.write(towrite.getBytes());
			}
			
			out.flush();
			out.close();
			return true;
		}
		catch(FileNotFoundException e){
			Toast.makeText(mContext, R.string.dontsave, Toast.LENGTH_SHORT).show();
		}
		catch (IOException e) {
			// A failure while closing is ignored, so the toast and the false result still follow.
			try { out.close(); } catch (IOException closeError) { }
			Toast.makeText(mContext, R.string.dontsave, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	/**
	 * Offers the file at uri to any app that handles ACTION_SEND_MULTIPLE. It sends a one-item
	 * stream list, with subject and body text taken from resources.
	 */
	public void toMail(Uri uri){
	       Intent fileSender = new Intent(Intent.ACTION_SEND_MULTIPLE); 
	       fileSender.setType("plain/text"); 
	       ArrayList<Uri> filename = new ArrayList<Uri>();
	       filename.add(uri);
	       fileSender.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filename);                                       
	       fileSender.putExtra(Intent.EXTRA_SUBJECT,  mContext.getString(R.string.altitudelocation) );
	       fileSender.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.savelocation) );
	       // Grants the chosen app read access to uri, which it could not otherwise open.
	       fileSender.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	       mContext.startActivity(Intent.createChooser(fileSender, "E-mail" ));
	}

}
