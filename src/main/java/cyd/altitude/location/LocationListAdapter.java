/*
 * Builds one list row per LocationRecord, showing its date, address, altitude, coordinates,
 * explanation and check state. Rows are reused through convertView, and getView sets every field
 * on each call.
 */
package cyd.altitude.location;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.altitude.AltitudeRecords.LocationRecord;
import app.altitude.R;

import java.util.ArrayList;

/**
 * Rows of saved locations. Keeps the caller's list itself, not a copy, so the activity's reloads
 * show here.
 */
public class LocationListAdapter extends BaseAdapter
{
	// 리스트 아이템들
	public ArrayList<LocationRecord> arDbData;

	/**
	 * Used to turn the AM/PM, altitude and coordinate string resources into text.
	 */
	Context mContext;

	LayoutInflater Inflater;

	// 리스트뷰 레이아웃
	int layout;

	public LocationListAdapter(Context mContext, int layout, ArrayList<LocationRecord> arDbData)
	{
		this.mContext = mContext;
		this.arDbData = arDbData;
		Inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
	}

	@Override
	public int getCount()
	{
		// A null list counts as no rows instead of failing.
		if (arDbData == null)
			return 0;
		return arDbData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arDbData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is its position, not the record's database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated against the parent for its layout params but not attached, since the
			// ListView attaches rows itself.
			convertView = Inflater.inflate(layout, parent, false);
		}
		// Example: month 0, amORpm 1, hour 3, minute 5 prints as year.1.day, the PM string, then
		// 3:05; the altitude is cast to int, so 38.9 shows as 38.
		LocationRecord record = arDbData.get(position);

		// The month is stored 0-based and the hour as a 12-hour value with its AM or PM half.
		((TextView) convertView.findViewById(R.id.date)).setText(String.format("%d.%d.%d %s %d:%02d",
				record.year, record.month + 1, record.day,
				mContext.getString(record.amORpm == 0 ? R.string.am : R.string.pm), record.hour, record.minute));
		((TextView) convertView.findViewById(R.id.address)).setText(record.address);
		((TextView) convertView.findViewById(R.id.altitude)).setText(mContext.getString(R.string.altitude_format, (int) record.altitude));
		((TextView) convertView.findViewById(R.id.coordinates)).setText(
				mContext.getString(R.string.latlon_format, String.valueOf(record.latitude), String.valueOf(record.longitude)));
		((TextView) convertView.findViewById(R.id.explanation)).setText(record.explanation);

		((CheckBox) convertView.findViewById(R.id.ItemCheckBox)).setChecked(record.checked);
		// The checkbox is set from the record on every bind, so a reused view never keeps the tick
		// of the row it showed before.
		return convertView;
	}
}
