/*
 * Lets the user choose recipients and stored location records, builds a message text from the
 * chosen records, and hands it back to the calling activity as a result instead of sending it
 * here. onCreate opens the location database and loads every record into a checkable list. It
 * wires the recipient icon and the count text to AltitudeSelectPhoneNumberActivity, asks to become
 * the default SMS app on Android 4.4 and later, and sets up two banner ads, one of them shown.
 * confirmClick collects the checked records and, when recipients exist, runs SendMessageTask to
 * build the text and finish.
 */
package cyd.altitude.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.kakao.adfit.ads.ba.BannerAdView;

import app.altitude.AltitudeRecords;
import app.altitude.LocationDbHelper;
import app.altitude.R;
import cyd.altitude.location.AltitudeSelectPhoneNumberActivity;
import cyd.altitude.location.LocationListAdapter;
import cyd.altitude.location.phoneNumber;

import java.util.ArrayList;

public class AltitudeSendSMSActivity extends Activity {
    /**
     * Static so that the static refreshListAdapter can clear and refill it; confirmClick reads row
     * i back as arDbData.get(i).
     */
    public static ArrayList<AltitudeRecords.LocationRecord> arDbData = new ArrayList<AltitudeRecords.LocationRecord>();
    /**
     * Records whose row checkbox was ticked at confirm time; SendMessageTask reads them on its
     * background thread.
     */
    public static ArrayList<AltitudeRecords.LocationRecord> selectedDbData = new ArrayList<AltitudeRecords.LocationRecord>();

    public static LocationListAdapter showLocationAdapter;
    public static ListView showLocationListView;
    /**
     * Created in onCreate and closed in onDestroy; refreshListAdapter needs it set before it runs.
     */
    public static LocationDbHelper dbHelper;

    /**
     * Request code matched in onActivityResult to recognise the reply from the recipient picker.
     */
    final int GETPHONENUMBER = 6;

    /**
     * Recipients picked so far; sent to the picker as its starting selection and returned with the
     * message.
     */
    ArrayList<phoneNumber> selectedPhoneNumberArrayList = new ArrayList<phoneNumber>();

    TextView countText;

    ImageView personImage;

    SmsManager smsManager;

    /**
     * Two banner views share one slot: the first is shown at start, and each one's failure
     * callback hides it and brings the other to the front.
     */
    private BannerAdView adView = null;
    private AdView adMobView = null;

    // 이 앱이 디폴트 문자 앱이 아니면 디폴트 문자 앱 변경 창을 띄운다
    @SuppressLint("NewApi")
    private void changeDefaultSms() {
        // 현재 패키지 이름을 얻어냄
        final String myPackageName = getPackageName();
        // 패키지 이름이 다른 경우 (디폴트 문자 앱이 없는 경우 포함)
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            //자신의 패키지 이름을 디폴트 문자앱으로 변경하는 창을 띄움
            Intent intent =
                    new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            // Only opens the system prompt; its outcome is not awaited, and the activity goes on
            // whether or not the user accepts.
            startActivity(intent);
        }
    }

    private void initAdMob() {
        adMobView = (AdView) findViewById(R.id.adMobView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adMobView.loadAd(adRequest);

        adMobView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {


            }

            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // On failure the other banner is shown and raised, and this one is made INVISIBLE,
                // which keeps its layout space rather than collapsing it.
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.bringToFront();
                }

                if (adMobView != null) {
                    adMobView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onAdClosed() {
                // Nothing to be done

            }
        });
    }

    private void initAdam() {
        adView = (BannerAdView)findViewById(R.id.adview);

        //광고 수신 리스너 설정
        adView.setAdListener(new com.kakao.adfit.ads.AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(int errorCode) {
                // Mirror of the AdMob failure handler: this banner is hidden and the AdMob view is
                // shown in front.
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }

                if (adMobView != null) {
                    adMobView.setVisibility(View.VISIBLE);
                    adMobView.bringToFront();
                }

            }

            @Override
            public void onAdClicked() {
            }
        });

        adView.setVisibility(View.VISIBLE);

        // 광고를 가져옴
        adView.loadAd();
    }

    /**
     * Rebuilds arDbData from every row dbHelper.selectDB returns, reading columns by index 0 to
     * 12, so that order must match the query's columns; every record starts unchecked, so a
     * refresh drops earlier ticks.
     */
    public static void refreshListAdapter() {
        AltitudeRecords locationRecord = new AltitudeRecords();
        arDbData.clear();
        AltitudeRecords.LocationRecord tempLocationDB;

        Cursor cursor = dbHelper.selectDB();
        while (cursor.moveToNext()) {

            // 각각 컬럼별로 값 가져옴
            tempLocationDB = locationRecord.getLocationDB();
            tempLocationDB.id = cursor.getInt(0);
            tempLocationDB.year = cursor.getInt(1);
            tempLocationDB.month = cursor.getInt(2);
            tempLocationDB.day = cursor.getInt(3);
            tempLocationDB.amORpm = cursor.getInt(4);
            tempLocationDB.hour = cursor.getInt(5);
            tempLocationDB.minute = cursor.getInt(6);
            tempLocationDB.address = cursor.getString(7);
            tempLocationDB.altitude = cursor.getFloat(8);
            tempLocationDB.latitude = cursor.getFloat(9);
            tempLocationDB.longitude = cursor.getFloat(10);
            tempLocationDB.explanation = cursor.getString(11);
            tempLocationDB.etc = cursor.getString(12);
            tempLocationDB.checked = false;
            arDbData.add(tempLocationDB);
        }

        cursor.close();
        // Setting the adapter again makes the list redraw; showLocationListView and
        // showLocationAdapter must already be assigned by setListAdapter.
        showLocationListView.setAdapter(showLocationAdapter);
    }

    /**
     * Picks the recipient label from the selection size: a gray hint for none, the first name in
     * blue for one, and otherwise the first name with the count of the others, e.g. three
     * recipients give size()-1 = 2.
     */
    private void setCountTextView() {
        String resultText;

        // 선택된 사용자가 없을 경우. 수신자 선택 안내 문구가 출력된다.
        if (selectedPhoneNumberArrayList.size() == 0) {
            countText.setTextColor(Color.GRAY);
            countText.setText(getResources().getString(R.string.selectrecipient));
        } else if (selectedPhoneNumberArrayList.size() == 1) {    // 한명을 선택했을 경우 "사용자이름" 이라는 글씨가 출력된다.
            countText.setTextColor(Color.BLACK);
            resultText = "<font color='#0000ff'>" + selectedPhoneNumberArrayList.get(0).name + "</font> ";
            countText.setText(Html.fromHtml(resultText));
        } else { // 여러명을 선택 했을 경우. "사용자 외 2명 형태로 출력된다
            countText.setTextColor(Color.BLACK);
            resultText = "<font color='#0000ff'>" + selectedPhoneNumberArrayList.get(0).name + "</font>  "
                    + getResources().getString(R.string.oi)
                    + "  <font color='#0000ff'>" + (selectedPhoneNumberArrayList.size()-1) + "</font>" + getResources().getString(R.string.myeong);
            countText.setText(Html.fromHtml(resultText));
        }
    }

    /**
     * Must run before refreshListAdapter, because it assigns the static view and adapter that
     * method uses.
     */
    private void setListAdapter() {
        showLocationListView = (ListView)findViewById(R.id.LocationListView);

        // 리스트뷰와 어댑터를 연결 시킨다.
        showLocationAdapter = new LocationListAdapter(this, R.layout.altitude_location_listitem, arDbData);

        // 디비에 있는 데이터 리스트로 띄우기
        showLocationListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The record's flag is flipped and the row checkbox is set from it, so the
                        // box mirrors the data.
                        showLocationAdapter.arDbData.get(position).checked = !showLocationAdapter.arDbData.get(position).checked;
                        CheckBox checkbox = (CheckBox) getViewByPosition(position, showLocationListView).findViewById(R.id.ItemCheckBox);
                        checkbox.setChecked(showLocationAdapter.arDbData.get(position).checked);
                    }
                }
        );

        refreshListAdapter();
    }

    public void cancelClick(View v) {
        finish();
    }

    /**
     * Rebuilds the selection from the row checkboxes, not from the records' checked flags, mapping
     * position i to arDbData.get(i); a missing recipient is reported before missing records.
     */
    public void confirmClick(View v){
        CheckBox checkbox;
        // Cleared each time so repeated confirms do not pile up earlier picks.
        selectedDbData.clear();
        int count = showLocationListView.getCount() ;

        for (int i=0 ; i < count ; i++) {
            checkbox = (CheckBox) getViewByPosition(i, showLocationListView).findViewById(R.id.ItemCheckBox);

            if (checkbox.isChecked()) {
                selectedDbData.add(arDbData.get(i));
            }
        }

        // 선택된 연락처가 하나도 없을 경우 아래 메시지를 출력하여 선택을 유도한다.
        if (selectedPhoneNumberArrayList.size() == 0) {
            Toast.makeText(this, R.string.sendmessage4, Toast.LENGTH_LONG).show();
        } else {
            if (selectedDbData.size() != 0) {
                new SendMessageTask().execute();
            } else {
                Toast.makeText(this, R.string.sendmessage3, Toast.LENGTH_LONG).show();
            }
        }

    }


    /** 지정된 position 리스트 뷰의 Child view 객체 반환 */
    public View getViewByPosition(int pos, ListView listView) {
        // Off-screen positions get a new, unattached adapter view, and on-screen ones the live
        // child, e.g. position 7 with first visible 5 is child 2.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Handles only the recipient picker's reply; a missing intent or extras leaves the current
     * selection as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == GETPHONENUMBER){
            if(intent == null) return;
            Bundle extras = intent.getExtras();
            if ( extras == null ) return;

            // resultCode is not checked, so any reply that carries the phone extra replaces the
            // selection.
            ArrayList<phoneNumber> getPhoneNumberArrayList = extras.getParcelableArrayList("phone");

            // Cleared before copying so the reply replaces the old selection instead of extending
            // it; only id, number and name are copied, so check starts false.
            selectedPhoneNumberArrayList.clear();
            for (int k=0; k<getPhoneNumberArrayList.size(); k++) {
                phoneNumber addOne = new phoneNumber();
                addOne.id = getPhoneNumberArrayList.get(k).id;
                addOne.number = getPhoneNumberArrayList.get(k).number;
                addOne.name = getPhoneNumberArrayList.get(k).name;
                selectedPhoneNumberArrayList.add(addOne);
            }

            setCountTextView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.altitude_activity_sms);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.progressLayout) ;
        // The progress overlay starts hidden and is shown only once SendMessageTask begins.
        linearLayout.setVisibility(View.GONE);

        // dbHelper is static and is read by refreshListAdapter, which setListAdapter calls below.
        dbHelper = new LocationDbHelper(this, "location.db", null, 2);

        smsManager = SmsManager.getDefault();

        personImage = (ImageView) findViewById(R.id.person);
        countText = (TextView) findViewById(R.id.count);

        personImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AltitudeSendSMSActivity.this, AltitudeSelectPhoneNumberActivity.class);
                // The current selection goes to the picker as its starting point; the reply
                // arrives in onActivityResult under GETPHONENUMBER.
                intent.putParcelableArrayListExtra("phone", selectedPhoneNumberArrayList);

                startActivityForResult(intent, GETPHONENUMBER);
            }
        });

        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AltitudeSendSMSActivity.this, AltitudeSelectPhoneNumberActivity.class);
                intent.putParcelableArrayListExtra("phone",selectedPhoneNumberArrayList);

                startActivityForResult(intent, GETPHONENUMBER);

            }
        });

        // Runs before any recipient is chosen, so the gray hint shows first.
        setCountTextView();

        setListAdapter();

        // 안드로이드 4.4 이상에서는 디폴트 문자 앱 설정을 요청한다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            changeDefaultSms();
        }

        // Both banners are set up, then the BannerAdView is put in front and AdMob hidden; their
        // failure listeners swap them later.
        initAdam();
        initAdMob();

        adView.setVisibility(View.VISIBLE);
        adView.bringToFront();
        adMobView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDestroy() {
        // Destroy an AdView before closing an Activity.
        if (adMobView != null) {
            adMobView.destroy();
        }

        // dbHelper is closed last, after both banners are released.
        super.onDestroy();

        // 광고 소멸
        if (adView != null) {
            adView.destroy();
            // Nulled so that a later AdMob failure callback skips this view.
            adView = null;
        }
        dbHelper.close();
    }

    @Override
    public void onPause() {
        // Pause an AdView before transitioning to under-screen Activity or another Activity.
        if (adMobView != null) {
            // AdMob is paused before the superclass pause and resumed after the superclass resume
            // in onResume.
            adMobView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adMobView != null) {
            adMobView.resume();
        }
    }


    /**
     * Only sets the result: the built text under message and the recipients under phone; the
     * activity finishes later in SendMessageTask.onPostExecute.
     */
    public void setSendMessage(String sendMessage) {
        Intent intent = new Intent() ;
        intent.putExtra("message", sendMessage);
        intent.putParcelableArrayListExtra("phone", selectedPhoneNumberArrayList);
        setResult(RESULT_OK, intent);
    }

    /**
     * Builds the message text off the UI thread while the progress overlay shows, then finishes so
     * the caller receives the result.
     */
    private class SendMessageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // selectedDbData is static and was filled by confirmClick just before execute.
            String sendMessage = TextMessage.makeSMSdata(selectedDbData);

            setSendMessage(sendMessage);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // finish delivers the result stored by setSendMessage to the calling activity.
            finish();
        }

        @Override
        protected void onPreExecute() {
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.progressLayout) ;
            linearLayout.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

    }
}
