package app.altitude;

import static app.altitude.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cyd.altitude.location.AltitudeSelectPhoneNumberActivity;
import cyd.altitude.location.phoneBookActivity;
import cyd.altitude.location.phoneNumber;
import cyd.altitude.message.AltitudeSelectMessageActivity;
import cyd.altitude.message.AltitudeSendSMSActivity;
import cyd.altitude.message.MessageReader;
import cyd.altitude.message.MessageReceiver;
import cyd.altitude.message.ReceivedMessageAlimActivity;
import cyd.altitude.message.TextMessage;

import net.daum.mf.map.api.MapPOIItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Places sent and received by text message, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    static final String RECORD_A = "서울 시청, 위도 37.5665, 경도 126.978, 고도 38m, 정문．\n";
    static final String RECORD_B = "남산, 위도 37.5512, 경도 126.9882, 고도 262m, ．\n";

    @Before
    public void messageStore() {
        MessageStore.clear();
        for (String authority : new String[]{ContactsContract.AUTHORITY, "sms", "mms"})
            Robolectric.setupContentProvider(MessageStore.class, authority);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void clickRow(Activity activity, int list, int row) {
        MainScreen.tapRow(activity.findViewById(list), row);
    }

    @Test
    public void placesAreSentToTheChosenRecipients() throws Exception {
        MessageStore.contacts.add(new Object[]{"1", "010-1111-2222", "김철수", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        MessageStore.contacts.add(new Object[]{"2", "02-123-4567", "회사", ContactsContract.CommonDataKinds.Phone.TYPE_WORK});
        MainScreen screen = MainScreen.start();
        PlacesTest.addPlace(screen.activity.dbHelper, "서울 시청", 37.5665, 126.978, "정문");
        PlacesTest.addPlace(screen.activity.dbHelper, "남산", 37.5512, 126.9882, "");
        screen.click(R.id.sendButton);
        ShadowActivity.IntentForResult toSms = shadowOf(screen.activity).getNextStartedActivityForResult();
        AltitudeSendSMSActivity sms = open(AltitudeSendSMSActivity.class, toSms.intent);
        clickRow(sms, R.id.LocationListView, 0);
        sms.confirmClick(null);
        assertEquals("받는 사람을 선택하세요", ShadowToast.getTextOfLatestToast());

        sms.findViewById(R.id.person).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(sms).getNextStartedActivityForResult();
        AltitudeSelectPhoneNumberActivity select = open(AltitudeSelectPhoneNumberActivity.class, toSelect.intent);
        select.findViewById(R.id.confirm).performClick();
        assertEquals("받는 사람이 없습니다", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.addImage).performClick();
        assertEquals("전화번호를 입력하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) select.findViewById(R.id.inputPhoneNumber)).setText("010-9999-0000");
        select.findViewById(R.id.addImage).performClick();

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no multi-picker app
        select.findViewById(R.id.contactImage).performClick();
        ShadowActivity.IntentForResult toBook = shadowOf(select).getNextStartedActivityForResult();
        phoneBookActivity book = open(phoneBookActivity.class, toBook.intent);
        assertEquals(1, ((ListView) book.findViewById(R.id.phoneNumberListView)).getCount());
        clickRow(book, R.id.phoneNumberListView, 0);
        book.findViewById(R.id.confirm).performClick();
        shadowOf(select).receiveResult(toBook.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertEquals("2명", ((TextView) select.findViewById(R.id.count)).getText().toString());
        clickRow(select, R.id.telnumListView, 0);
        select.findViewById(R.id.deleteImage).performClick();
        select.findViewById(R.id.confirm).performClick();
        shadowOf(sms).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("김철수", ((TextView) sms.findViewById(R.id.count)).getText().toString().trim());

        clickRow(sms, R.id.LocationListView, 1);
        sms.confirmClick(null);
        MainScreen.waitFor(sms::isFinishing);
        shadowOf(screen.activity).receiveResult(toSms.intent, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());

        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(
                SubscriptionManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams();
        assertEquals("010-1111-2222", sent.getDestinationAddress());
        assertEquals("서울 시청, 위도 " + (double) 37.5665f + ", 경도 " + (double) 126.978f + ", 고도 120m, 정문．\n"
                + "남산, 위도 " + (double) 37.5512f + ", 경도 " + (double) 126.9882f + ", 고도 120m, ．\n", String.join("", sent.getParts()));
        sent.getSentIntents().get(0).send(screen.activity, Activity.RESULT_OK, null);
        idle();
        assertEquals("문자를 보냈습니다", ShadowToast.getTextOfLatestToast());
    }

    static void assertMarkers(String... names) {
        MapPOIItem[] items = AltitudeActivity.kakaoMap.getPOIItems();
        ArrayList<String> shown = new ArrayList<>();
        for (MapPOIItem item : items)
            if (item.getMarkerType() == MapPOIItem.MarkerType.RedPin)
                shown.add(item.getItemName());
        assertEquals(Arrays.asList(names), shown);
    }

    @Test
    public void pickedMessageShowsAllItsPlaces() throws Exception {
        MessageStore.sms.add(new Object[]{"010-5555-6666", "1765500000000", "안녕"});
        MessageStore.sms.add(new Object[]{"010-5555-6666", "1765400000000", RECORD_A + RECORD_B});
        MessageStore.mms.add(new Object[]{7, "1765450000", "mid-7", "010-7777-8888", RECORD_B});
        MainScreen screen = MainScreen.start();
        screen.click(R.id.receivedButton);
        ShadowActivity.IntentForResult toPick = shadowOf(screen.activity).getNextStartedActivityForResult();
        AltitudeSelectMessageActivity pick = open(AltitudeSelectMessageActivity.class, toPick.intent);
        ListView list = pick.findViewById(R.id.messageListView);
        MainScreen.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        clickRow(pick, R.id.messageListView, 1);
        shadowOf(screen.activity).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        assertMarkers("서울 시청", "남산");
        MainScreen.assertOnMap(37.5665, 126.978);
        MainScreen.assertOnMap(37.5512, 126.9882);
        assertEquals(MapScale.getKakaoZoomValue(37.5512, 126.978, 37.5665, 126.9882), AltitudeActivity.kakaoMap.getZoomLevel());
    }

    /** An SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                       // no service centre
        out.write(0x04);                    // SMS-DELIVER
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0);                       // protocol
        out.write(0x08);                    // UCS-2
        out.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0x43, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    @Test
    public void incomingPlaceMessageAlertsAndOpensTheMainScreen() {
        MessageStore.contacts.add(new Object[]{"1", "01012345678", "김철수", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        MainScreen screen = MainScreen.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent plain = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("01012345678", "안녕하세요")}).putExtra("format", "3gpp");
        new MessageReceiver().onReceive(app, plain);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String record = "집, 위도 37.5, 경도 127.0, 고도 38m, 앞．\n";
        Intent place = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("01012345678", record)}).putExtra("format", "3gpp");
        new MessageReceiver().onReceive(app, place);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReceivedMessageAlimActivity.class.getName(), alert.getComponent().getClassName());
        ReceivedMessageAlimActivity alim = open(ReceivedMessageAlimActivity.class, alert);
        assertEquals("김철수 (1건)", ((TextView) alim.findViewById(R.id.count)).getText().toString());

        alim.findViewById(R.id.viewButton).performClick();
        Intent view = shadowOf(alim).getNextStartedActivity();
        screen.controller.newIntent(view);
        assertMarkers("집");
    }

    @Test
    public void incomingMmsIsFoundInTheInboxOnceStored() throws Exception {
        MessageStore.mms.add(new Object[]{3, "1765450000", "mid-3", "010-7777-8888", RECORD_A});
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION)
                .putExtra("data", "\u008c\u0082\u0098mid-3\u0000".getBytes(StandardCharsets.ISO_8859_1));
        new MessageReceiver().onReceive(app, push);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainScreen.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<TextMessage> shown = alert.getParcelableArrayListExtra("message");
        assertEquals("010-7777-8888", shown.get(0).from);
        assertEquals(RECORD_A, shown.get(0).body);
        assertEquals(1765450000000L, shown.get(0).date);
    }

    @Test
    public void readerMergesSmsAndMmsNewestFirstAndSkipsOtherMessages() {
        MessageStore.sms.add(new Object[]{"010-1", "1765500000000", RECORD_A});
        MessageStore.sms.add(new Object[]{"010-2", "1765300000000", "위도 없음"});
        MessageStore.sms.add(new Object[]{"010-3", "1765200000000", RECORD_B});
        MessageStore.mms.add(new Object[]{9, "1765400000", "mid-9", "010-4", RECORD_B});
        MessageStore.mms.add(new Object[]{8, "1765100000", "mid-8", "010-5", "사진"});
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<TextMessage> read = new MessageReader(app).getMessageFromMmsSms(app);
        ArrayList<String> from = new ArrayList<>();
        for (TextMessage m : read)
            from.add(m.from);
        assertEquals(Arrays.asList("010-1", "010-4", "010-3"), from);
        assertEquals(1765400000000L, read.get(1).date);
    }

    @Test
    public void messageTextRoundTrip() {
        AltitudeRecords records = new AltitudeRecords();
        ArrayList<AltitudeRecords.LocationRecord> places = new ArrayList<>();
        for (String[] p : new String[][]{{"서울, 중구", "37.5665", "126.978", "38.9", "정문 앞"}, {"남산", "37.5512", "126.9882", "262", ""}}) {
            AltitudeRecords.LocationRecord r = records.getLocationDB();
            r.address = p[0];
            r.latitude = Double.parseDouble(p[1]);
            r.longitude = Double.parseDouble(p[2]);
            r.altitude = Double.parseDouble(p[3]);
            r.explanation = p[4];
            places.add(r);
        }
        String body = TextMessage.makeSMSdata(places);
        assertTrue(TextMessage.isAltitudeData(body));
        ArrayList<String> parts = TextMessage.divideBody(body);
        assertEquals(2, parts.size());
        assertEquals("서울", TextMessage.getAddressFromBody(parts.get(0)));   // the address ends at its first comma
        assertEquals(37.5512f, TextMessage.getLatitudeFromBody(parts.get(1)), 0);
        assertEquals(126.9882f, TextMessage.getLongitudeFromBody(parts.get(1)), 0);
        assertEquals(262f, TextMessage.getAltitudeFromBody(parts.get(1)), 0);
        assertEquals(" ", TextMessage.getExplanationFromBody(parts.get(1)));
        assertEquals(38f, TextMessage.getAltitudeFromBody("집, 위도 1.0, 경도 2.0, 고도 38m, x．"), 0);

        Context app = RuntimeEnvironment.getApplication();
        String single = TextMessage.makeSMSdata(app, 37.5, 127.0, 38.9, "집", "");
        assertTrue(single.startsWith("집, 위도 37.5, 경도 127.0, 고도 38m\n\n앱에서 위치 보기 → "));
        assertFalse(TextMessage.isAltitudeData(single));
        assertFalse(TextMessage.isAltitudeData("위도 37.5．"));
        assertFalse(TextMessage.isAltitudeData(null));
        assertTrue(TextMessage.divideBody("no period").isEmpty());
    }
}
