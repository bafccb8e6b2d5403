/*
 * Builds a list of recipient phone numbers and returns it to the caller as the "phone" parcelable
 * list extra with RESULT_OK. onCreate copies any incoming "phone" list into
 * selectedPhoneNumberArrayList, which the adapter and list view display, and the first window
 * focus opens a contact picker if that list is empty. startPhoneBook asks for READ_CONTACTS when
 * needed and then calls phoneBook, which tries a multi-pick contacts intent (request 0) and
 * otherwise falls back to phoneBookActivity with every mobile number (request 1). onActivityResult
 * appends the picks. Manual entry, checkbox deletion and a select-all box edit the same list, and
 * each edit refreshes the count text and rebinds the adapter.
 */
package cyd.altitude.location;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;

import app.altitude.R;

import java.util.ArrayList;
import java.util.Comparator;

public class AltitudeSelectPhoneNumberActivity extends Activity {

    CheckBox allCheckBox; // 전체 선택 여부
    TextView countText; // 선택된 연락처 수
    EditText inputPhoneNumberEdit; // 전화번호 입력
    ImageView contactImage; // 연락처
    ImageView addImage; // 연락처 추가
    ImageView deleteImage; // 연락처 삭제

    ListView phoneNumberListView; // 연락처 목록 보기
    PhoneNumberAdapter mPhoneNumberAdapter; // 연락처 목록 adapter

    /**
     * Guards onWindowFocusChanged so the picker opens by itself at most once per activity
     * instance.
     */
    boolean isStart = true; // 처음 전화번호부를 열어주기 위함
    // 연락처
    ArrayList<phoneNumber> allPhoneNumberArrayList = new ArrayList<phoneNumber>(); // 연락처 전체(전화번호 추가할 때 이용
    /**
     * The list that is shown, edited and returned; list positions match adapter positions because
     * the adapter is reinitialised from this list after each change.
     */
    ArrayList<phoneNumber> selectedPhoneNumberArrayList = new ArrayList<phoneNumber>(); // 선택된 연락처

    @Override
    public void onStart() {
        super.onStart();

        if (client != null) {
            client.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (client != null) {
            client.disconnect();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change, whether focus is gained or lost, and clears isStart
        // either way; an activity opened with recipients already passed in skips the picker.
        if (isStart) {
            if (selectedPhoneNumberArrayList.size() == 0) {// 선택된 연락처가 없을 때만
                startPhoneBook();
                allCheckBox.setChecked(false);
            }
            isStart = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 이름 기준 오름차순 비교
    Comparator<phoneNumber> comparatorPhoneNumber = new Comparator<phoneNumber>() {
        @Override
        public int compare(phoneNumber lhs, phoneNumber rhs) {
            // String.compareTo orders by UTF-16 code units and is case-sensitive, not
            // locale-aware; a null name throws NullPointerException.
            return lhs.name.compareTo(rhs.name);
        }
    };

    // 주소록의 휴대폰 번호를 모두 불러온다
    private void getAllPhoneNumber() {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE
        };
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " COLLATE LOCALIZED ASC";

        // The query returns one row per phone number, so a contact with two mobile numbers yields
        // two entries; rows come sorted by display name using the localized collation.
        Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, selectionArgs, sortOrder);

        while (contactCursor.moveToNext()) {
            boolean hasMobilePhone = false;
            String tempId = contactCursor.getString(0);
            String phoneNumber = contactCursor.getString(1);
            String tempName = contactCursor.getString(2);
            int phoneType = contactCursor.getInt(3);
            // Only mobile and work-mobile numbers are kept; home, work landline and all other
            // types are dropped.
            if ((phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) || (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)) {
                hasMobilePhone = true;
            }
            if (hasMobilePhone) {
                phoneNumber entry = new phoneNumber();
                entry.id = tempId;
                entry.name = tempName;
                entry.number = phoneNumber;
                // Appends without clearing, so a second call would add duplicates; phoneBook calls
                // this only while the list is empty.
                allPhoneNumberArrayList.add(entry);
            }
        }
        contactCursor.close();
    }

    // ';'로 구분된 결과에서 mode번째 항목을 꺼낸다.
    private String getData(String temp, int mode) {
        // Example: "7;555" with mode 1 gives "555"; a string with fewer than mode + 1 fields
        // throws ArrayIndexOutOfBoundsException.
        String[] split = temp.split(";");
        return split[mode];
    }

    // 받은 전화번호를 통해서 저장된 연락처의 이름을 불러옴
    private String getNameFromPhoneNumber(String phoneNumberString) {
        ContentResolver cr = getContentResolver();
        // Placeholder name returned when no stored contact matches the number.
        String name = "○○○";
        // The number is URI-encoded before it is appended to the phone lookup filter URI; only the
        // name from the first matching row is used.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumberString));
        String[] columns = new String[1];
        columns[0] = ContactsContract.PhoneLookup.DISPLAY_NAME;
        Cursor c = cr.query(uri, columns, null, null, null);
        if (c.moveToNext())
            name = c.getString(0);
        c.close();
        return name;
    }

    // 전화번호부 연결 : 다중 선택 주소록을 먼저 열고, 없으면 전체 주소록 화면을 연다
    private void phoneBook() {
        try {
            // If no activity handles this action, startActivityForResult throws
            // ActivityNotFoundException, which lands in the catch below and switches to the in-app
            // picker.
            Intent i = new Intent("intent.action.INTERACTION_TOPMENU");
            i.putExtra("additional", "phone-multi");
            i.putExtra("maxRecipientCount", 1000);
            i.putExtra("FromMMS", true);
            startActivityForResult(i, 0);
        } catch (Exception e) {
            // 기존 연락처 데이터를 미리 가져와서 전달한다
            if (allPhoneNumberArrayList.size() == 0) {
                getAllPhoneNumber();
            }
            // The fallback picker receives all mobile numbers and answers under request code 1
            // with a "selectedphonenumber" list.
            Intent intent = new Intent(this, phoneBookActivity.class);
            intent.putParcelableArrayListExtra("allphonenumber", allPhoneNumberArrayList);
            startActivityForResult(intent, 1);
        }
    }

    // 전화번호부 부분 권한 허용해야 가능
    final private static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    /**
     * Below API 23 permissions are granted at install, so the picker opens directly; from API 23
     * it opens only when READ_CONTACTS is already held, and otherwise the outcome of the
     * permission request arrives in onRequestPermissionsResult.
     */
    private void startPhoneBook() {
        if (Build.VERSION.SDK_INT >= 23) // 마시멜로 이상일 경우 권한 체크 후 권한이 없을 경우
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
                    // The rationale toast is shown next to the same permission request that the
                    // other branch makes.
                    Toast.makeText(this, R.string.need_contacts, Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            } else
                phoneBook();
        } else {
            phoneBook();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // A denied or cancelled request (empty grantResults) leaves the picker closed
                // without any message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneBook();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results skip the switch, but the count and the list below are still
        // refreshed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data == null)
                        return;
                    Bundle bundle = data.getExtras();
                    if (bundle == null)
                        return;
                    // Each entry is expected in the form "id;number", and the name is then looked
                    // up from the contacts by that number.
                    ArrayList<String> temp = bundle.getStringArrayList("result");
                    for (int i = 0; i < temp.size(); i++) {
                        phoneNumber p = new phoneNumber();
                        p.number = getData(temp.get(i), 1);
                        p.id = getData(temp.get(i), 0);
                        p.name = getNameFromPhoneNumber(p.number);
                        // Picks are appended, so numbers already in the list stay and duplicates
                        // are not filtered out.
                        selectedPhoneNumberArrayList.add(p);
                    }
                    break;
                case 1:
                    bundle = data.getExtras();
                    if (bundle == null)
                        return;
                    ArrayList<phoneNumber> tempphoneNumberList = bundle.getParcelableArrayList("selectedphonenumber");
                    for (int i = 0; i < tempphoneNumberList.size(); i++) {
                        // Only name and number are copied; id stays unset and check keeps its
                        // default.
                        phoneNumber a = new phoneNumber();
                        a.name = tempphoneNumberList.get(i).name;
                        a.number = tempphoneNumberList.get(i).number;
                        selectedPhoneNumberArrayList.add(a);
                    }
                    break;
                default:
                    break;
            }
        }
        // The count text is the size followed by the myeong string, e.g. three entries give "3"
        // plus that suffix.
        countText.setText((selectedPhoneNumberArrayList.size() + getResources().getString(R.string.myeong)));
        // Rebinding the adapter after reinitialising it makes the list view redraw its rows from
        // the new contents.
        mPhoneNumberAdapter.phoneNumberArrayInit(selectedPhoneNumberArrayList);
        phoneNumberListView.setAdapter(mPhoneNumberAdapter);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.altitude_activity_select_phonenumber);

        Intent intent = getIntent();

        // getExtras() must be non-null, so callers have to start this activity with some extra; a
        // missing "phone" list just leaves the selection empty.
        ArrayList<phoneNumber> receiverphoneNumber = intent.getExtras().getParcelableArrayList("phone");
        if (receiverphoneNumber != null) {
            selectedPhoneNumberArrayList.clear();
            for (int i = 0; i < receiverphoneNumber.size(); i++) {
                phoneNumber a = new phoneNumber();
                // Copies reset check to false so no row starts out selected.
                a.check = false;
                a.name = receiverphoneNumber.get(i).name;
                a.number = receiverphoneNumber.get(i).number;
                selectedPhoneNumberArrayList.add(a);
            }
        }

        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        countText = (TextView) findViewById(R.id.count);
        inputPhoneNumberEdit = (EditText) findViewById(R.id.inputPhoneNumber);
        contactImage = (ImageView) findViewById(R.id.contactImage);
        addImage = (ImageView) findViewById(R.id.addImage);
        deleteImage = (ImageView) findViewById(R.id.deleteImage);
        mPhoneNumberAdapter = new PhoneNumberAdapter(this);
        mPhoneNumberAdapter.phoneNumberArrayInit(selectedPhoneNumberArrayList);
        phoneNumberListView = (ListView) findViewById(R.id.telnumListView);
        phoneNumberListView.setAdapter(mPhoneNumberAdapter);

        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = phoneNumberListView.getCount();
                // Sets the checkbox view of each row; the check fields of the entries are not
                // changed, and deletion later reads these checkboxes.
                if (allCheckBox.isChecked()) {
                    for (int i = 0; i < temp; i++) {
                        CheckBox foundCheckBox = (CheckBox) getViewByPosition(i, phoneNumberListView).findViewById(R.id.checkbox);
                        foundCheckBox.setChecked(true);
                    }
                } else {
                    for (int i = 0; i < temp; i++) {
                        CheckBox foundCheckBox = (CheckBox) getViewByPosition(i, phoneNumberListView).findViewById(R.id.checkbox);
                        foundCheckBox.setChecked(false);
                    }
                }
            }
        });

        countText.setText((selectedPhoneNumberArrayList.size() + getResources().getString(R.string.myeong)));
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneBook();
                allCheckBox.setChecked(false);
            }
        });
        inputPhoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The add button is visible only while the number field has focus.
                if (hasFocus) {
                    addImage.setVisibility(View.VISIBLE);
                } else {
                    addImage.setVisibility(View.GONE);
                }
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPhoneNum = inputPhoneNumberEdit.getText().toString();
                if ((inputPhoneNum != null) && !inputPhoneNum.equals("")) {
                    inputPhoneNumberEdit.setText("");
                    // Typed numbers get the noname string as their name and are not matched
                    // against the contacts.
                    phoneNumber tempPhone = new phoneNumber();
                    tempPhone.name = getResources().getString(R.string.noname);
                    tempPhone.number = inputPhoneNum;
                    selectedPhoneNumberArrayList.add(tempPhone);
                    allCheckBox.setChecked(false);
                    // 전화번호부를 다시 살펴보고 출력한다.
                    countText.setText((selectedPhoneNumberArrayList.size() + getResources().getString(R.string.myeong)));
                    mPhoneNumberAdapter.phoneNumberArrayInit(selectedPhoneNumberArrayList);
                    phoneNumberListView.setAdapter(mPhoneNumberAdapter);
                    allCheckBox.setChecked(false);
                } else {
                    Toast toast = Toast.makeText(AltitudeSelectPhoneNumberActivity.this,
                            R.string.inputphonenumber, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allUnChecked = true;
                // With select-all checked, every entry is removed without looking at the rows.
                if (allCheckBox.isChecked()) {
                    selectedPhoneNumberArrayList.clear();
                } else {
                    int temp = phoneNumberListView.getCount();
                    // Walks from the last position down so that removing index i never shifts the
                    // positions still to visit; e.g. with rows 1 and 3 checked out of 4, index 3
                    // is removed first, then index 1.
                    for (int i = temp - 1; i >= 0; i--) {
                        CheckBox foundCheckBox = (CheckBox) getViewByPosition(i, phoneNumberListView).findViewById(R.id.checkbox);
                        if (foundCheckBox.isChecked()) {
                            selectedPhoneNumberArrayList.remove(i);
                            allUnChecked = false;
                        }
                    }
                    if (allUnChecked) { // 선택된게 아무것도 없다
                        Toast toast = Toast.makeText(AltitudeSelectPhoneNumberActivity.this,
                                R.string.select_delete_addressee, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                countText.setText((selectedPhoneNumberArrayList.size() + getResources().getString(R.string.myeong)));
                mPhoneNumberAdapter.phoneNumberArrayInit(selectedPhoneNumberArrayList);
                phoneNumberListView.setAdapter(mPhoneNumberAdapter);
                allCheckBox.setChecked(false);
            }
        });
        phoneNumberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the check flag of the entry and copies it onto the checkbox of that row.
                mPhoneNumberAdapter.arSrc.get(position).check = !mPhoneNumberAdapter.arSrc.get(position).check;
                CheckBox foundCheckBox = (CheckBox) getViewByPosition(position, phoneNumberListView).findViewById(R.id.checkbox);
                foundCheckBox.setChecked(mPhoneNumberAdapter.arSrc.get(position).check);
            }
        });

        Button confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list cannot be confirmed; the activity stays open and shows a toast.
                if (selectedPhoneNumberArrayList.size() == 0) {
                    Toast.makeText(AltitudeSelectPhoneNumberActivity.this, R.string.non_phonenumber, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("phone", selectedPhoneNumberArrayList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.cancle);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel returns an intent with no extras, so the caller receives no list.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Returns the row on screen when pos is visible, or else a view the adapter builds with no
     * recycled view; e.g. with first visible position 5 and 4 children, positions 5 to 8 map to
     * children 0 to 3, so pos 7 returns child 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
