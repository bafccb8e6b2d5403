/*
 * Adapts a list of record strings to a ListView, putting each string into the R.id.content
 * TextView of the row layout passed in.
 */
package cyd.altitude.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.altitude.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class TextMessageAdapter extends BaseAdapter {

	LayoutInflater Inflater;
	Context mContext;
	public ArrayList<String> arDbData;
	int layout;


	public TextMessageAdapter (Context context, int alayout, ArrayList<String> aarDbData) {
		super();
		mContext = context;
		arDbData = aarDbData;
		Inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
		layout = alayout;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return arDbData == null ? 0 : arDbData.size();
	}

	@Override
	public Object getItem(int arg0) {
		// With a null list this returns a boxed 0 rather than a string.
		return arDbData == null ? 0 : arDbData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public View getView (int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null)
			try {
				view = Inflater.inflate (layout, parent, false);
			} catch (InflateException ex) {
				return null;
		} else
			view = convertView;
		
	    // The row layout must contain R.id.content, and the text is read straight from arDbData at
	    // this position.
	    TextView content = (TextView) view.findViewById(R.id.content);
	    content.setText (arDbData.get(position));

	    return view;
	}

}
