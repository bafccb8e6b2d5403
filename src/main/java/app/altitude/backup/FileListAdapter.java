/*
 * Feeds fileListActivity's ListView with one row per fileListItem, showing an icon and a label
 * chosen by the item's kind. The constructor clones every item into its own list, so later changes
 * to the caller's list, such as the clear in fileListActivity, do not reach the adapter. New
 * contents need a new adapter.
 */
package app.altitude.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.altitude.R;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater Inflater;
	ArrayList<fileListItem> arSrc;
	int layout;
	/**
	 * Kind codes matching those fileListActivity assigns: 1 for a file, 2 for a directory, 3 for
	 * the back row.
	 */
	final int FILE = 1;
	final int DIRECTORY = 2;
	final int BACK = 3;
	
	public FileListAdapter(Context context, int alayout, ArrayList<fileListItem> aarSrc){
		mContext = context;
		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = new ArrayList<fileListItem>();
		for(fileListItem entry : aarSrc)  arSrc.add(entry.clone());
		layout = alayout;
	}

	@Override
	public int getCount() {
		return arSrc.size();
	}

	@Override
	public fileListItem getItem(int position) {
		return arSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; text and icon are set again below for each kind.
			convertView = Inflater.inflate(layout, parent, false);
		}
		TextView text;
		ImageView image;
		text = (TextView)convertView.findViewById(R.id.text1);
		image = (ImageView)convertView.findViewById(R.id.image1);
		switch(arSrc.get(position).getBack_file_directory()){
		case FILE:
			// A title equal to the placeholder "title" means none was set, so the file name is
			// shown instead. Items built by fileListActivity always carry that placeholder.
			if(arSrc.get(position).getFiletitleString().equals("title")) {
				text.setText(arSrc.get(position).getFilenameString());
			}
			else{
				text.setText(arSrc.get(position).getFiletitleString());
			}
			image.setImageResource(R.drawable.file);
			break;
		case DIRECTORY:
			text.setText(arSrc.get(position).getFilenameString());
			image.setImageResource(R.drawable.folder);
			break;
		case BACK:
			image.setImageResource(R.drawable.backdirectory);
			text.setText(arSrc.get(position).getFilenameString());
			break;
		}
		return convertView;
	}

}
