/*
 * List adapter that shows text messages as rows with sender, a timestamp with a weekday, and the
 * body. The constructor fills its own arSrc with clones of the given messages instead of keeping
 * the caller's list, so adding to or removing from that list does not change the rows. getView
 * fills a new or recycled row, looks up a contact name through MessageReader, and builds the date
 * as HTML so getdayoftheweek can color the weekend days.
 */
package cyd.altitude.message;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.altitude.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TextMessageAdapter2 extends BaseAdapter 
{
	Context							mContext;
	LayoutInflater 					Inflater;
	/**
	 * getCount, getItem and getView all read this list, so code that changes it directly must then
	 * call notifyDataSetChanged for the list view to follow.
	 */
	public ArrayList<TextMessage>	arSrc;
	
	public TextMessageAdapter2(Context context, ArrayList<TextMessage> messages)
	{
		arSrc = new ArrayList<TextMessage>();
		mContext = context;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null messages list or a null element throws here.
		for(TextMessage m : messages) arSrc.add(m.clone());
	}

	@Override
	public int getCount() 
	{
		return arSrc.size();
	}

	@Override
	public TextMessage getItem(int position) 
	{
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		 if (convertView == null)
		 {
			 // Only a null convertView is inflated; a recycled row keeps its old texts until every
			 // field below is set again.
			 convertView = Inflater.inflate(R.layout.altitude_select_message_item, parent, false);
		 }
         
		 TextView from = (TextView) convertView.findViewById(R.id.from);
		 String name = MessageReader.getNameFromPhoneNumber(mContext, arSrc.get(position).from);
		 // An empty name means no contact matched, so only the number shows; otherwise it reads
		 // "name(number)", for example "Alex(5551234)".
		 from.setText(name.equals("") ? arSrc.get(position).from: name+"("+arSrc.get(position).from+")");
		 
		 TextView date = (TextView) convertView.findViewById(R.id.date);
		 Calendar cal = new GregorianCalendar();
		 cal.setTimeInMillis(arSrc.get(position).date);
		 int year =  cal.get(Calendar.YEAR);
		 // Calendar.MONTH is 0-based, so January's 0 is shown as 1.
		 int month = cal.get(Calendar.MONTH)+1;
		 int day = cal.get(Calendar.DATE);
		 int hour = cal.get(Calendar.HOUR_OF_DAY);
		 // Hour and minute are printed without padding, so 9:05 appears as "9:5".
		 int min = cal.get(Calendar.MINUTE);
		 // month is shown 1-based, but the calendar lookup needs it 0-based
		 date.setText(Html.fromHtml(""+year+ ". "+month+". "+day+"("+getdayoftheweek(year,month-1,day)+")  "+hour+":"+min));
		 
		 
		 TextView content = (TextView) convertView.findViewById(R.id.content);
		 content.setText(arSrc.get(position).body);
		
         return convertView;
	}
	
	private String getdayoftheweek(int year, int month, int day)
	{
		Calendar cal = new GregorianCalendar();
		// Only the date fields are set, and DAY_OF_WEEK then runs from 1 for Sunday to 7 for
		// Saturday.
		cal.set(year, month, day);
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		// Sunday and Saturday are wrapped in font tags that Html.fromHtml turns into colored text;
		// the other days are plain resource strings.
		switch(day_of_week)
		{
		case 1: return "<font color='ff0000'>"+mContext.getResources().getString(R.string.sunday)+"</font>";
		case 2: return mContext.getResources().getString(R.string.monday); 
		case 3: return mContext.getResources().getString(R.string.tuseday); 
		case 4: return mContext.getResources().getString(R.string.wednesday); 
		case 5: return mContext.getResources().getString(R.string.thursday); 
		case 6: return mContext.getResources().getString(R.string.friday); 
		case 7: return "<font color='0000ff'>"+mContext.getResources().getString(R.string.saturday)+"</font>";
		}
		// A GregorianCalendar only yields 1 to 7, so this space is reached only if the switch
		// above no longer covers every value.
		return " ";
	}

}
