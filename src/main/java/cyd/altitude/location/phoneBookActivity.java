/*
 * Shows a checkable list of contacts passed in by the caller and returns the ticked ones. onCreate
 * reads the allphonenumber list from the launching intent and hands it to a PhoneNumberAdapter.
 * Each tap flips that entry's check flag and its row checkbox. Confirm reads every row's checkbox
 * and returns copies of the ticked entries under selectedphonenumber with RESULT_OK; cancel
 * returns RESULT_CANCELED.
 */
package cyd.altitude.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import app.altitude.R;

import java.util.ArrayList;

public class phoneBookActivity extends Activity {
    PhoneNumberAdapter mPhoneNumberAdapter;

    ArrayList<phoneNumber> allPhoneNumberArrayList = new ArrayList<phoneNumber>();
    ArrayList<phoneNumber> selectedPhoneNumberArrayList = new ArrayList<phoneNumber>();

    ListView phoneNumberListView;

    /** 지정된 position 리스트 뷰의 Child view 객체 반환 */
    public View getViewByPosition(int pos, ListView listView) {
        // Visible rows are children starting at the first visible position; e.g. first visible 5
        // with 4 children covers positions 5 to 8, and position 7 is child 2.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // An off-screen position gets a new view built by the adapter, which is not attached
            // to the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.altitude_activity_phone_book);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        // Replaces the empty initial list with the caller's, so the launching intent must carry
        // extras.
        allPhoneNumberArrayList = extras.getParcelableArrayList("allphonenumber");

        phoneNumberListView = (ListView) findViewById(R.id.phoneNumberListView);

        phoneNumberListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // The data flag is flipped first and the checkbox is then set from it, so
                        // the visible box mirrors the flag.
                        mPhoneNumberAdapter.arSrc.get(position).check = !mPhoneNumberAdapter.arSrc.get(position).check;

                        CheckBox checkbox = (CheckBox) getViewByPosition(position, phoneNumberListView).findViewById(R.id.checkbox);

                        checkbox.setChecked(mPhoneNumberAdapter.arSrc.get(position).check);
                    }
                }
        );

        Button confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox;
                int count = phoneNumberListView.getCount() ;

                // Every position is visited, including off-screen ones, and the i-th checkbox is
                // paired with allPhoneNumberArrayList.get(i), so the adapter's order must match
                // that list.
                for (int i=0 ; i< count ; i++) {
                    checkbox = (CheckBox) getViewByPosition(i, phoneNumberListView).findViewById(R.id.checkbox);

                    if (checkbox.isChecked()) {
                        // Only name and number are copied, so id stays null and check stays false
                        // in the returned entries.
                        phoneNumber addOne = new phoneNumber();
                        addOne.name = allPhoneNumberArrayList.get(i).name;
                        addOne.number = allPhoneNumberArrayList.get(i).number;

                        selectedPhoneNumberArrayList.add(addOne);
                    }
                }

                Intent intent = new Intent( );
                intent.putParcelableArrayListExtra("selectedphonenumber", selectedPhoneNumberArrayList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( );
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // The adapter is built after the listeners that read it; taps can only reach those
        // listeners once the adapter is set on the list.
        mPhoneNumberAdapter = new PhoneNumberAdapter(this) ;

        mPhoneNumberAdapter.phoneNumberArrayInit(allPhoneNumberArrayList);

        phoneNumberListView.setAdapter(mPhoneNumberAdapter);
    }
}
