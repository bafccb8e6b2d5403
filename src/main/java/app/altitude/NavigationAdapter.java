/*
 * Builds the fixed fourteen-row list behind the navigation drawer and draws each row in one of
 * three layouts. The constructor reads the labels from a resource array and captures three on/off
 * settings as row text: two static flags on AltitudeActivity and drawView.traceMark.isOn. getView
 * then picks a layout purely by position, so the row order in the constructor and the index tables
 * in getView must stay in step. The on/off text is captured at construction, so a changed setting
 * shows only after a new adapter is built.
 */
package app.altitude;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cyd.altitude.drawView.drawView;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
    Context mContext = null;
    LayoutInflater Inflater = null;
    /**
     * Row data in display order; a row's index is both its list position and its item ID.
     */
    ArrayList<DrawerItem> arSrc = new ArrayList<>();

    public NavigationAdapter(Context context) {
        mContext = context;
        Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // navigation_array must hold at least fourteen entries, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] navigation = mContext.getResources().getStringArray(R.array.navigation_array);

        arSrc.clear();
        DrawerItem drawerItem;  // 임시용 item 객체 변수

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[0];
        arSrc.add(drawerItem);  //title

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[1];    //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[2];    //attributes
        // The value column shows the on or off string resource for the flag's current value; rows
        // that skip this keep a null attribute, and getView reads attribute only for rows 2, 3 and
        // 10, which all set it.
        drawerItem.attribute = AltitudeActivity.latlonLineOn ? mContext.getResources().getString(R.string.on) : mContext.getResources().getString(R.string.off);
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[3];    //attributes
        drawerItem.attribute = AltitudeActivity.mapRotation ? mContext.getResources().getString(R.string.on) : mContext.getResources().getString(R.string.off);
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[4];    //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[5];    //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[6];    //title
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[7];    //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[8];    //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[9];    //title
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[10];   //attributes
        drawerItem.attribute = drawView.traceMark.isOn ? mContext.getResources().getString(R.string.on) : mContext.getResources().getString(R.string.off);
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[11];   //noattr
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[12];   //title
        arSrc.add(drawerItem);

        drawerItem = new DrawerItem();
        drawerItem.kind = navigation[13];   //noattr
        arSrc.add(drawerItem);
    }

    @Override
    public int getCount() {
        return arSrc.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return arSrc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions of section titles and of rows with a value column; attributeMenuItem must name
        // exactly the constructor rows that set attribute.
        final int titleMenuItem[] = new int[]{0,6,12};
        final int attributeMenuItem[] = new int[]{2,3,10};
        View convertView_menu = null;

        // 0 is a plain row, 1 a row with a value, 2 a title. Example: position 10 matches
        // attributeMenuItem[2], so viewType becomes 1 and the two-text layout gets the label and
        // the on/off text.
        int viewType = 0;   //noattribute
        if (position == titleMenuItem[0] || position == titleMenuItem[1] || position == titleMenuItem[2]) viewType = 2;
        if (position == attributeMenuItem[0] || position == attributeMenuItem[1] || position == attributeMenuItem[2]) viewType = 1;

        // A new row is inflated on every call and convertView is not used, so a row's layout
        // always follows its position.
        if (viewType == 1) {
            convertView_menu = Inflater.inflate(R.layout.altitude_drawer_list_item_menu, parent, false);

            TextView kind_menu = convertView_menu.findViewById(R.id.draw_menu1);
            TextView atta_menu = convertView_menu.findViewById(R.id.draw_menu2);

            kind_menu.setText(arSrc.get(position).kind);
            atta_menu.setText(arSrc.get(position).attribute);
        } else if (viewType == 2) {
            convertView_menu = Inflater.inflate(R.layout.altitude_drawer_list_item_title, parent, false);

            TextView textPart = convertView_menu.findViewById(R.id.drawer_title);
            textPart.setText(arSrc.get(position).kind);
        } else {
            // Position 9 is not in titleMenuItem but is still drawn with the title layout here, so
            // four rows use it: 0, 6, 9 and 12.
            if (position == 9) {
                convertView_menu = Inflater.inflate(R.layout.altitude_drawer_list_item_title, parent, false);

                TextView textPart = convertView_menu.findViewById(R.id.drawer_title);
                textPart.setText(arSrc.get(position).kind);
            } else {
                convertView_menu = Inflater.inflate(R.layout.altitude_drawer_list_item_menu_noattr, parent, false);

                TextView textPart = convertView_menu.findViewById(R.id.draw_menu_noattr);
                textPart.setText(arSrc.get(position).kind);
            }
        }
        return convertView_menu;
    }

    /**
     * One drawer row: kind is the label text, attribute the optional value text.
     */
    class DrawerItem {
        String kind;
        String attribute;
    }
}
