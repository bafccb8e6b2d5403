/*
 * Lists the saved trace zones from the location database, one checkbox per row, and lets the user
 * delete the checked traces or return the first checked trace number to the caller. The database
 * helper, list view, adapter and arDbData are static and shared: refreshListAdapter refills
 * arDbData from a cursor and reattaches the adapter, which holds that same list object. Checked
 * state lives both in each record and in the row checkboxes, and deleting or selecting reads the
 * checkboxes through getViewByPosition. Two banner views are set up, and a load failure in either
 * one hides it and shows the other.
 */
package cyd.altitude.trace;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.kakao.adfit.ads.ba.BannerAdView;

import app.altitude.AltitudeRecords;
import app.altitude.AltitudeRecords.TraceZoneRecord;
import app.altitude.LocationDbHelper;
import app.altitude.R;

import java.util.ArrayList;

public class AltitudeShowTraceActivity extends Activity implements DeleteConfirmDialog.DeleteListener
{
	//데이타 베이스 핼퍼 클래스에 대한 변수
	public static LocationDbHelper dbHelper;
	
	//리스트 뷰 객채
	public static ListView showLocationListView;
	//어댑터 객채
	public static TraceLocationAdapter showLocationAdapter;
	
	//추가할 데이터 정보
	public static ArrayList<TraceZoneRecord> arDbData = new ArrayList<TraceZoneRecord>();

	private BannerAdView adView = null;
	private AdView adMobView = null;
    /**
     * Loads the AdMob banner; its listener does work only on load failure, swapping to the AdFit
     * banner.
     */
    private void initAdMob()
    {
    	adMobView = (AdView)this.findViewById(R.id.adMobView);
        AdRequest adRequest = new AdRequest.Builder().build();
		adMobView.loadAd(adRequest);
		adMobView.setAdListener(new com.google.android.gms.ads.AdListener() 
		{
			@Override
			public void onAdClosed() {}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) 
			{
				// Both views are null-checked because a callback can arrive after onDestroy has
				// cleared adView.
				if( adView != null)
				{
					adView.setVisibility(View.VISIBLE);
					adView.bringToFront();
				}
				
				if(adMobView != null)
				{
					adMobView.setVisibility(AdView.INVISIBLE); 
				}
			}
			@Override public void onAdLoaded() {}
            @Override public void onAdOpened() {}
		});
    }

    /**
     * Sets up the AdFit banner with its client id and a listener before loading; a failure hides
     * it and brings the AdMob banner forward.
     */
    private void initAdam()
    {
    	adView = (BannerAdView) findViewById(R.id.adview);
        adView.setClientId("YOUR_ADFIT_CLIENT_ID");
		adView.setAdListener(new com.kakao.adfit.ads.AdListener() 
        {
			@Override
			public void onAdLoaded() 
			{
			}

			@Override
			public void onAdFailed(int errorCode) 
			{
				if( adView != null)
				{
					adView.setVisibility(View.INVISIBLE);
				}
				
				if(adMobView != null)
				{
					adMobView.setVisibility(AdView.VISIBLE);
					adMobView.bringToFront();
				}
			}

			@Override
			public void onAdClicked() 
			{
			}
        });
		adView.setVisibility(View.VISIBLE);
		adView.loadAd();
    }
	
	//리스트 어댑터를 초기화한다
	public static void refreshListAdapter()
	{
		// Needs dbHelper and showLocationListView already set by onCreate and setListAdapter.
		// arDbData is cleared in place, not replaced, because showLocationAdapter holds the same
		// list object and would keep showing a stale list.
		AltitudeRecords rec = new AltitudeRecords();
		arDbData.clear();
		
		Cursor cursor = dbHelper.selectTraceZoneDB();
		while(cursor.moveToNext())
		{
			TraceZoneRecord record = rec.getTraceZoneDB();
			// Column 0 is skipped and columns 1 to 8 are read by position, so they must match the
			// column order that selectTraceZoneDB returns.
			record.tracenumber = cursor.getInt(1);
			record.year = cursor.getInt(2);
			record.month = cursor.getInt(3);
			record.day = cursor.getInt(4);
			record.hour = cursor.getInt(5);
			record.min = cursor.getInt(6);
			record.addr = cursor.getString(7);
			record.etc = cursor.getString(8);
			// Each reload clears all selections.
			record.checked = false;
			arDbData.add(record);
		}
		cursor.close();
		
		// Setting the adapter again makes the list rebuild every row from the refilled data.
		showLocationListView.setAdapter(showLocationAdapter);
	}
	
	/**
	 * The adapter is created over the still-empty arDbData, and refreshListAdapter fills that same
	 * list afterwards.
	 */
	private void setListAdapter()
	{
		//리스트 뷰 객채 생성
		showLocationListView = (ListView) findViewById(R.id.LocationListView);
		
		// 리스트 어댑터 생성
		showLocationAdapter = new TraceLocationAdapter(this, R.layout.altitude_trace_listitem, arDbData);
		
		//각 아이템 선택 이벤트 지정
		showLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				//체크박스 상태 반전
				showLocationAdapter.arDbData.get(position).checked = !showLocationAdapter.arDbData.get(position).checked;
				
				//체크박스 상태 변경
				CheckBox cb = (CheckBox)getViewByPosition(position, showLocationListView).findViewById(R.id.ItemCheckBox);
				// The clicked row is on screen, so getViewByPosition returns the live child, and
				// setting its checkbox keeps it in step with the flipped flag.
				cb.setChecked(showLocationAdapter.arDbData.get(position).checked);
			}
		});

		//리스트 아이템을 데이타베이스로 부터 추가한다
		refreshListAdapter();
		
		//추가할 데이터가 없을 경우에 데이타가 없다는 메세지를 표시한다
		if( arDbData != null && arDbData.size() == 0 )
		{
			Toast.makeText(this, R.string.nolocationinfo, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * For a position on screen this returns the live child view; for any other it builds a new row
     * through the adapter, whose checkbox comes from the record's flag. Example: first visible 3
     * with 5 children gives last 7, so position 5 returns child 2 and position 9 a new row.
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
	
    @Override
    public void okDelete()
    {
    	// Positions in the list view match indexes in arDbData because the adapter is backed by
    	// that list.
    	int listViewCnt = showLocationListView.getCount();
		
    	//체크박스를 체크했는지 검사하고 체크한 항목을 삭제한다
		for( int i = 0 ; i < listViewCnt ; i++ )
		{
			View view = getViewByPosition(i, showLocationListView);
			CheckBox cb = (CheckBox) view.findViewById(R.id.ItemCheckBox);
			//체크했으면 삭제
			if(cb.isChecked())
			{
				// Both the trace points and the trace zone row for this number are removed.
				// arDbData is not touched during the loop, so indexes stay aligned until the
				// refresh below.
				dbHelper.deleteTraceDB(arDbData.get(i).tracenumber);
				dbHelper.deleteTraceZoneDB(arDbData.get(i).tracenumber);
			}
		}
		
		//리스트 어댑터를 초기화한다
		refreshListAdapter();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altitude_activity_locationlist);
		
		//타이틀 설정 보이기
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.showTrace);
		
		//X버튼 보이기
		findViewById(R.id.x).setVisibility(View.VISIBLE);
		findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		//삭제 버튼 표시 및 이벤트 설정
		((Button) findViewById(R.id.deleteBtn)).setText(R.string.deletebtn);
		findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				//삭제 확인 대화창을 표시한다
				new DeleteConfirmDialog().showDialog(AltitudeShowTraceActivity.this);
			}
		});

		((Button) findViewById(R.id.locationBtn)).setText(R.string.show_moving_route);
		findViewById(R.id.locationBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// -1 marks no selection; the first checked row in list order wins and any later
				// checked rows are ignored.
				int selectednumber = -1;
				int listViewCnt = AltitudeShowTraceActivity.showLocationListView.getCount();
				for( int i = 0 ; i < listViewCnt ; i++ )
				{
					View view = getViewByPosition(i, AltitudeShowTraceActivity.showLocationListView);
					CheckBox cb = (CheckBox) view.findViewById(R.id.ItemCheckBox);
					if(cb.isChecked())
					{
						selectednumber =  arDbData.get(i).tracenumber;
						break;
					}
				}
				if(selectednumber != -1)
				{
					Intent data = new Intent();
					data.putExtra("selectednumber", selectednumber);
					setResult(RESULT_OK, data);
				}
				else
				{
					setResult(RESULT_CANCELED);
				}
				finish();
				
			}
		});

		
		// Must come before setListAdapter, since refreshListAdapter queries dbHelper; the database
		// is "location.db" at version 2.
		dbHelper = new LocationDbHelper(this, "location.db", null, 2);
		
		setListAdapter();
		
		initAdam();
		
		initAdMob();
		// After both banners start loading, the AdFit banner is shown in front and the AdMob
		// banner stays hidden until AdFit fails.
		adView.setVisibility(View.VISIBLE);
		adView.bringToFront();
		adMobView.setVisibility(AdView.INVISIBLE); 
}

	@Override
	public void onDestroy()
	{
		// adView is set to null after destroy so that a late listener callback skips it, and the
		// shared dbHelper is closed last.
		if(adMobView != null) 
		{
			adMobView.destroy();
		}
		super.onDestroy();
		if(adView != null)
		{
			adView.destroy();
			adView = null;
		}
		dbHelper.close();
	}

	@Override
	public void onPause() 
	{
		// The AdMob banner is paused and resumed together with the activity.
		if(adMobView != null) 
		{
			adMobView.pause();
		}
		super.onPause();
	}	

	@Override
	public void onResume() 
	{
		super.onResume();
		if(adMobView != null) 
		{
			adMobView.resume();
		}
	}	

}
