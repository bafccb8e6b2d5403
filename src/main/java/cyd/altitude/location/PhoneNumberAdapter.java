/*
 * Lists phone numbers as rows with a name, a number and a checkbox. The caller loads entries
 * through phoneNumberArrayInit, which replaces the adapter's own list and tells the attached view
 * to redraw; getView fills each reused row from that list.
 */
package cyd.altitude.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.altitude.R;

import java.util.ArrayList;

/**
 * Rows of phone numbers with a checkbox. phoneNumberArrayInit copies the entries, so the caller's
 * list is never changed through arSrc.
 */
public class PhoneNumberAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater Inflater;
    /**
     * Built with the adapter, so getCount is 0 until phoneNumberArrayInit is first called.
     */
    public ArrayList<phoneNumber> arSrc = new ArrayList<phoneNumber>();

    public PhoneNumberAdapter(Context context) {
        mContext = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void phoneNumberArrayInit(ArrayList<phoneNumber> phoneNumbers) {
        // Clearing first makes each call replace the list instead of appending to it.
        arSrc.clear();
        for (phoneNumber entry : phoneNumbers) arSrc.add(new phoneNumber(entry));
        // Makes an attached list view rebuild its rows from the new entries.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arSrc.size();
    }

    @Override
    public phoneNumber getItem(int position) {
        // Returns the adapter's own copy, so a check state changed on it is what getView shows
        // next.
        return arSrc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no view to reuse; the three fields are then set for each
            // position.
            convertView = Inflater.inflate(R.layout.altitude_phonenumber_item, parent, false);
        }
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(arSrc.get(position).check);
        ((TextView) convertView.findViewById(R.id.name)).setText(arSrc.get(position).name);
        ((TextView) convertView.findViewById(R.id.number)).setText(arSrc.get(position).number);
        return convertView;
    }
}
