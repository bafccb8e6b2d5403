/*
 * Shows the saved location records in a list of checkable rows and acts on the checked ones.
 * onCreate reads the "kind" extra, wires the close, delete and action buttons, opens the database
 * helper and then fills the list. refreshListAdapter reloads arDbData from a cursor and sets the
 * adapter again. The helper, list view, adapter and both record lists are static fields, so the
 * view and helper must be set before any reload. collectChecked gathers the ticked rows into
 * selectedDbData, which the delete, mail, text message and map paths all start from.
 */
package cyd.altitude.location;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.altitude.AltitudeRecords;
import app.altitude.AltitudeRecords.LocationRecord;
import app.altitude.LocationDbHelper;
import app.altitude.R;
import app.altitude.backup.BackupExporter;
import cyd.altitude.message.SmsIntentSender;
import cyd.altitude.trace.DeleteConfirmDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * List of saved locations, on the pattern of AltitudeShowTraceActivity. The "kind" extra picks
 * what locationBtn does with the checked places: none shows them on the main map, KIND_MAIL backs
 * them up to a file sent by mail, KIND_MESSAGE sends them by text message.
 */
public class AltitudeShowLocationActivity extends Activity implements DeleteConfirmDialog.DeleteListener
{
	/**
	 * Compared against the "kind" extra; any other value, including the 0 used when the extra is
	 * missing, takes the map path.
	 */
	public static final int KIND_MAIL = 12, KIND_MESSAGE = 13;

	//데이타 베이스 핼퍼 클래스에 대한 변수
	public static LocationDbHelper dbHelper;

	//리스트 뷰 객채
	public static ListView showLocationListView;
	//어댑터 객채
	public static LocationListAdapter showLocationAdapter;

	//저장된 위치 정보
	public static ArrayList<LocationRecord> arDbData = new ArrayList<LocationRecord>();
	// 선택된 위치 정보: BackupExporter and the main screen read it
	public static ArrayList<LocationRecord> selectedDbData = new ArrayList<LocationRecord>();

	/**
	 * Read once in onCreate and used only by the action button's click handler.
	 */
	int kind;

	//리스트 어댑터를 초기화한다
	public static void refreshListAdapter()
	{
		// Every record starts unchecked, so selections are cleared. Columns follow the location
		// table in LocationDbHelper.onCreate.
		AltitudeRecords rec = new AltitudeRecords();
		// The adapter holds this same list, so clearing and refilling it here is what the adapter
		// shows; without the clear, each reload would append a second copy of every row.
		arDbData.clear();

		Cursor cursor = dbHelper.selectDB();
		while(cursor.moveToNext())
		{
			LocationRecord record = rec.getLocationDB();
			// Fields are read by column position, so a change in the query's column order shifts
			// every field below.
			record.id = cursor.getInt(0);
			record.year = cursor.getInt(1);
			record.month = cursor.getInt(2);
			record.day = cursor.getInt(3);
			record.amORpm = cursor.getInt(4);
			record.hour = cursor.getInt(5);
			record.minute = cursor.getInt(6);
			record.address = cursor.getString(7);
			record.altitude = cursor.getDouble(8);
			record.latitude = cursor.getDouble(9);
			record.longitude = cursor.getDouble(10);
			record.explanation = cursor.getString(11);
			record.etc = cursor.getString(12);
			arDbData.add(record);
		}
		cursor.close();

		// Setting the adapter again makes the list rebuild every row from the refilled data, where
		// all checks are false.
		showLocationListView.setAdapter(showLocationAdapter);
	}

	private void setListAdapter()
	{
		showLocationListView = (ListView) findViewById(R.id.LocationListView);
		// The adapter wraps arDbData itself, so position i in the list is always arDbData.get(i).
		showLocationAdapter = new LocationListAdapter(this, R.layout.altitude_location_listitem, arDbData);

		//각 아이템 선택 이벤트 지정
		showLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The flag is toggled on the record first, so a row that is scrolled away and
				// rebuilt by getView keeps its tick.
				showLocationAdapter.arDbData.get(position).checked = !showLocationAdapter.arDbData.get(position).checked;
				// For an on-screen row this is the row's own view, so the tick changes at once.
				CheckBox cb = (CheckBox)getViewByPosition(position, showLocationListView).findViewById(R.id.ItemCheckBox);
				cb.setChecked(showLocationAdapter.arDbData.get(position).checked);
			}
		});

		// Needs showLocationListView, set above, and dbHelper, which onCreate opens before calling
		// this method.
		refreshListAdapter();

		if( arDbData.size() == 0 )
		{
			Toast.makeText(this, R.string.nolocationinfo, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the row's on-screen child when it is visible; otherwise asks the adapter for a newly
	 * built view. Example: first visible 5 with 4 children gives a last position of 8, so pos 7
	 * maps to child 2 and pos 10 gets a new view.
	 */
	public View getViewByPosition(int pos, ListView listView)
	{
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	// 체크한 위치를 selectedDbData 에 모은다
	private void collectChecked()
	{
		// Cleared first, so repeated calls don't pile up earlier selections.
		selectedDbData.clear();
		// Off-screen rows get a fresh view whose box getView sets from record.checked, so every
		// row's state is read, not only the visible ones.
		int listViewCnt = showLocationListView.getCount();
		for( int i = 0 ; i < listViewCnt ; i++ )
		{
			CheckBox cb = (CheckBox) getViewByPosition(i, showLocationListView).findViewById(R.id.ItemCheckBox);
			if(cb.isChecked())
				selectedDbData.add(arDbData.get(i));
		}
	}

	@Override
	public void okDelete()
	{
		// Called when the delete dialog is confirmed; each checked record is deleted by its
		// database id, and the reload then drops the deleted rows and clears all checks.
		collectChecked();
		for (LocationRecord record : selectedDbData)
			dbHelper.deleteDB(record.id);
		refreshListAdapter();
	}

	private void sendByMail()
	{
		// The app's own folder on external storage; mkdirs makes it when it is not there yet.
		File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		folder.mkdirs();
		// The yyyyMMdd_HHmmss stamp gives a new file name for each second, so earlier exports are
		// not overwritten.
		File file = new File(folder, "altitude_" + DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".txt");
		BackupExporter exporter = new BackupExporter(this);
		// Mail goes out only when makefile reports success; the file is shared through a
		// FileProvider URI whose authority must match the provider declared for the app.
		if (exporter.makefile(file.getPath()))
			exporter.toMail(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_activity_locationlist);

		// Missing extra gives 0, which is the show-on-map mode.
		kind = getIntent().getIntExtra("kind", 0);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.savelocation);

		findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				new DeleteConfirmDialog().showDialog(AltitudeShowLocationActivity.this);
			}
		});

		Button locationBtn = (Button) findViewById(R.id.locationBtn);
		locationBtn.setText(kind == KIND_MAIL ? R.string.tomailbtn1 : kind == KIND_MESSAGE ? R.string.tomessagebtn1 : R.string.show_location);
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				collectChecked();
				// With nothing checked the activity stays open and none of the three actions runs.
				if (selectedDbData.size() == 0)
				{
					Toast.makeText(AltitudeShowLocationActivity.this, R.string.sendmessage3, Toast.LENGTH_SHORT).show();
					return;
				}
				switch (kind)
				{
				case KIND_MAIL:
					sendByMail();
					break;
				case KIND_MESSAGE:
					SmsIntentSender.sendSmsIntent(AltitudeShowLocationActivity.this, BackupExporter.makesmsdata());
					break;
				default:
					// 메인 지도에 선택한 위치를 표시한다
					setResult(RESULT_OK);
					break;
				}
				// Every action, once started, closes the list.
				finish();
			}
		});

		// Opened before setListAdapter, whose reload queries it.
		dbHelper = new LocationDbHelper(this, "location.db", null, 2);

		setListAdapter();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the helper this activity opened; the next onCreate replaces the static field with
		// a new one.
		dbHelper.close();
	}
}
