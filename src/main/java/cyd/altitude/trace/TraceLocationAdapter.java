/*
 * Adapter that shows trace zone records as rows with a date and weekday, an address and a
 * checkbox. It keeps the caller's list object itself, so any refill of that list shows after the
 * next adapter reset or notify. Rows are reused: getView sets every visible field, including
 * address visibility and the checkbox, from the record at that position.
 */
package cyd.altitude.trace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.altitude.AltitudeRecords.TraceZoneRecord;
import app.altitude.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint(
		{ "DefaultLocale" })
public class TraceLocationAdapter extends BaseAdapter
{
	// 리스트 아템들
	public ArrayList<TraceZoneRecord> arDbData;
	
	Context mContext;
	
	// 전개자
	LayoutInflater Inflater;
	
	// 리소스 아이덴티 파이어, 리스트뷰 레이아웃
	int layout;
	
	public TraceLocationAdapter(Context mContext, int layout, ArrayList<TraceZoneRecord> arDbData)
	{
		this.mContext = mContext;
		this.arDbData = arDbData;
		Inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view shows no rows instead of failing.
		if (arDbData == null)
			return 0;
		return arDbData.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// With a null list this returns the boxed number 0 rather than a record.
		if (arDbData == null)
			return 0;
		return arDbData.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 레이아웃이 없으면 생성한다
		if (convertView == null)
		{
			convertView = Inflater.inflate(layout, parent, false);
		}
		
		// 시간을 표시 한다.
		TextView timeTv = (TextView) convertView.findViewById(R.id.date);
		
		// The stored month is 0-based: it goes straight to getdayoftheweek and is shown plus one.
		// Example: year 2020, month 0, day 15, 9:05 gives "2020.1.15(Wednesday) 09:05", with hour
		// and minute padded to two digits.
		String time = String.format(
				"%d.%d.%d(" + getdayoftheweek(arDbData.get(position).year, arDbData.get(position).month, arDbData.get(position).day) + ") %02d:%02d",
				arDbData.get(position).year, arDbData.get(position).month + 1, arDbData.get(position).day, arDbData.get(position).hour, arDbData.get(position).min);
		
		timeTv.setText(Html.fromHtml(time));
		
		// 주소를 표시한다
		TextView addrTv = (TextView) convertView.findViewById(R.id.address);
		// Addresses stored as the text "null" hide the address view; a reused view shows it again.
		if (arDbData.get(position).addr.equals("null"))
		{
			addrTv.setVisibility(View.GONE);
		}
		else
		{
			addrTv.setVisibility(View.VISIBLE);
			addrTv.setText(arDbData.get(position).addr);
		}
		
		// 체크박스 를 표시한다.
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.ItemCheckBox);
		// The checkbox is set from the record on each bind, so a recycled row never keeps another
		// row's check.
		cb.setChecked(arDbData.get(position).checked);
		
		return convertView;
	}
	
	public String getdayoftheweek(int year, int month, int day)
	{
		Calendar cal = new GregorianCalendar();
		// Only the date fields are set, and DAY_OF_WEEK then runs from 1 for Sunday to 7 for
		// Saturday; Sunday and Saturday get font tags for coloring.
		cal.set(year, month, day);
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		switch (day_of_week)
		{
			case 1:
				return "<font color='#ff0000'>" + mContext.getResources().getString(R.string.sunday) + "</font>";
			case 2:
				return mContext.getResources().getString(R.string.monday);
			case 3:
				return mContext.getResources().getString(R.string.tuseday);
			case 4:
				return mContext.getResources().getString(R.string.wednesday);
			case 5:
				return mContext.getResources().getString(R.string.thursday);
			case 6:
				return mContext.getResources().getString(R.string.friday);
			case 7:
				return "<font color='#00ffff'>" + mContext.getResources().getString(R.string.saturday) + "</font>";
		}
		// A GregorianCalendar only yields 1 to 7, so this empty string is reached only if the
		// switch stops covering every value.
		return "";
	}
}
