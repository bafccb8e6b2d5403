/*
 * Lets the user browse folders on external storage and pick a file. The file's full path is
 * returned to the caller in the "restore file" extra with RESULT_OK. Browsing starts in the app's
 * own external Downloads folder once storage permissions are granted. downloadPathString holds the
 * current folder. Each tap on a directory or back row changes it, rebuilds fileArItem from disk
 * and sets a fresh FileListAdapter, because the adapter keeps its own copies of the items.
 */
package app.altitude.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.altitude.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class fileListActivity extends Activity {
	String downloadPathString;
	ArrayList<fileListItem> fileArItem;
	ListView mainListView;
	final int FILE = 1;
	final int DIRECTORY = 2;
	final int BACK = 3;
	/**
	 * Request code for the permission request, matched in onRequestPermissionsResult.
	 */
	final int WRITE_EXTERNAL_STORAGE = 111;
	/**
	 * The external storage root. While the current folder differs from it, a back row is listed.
	 */
	String sdcardPathString = Environment.getExternalStorageDirectory().toString();

	/**
	 * Must run after setContentView because it looks up the list view. It is called only once
	 * storage access is available.
	 */
	private void makeFileList() {
		fileArItem = new ArrayList<fileListItem>();
		mainListView = (ListView)findViewById(R.id.fileList);
		retrieveDirectory();
	}
	
	/**
	 * Orders rows by kind from high to low: the back row (3) first, then directories (2), then
	 * files (1). Names within a kind are compared with String.compareTo, which is case-sensitive,
	 * so "Zip" sorts before "apple".
	 */
	Comparator<fileListItem> comparatorFileListItem = new Comparator<fileListItem>() {

		@Override
		public int compare(fileListItem lhs, fileListItem rhs) {
			if(lhs.back_file_directory > rhs.back_file_directory){
				return -1;
			}
			else if(lhs.back_file_directory < rhs.back_file_directory){
				return 1;
			}
			else{
				return lhs.filenameString.compareTo(rhs.filenameString);
			}
		}
	};

    private void retrieveDirectory(){
		setFileArItem();
		setFileListAdapter();
	}
    
    private void setFileArItem(){
		fileArItem.clear();
		
		File tempFile;
		try{
		   	 // A null path makes the File constructor throw, which leaves the list empty.
		   	 tempFile = new File(downloadPathString);
		}
		catch(NullPointerException e){
			return;
		}
	   	// mkdir creates only the last folder. If the folder still doesn't exist, listFiles returns
	   	// null and only the back row is listed.
	   	if(!tempFile.exists()){
	   		tempFile.mkdir();
	   	}
	   	File files[] = tempFile.listFiles();
	   	
	   	// The back row carries the full current path as its name, and the adapter shows that path
	   	// as its label.
	   	if(! downloadPathString.equals(sdcardPathString))
	    	fileArItem.add(new fileListItem(BACK,downloadPathString,"image","title"));
	   	if(files != null){
		    for(int i=0 ; i < files.length ; i++){
		    	if(files[i].isFile()){
		    		fileArItem.add(new fileListItem(FILE,files[i].getName(),"image","title"));
		    	}
		    	else {
		    		fileArItem.add(new fileListItem(DIRECTORY,files[i].getName(),"image","title"));
		    	}
		    }
		    Collections.sort(fileArItem, comparatorFileListItem);    // 오름차순 정렬
	   	}
    }
    
    private void setFileListAdapter(){
	    FileListAdapter mainAdapter =
	    		new FileListAdapter(this, R.layout.altitude_oneimage_onetext, fileArItem);
	    mainListView.setAdapter(mainAdapter);
	    mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				int ifbackordirectoryorfile = fileArItem.get(position).getBack_file_directory();
				switch(ifbackordirectoryorfile){
				case FILE:
					Intent intent = new Intent();
					// Paths are kept without a trailing slash, so a single '/' joins folder and
					// name. For example, ".../Download" and "a.txt" give ".../Download/a.txt".
					intent.putExtra("restore file", downloadPathString+"/"+fileArItem.get(position).getFilenameString());
      	        	setResult(RESULT_OK, intent);
      	        	finish();
					break;
				case DIRECTORY:
					downloadPathString += "/"+ fileArItem.get(position).getFilenameString();
					setFileArItem();
					setFileListAdapter();
					break;
				case BACK:
					int loopnum;
					// Finds the last '/' after index 0 and cuts the path there, so
					// ".../files/Download" becomes ".../files". If the only '/' is at index 0,
					// loopnum ends at 0 and the path becomes empty.
					for( loopnum = downloadPathString.length()-1; loopnum > 0; loopnum--){
						if(downloadPathString.charAt(loopnum) == '/'){
							break;
						}
					}
					downloadPathString = downloadPathString.substring(0, loopnum);
					setFileArItem();
					setFileListAdapter();
					break;
				}
			}
	    	
		});
    }

	/**
	 * Returns the DATA column of the first row for contentUri. It expects the query to return a
	 * cursor with at least one row that has that column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String [] proj={MediaStore.Images.Media.DATA};
	    Cursor cursor = getContentResolver().query( contentUri,
	            proj,
	            null,
	            null,
	            null);
	    int index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String path = cursor.getString(index);
	    cursor.close();
	    return path;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_filelist);
		// The starting folder is not the storage root, so a back row appears from the first
		// listing.
		downloadPathString = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

		if (Build.VERSION.SDK_INT >= 23) {
			int readcheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			int writecheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// Both branches request the same two permissions under code 111; the rationale case
			// only adds a toast. The list is then built in onRequestPermissionsResult.
			if (readcheck != PackageManager.PERMISSION_GRANTED || writecheck != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Toast.makeText(this, R.string.need_read_storage, Toast.LENGTH_SHORT).show();
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
				}
			}
			else {
				makeFileList();
			}
		} else {
			makeFileList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults) {
		// Only grantResults[0] decides, which is the read permission given the order of the
		// request. On denial the screen closes, and since no result is set the caller receives
		// RESULT_CANCELED.
		if(requestcode == WRITE_EXTERNAL_STORAGE){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				makeFileList();
			}
			else{
				finish();
			}
		}
	}
	
	/**
	 * The listing is not refreshed on resume; it changes only on a permission grant or a row tap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
