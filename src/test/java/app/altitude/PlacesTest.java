/*
 * Drives the app through the `MainScreen` helpers and Robolectric to save and send a place, to
 * list, delete and map saved places, and to back places up by mail and restore them. Restores go
 * through a document tree or, when no picker app exists, a file browser. The backup importer and
 * SQL quoting are also checked directly. `addPlace` writes rows straight into a
 * `LocationDbHelper`. `places` reads rows back through the list screen's static fields, so any
 * test that calls it changes `AltitudeShowLocationActivity.dbHelper` for later code. Map checks
 * read the static `AltitudeActivity.kakaoMap`, which shows the state left by the last map update.
 */
package app.altitude;

import static app.altitude.MainScreen.dialog;
import static app.altitude.MainScreen.idle;
import static app.altitude.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.altitude.backup.BackupExporter;
import app.altitude.backup.BackupImporter;
import app.altitude.backup.FileListAdapter;
import app.altitude.backup.fileListActivity;
import app.altitude.backup.fileListItem;
import cyd.altitude.location.AltitudeShowLocationActivity;
import cyd.altitude.message.TextMessage;

import net.daum.mf.map.api.MapPOIItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Saving, sending, listing, backing up and restoring places, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Reads rows the way the list screen does. It points the screen at `db`, gives it a new
     * `ListView` for `refreshListAdapter` to fill, and copies `arDbData` into a new list for the
     * caller.
     */
    static ArrayList<AltitudeRecords.LocationRecord> places(LocationDbHelper db) {
        // This is a static field, so the list activity a test opens later in the same test also
        // reads this helper.
        AltitudeShowLocationActivity.dbHelper = db;
        AltitudeShowLocationActivity.showLocationListView = new ListView(RuntimeEnvironment.getApplication());
        AltitudeShowLocationActivity.refreshListAdapter();
        return new ArrayList<>(AltitudeShowLocationActivity.arDbData);
    }

    /**
     * Writes one row directly, without the save dialog. Every row gets the same fixed date fields,
     * altitude 120 and an empty `etc`, so assertions can depend on those values. For example, the
     * altitude shows up as "120.0" in a message body.
     */
    static void addPlace(LocationDbHelper db, String address, double latitude, double longitude, String explanation) {
        AltitudeRecords.LocationRecord place = new AltitudeRecords().getLocationDB();
        place.year = 2026;
        place.month = 11;
        place.day = 12;
        place.address = address;
        place.altitude = 120;
        place.latitude = latitude;
        place.longitude = longitude;
        place.explanation = explanation;
        place.etc = "";
        db.insertDB(place);
    }

    /** Stands at the place and opens the save dialog with the explanation typed. */
    static MainScreen explain(String address, double latitude, double longitude, double altitude, String explanation) {
        // The address answer and the location fix come before the save click, so the dialog opens
        // for this place. The dialog's explanation field is filled but not confirmed, and the
        // caller chooses which button to press.
        MainScreen screen = MainScreen.start();
        screen.answerAddress(address);
        screen.fix(latitude, longitude, altitude, Float.NaN);
        screen.click(R.id.saveButton);
        ((EditText) dialog().findViewById(R.id.AltitudeExplanation)).setText(explanation);
        return screen;
    }

    @Test
    public void savingThisPlaceStoresItAsTypedAndMarksIt() {
        // The apostrophe in the explanation goes through SQL quoting on its way into the database.
        MainScreen screen = explain("서울특별시 중구 세종대로 110", 37.5665, 126.978, 38.4, "친구's 집");
        // The neutral button saves. The second save types nothing, so it stores an empty
        // explanation.
        press(AlertDialog.BUTTON_NEUTRAL);
        screen.click(R.id.saveButton);
        press(AlertDialog.BUTTON_NEUTRAL);

        ArrayList<AltitudeRecords.LocationRecord> saved = places(screen.activity.dbHelper);
        // Two saves give two rows. The first save comes back first, and its address, latitude and
        // altitude match what was typed and fixed.
        assertEquals(2, saved.size());
        assertEquals("친구's 집", saved.get(0).explanation);
        assertEquals("", saved.get(1).explanation);
        assertEquals("서울특별시 중구 세종대로 110", saved.get(0).address);
        assertEquals(37.5665, saved.get(0).latitude, 1e-9);
        assertEquals(38.4, saved.get(0).altitude, 1e-9);
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
        // The newest marker is last in the array: a red pin named by the saved address.
        MapPOIItem[] markers = AltitudeActivity.kakaoMap.getPOIItems();
        assertEquals(MapPOIItem.MarkerType.RedPin, markers[markers.length - 1].getMarkerType());
        assertEquals("서울특별시 중구 세종대로 110", markers[markers.length - 1].getItemName());
    }

    @Test
    public void sendingThisPlaceOpensTheSmsChooser() throws Exception {
        // The default SMS package is set, but nothing in it handles the send yet. The first send
        // therefore cannot target it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // The explanation is padded with spaces. The expected body and the stored `strExplanation`
        // both use the trimmed "항구".
        MainScreen screen = explain("부산 중구", 35.1, 129.04, 3, " 항구 ");
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TextMessage.makeSMSdata(screen.activity, 35.1, 129.04, 3, "부산 중구", "항구"), send.getStringExtra("sms_body"));
        assertEquals("항구", AltitudeActivity.strExplanation);
        // With no activity in the default package that takes the send, the intent has no package
        // and the chooser may offer any app.
        assertNull(send.getPackage());   // the default SMS app takes no such intent: any app may

        // This registers an activity in the default package with an `ACTION_SEND` filter on
        // "smsto". The second send below then targets that package.
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(screen.activity.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataScheme("smsto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.activity.getPackageManager()).addIntentFilterForActivity(sms, filter);
        screen.click(R.id.saveButton);
        press(AlertDialog.BUTTON_POSITIVE);
        send = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.sms", send.getPackage());
    }

    /**
     * Each tapped row is checked, in the order given. A new activity from the same intent starts
     * with no rows checked.
     */
    static AltitudeShowLocationActivity openList(Intent intent, int... checked) {
        AltitudeShowLocationActivity list = Robolectric.buildActivity(AltitudeShowLocationActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.LocationListView);
        for (int row : checked)
            MainScreen.tapRow(rows, row);
        return list;
    }

    @Test
    public void savedPlacesAreListedDeletedAndShownOnTheMap() {
        MainScreen screen = MainScreen.start();
        addPlace(screen.activity.dbHelper, "C", 35.0, 129.0, "");
        addPlace(screen.activity.dbHelper, "A", 37.5, 127.0, "");
        addPlace(screen.activity.dbHelper, "B", 37.6, 127.2, "");
        // Drawer item 7 opens the saved-places list for a result. The list reads the three rows
        // just added.
        screen.drawer(7);
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        AltitudeShowLocationActivity list = openList(started.intent, 0);
        list.findViewById(R.id.deleteBtn).performClick();
        // The delete button's confirm dialog appears only after the looper runs. Its OK removes
        // the checked row, which leaves 2.
        idle();
        dialog().findViewById(R.id.OkBtn).performClick();
        assertEquals(2, places(screen.activity.dbHelper).size());

        // With nothing checked, the send button shows a toast and the activity stays open.
        list = openList(started.intent);
        list.findViewById(R.id.locationBtn).performClick();
        assertEquals("보낼 위치를 선택하세요", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list = openList(started.intent, 0, 1);
        list.findViewById(R.id.locationBtn).performClick();
        // No data intent is handed back, only the result code. The assertions below show the map
        // still gets both checked places.
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(list).getResultCode(), null);

        // Only the two places remain on the map, which shows the deleted row was "C". The center
        // latitude 37.55 is the midpoint of 37.5 and 37.6. The zoom level is the `MapScale` value
        // for the box spanned by the two points.
        assertEquals(2, AltitudeActivity.kakaoMap.getPOIItems().length);
        MainScreen.assertOnMap(37.5, 127.0);
        MainScreen.assertOnMap(37.6, 127.2);
        assertEquals(37.55, AltitudeActivity.kakaoMap.getMapCenterPoint().getMapPointGeoCoord().latitude, 1e-9);
        assertEquals(MapScale.getKakaoZoomValue(37.5, 127.0, 37.6, 127.2), AltitudeActivity.kakaoMap.getZoomLevel());
    }

    @Test
    public void checkedPlacesGoByMessage() {
        MainScreen screen = MainScreen.start();
        addPlace(screen.activity.dbHelper, "A", 37.5, 127.0, "x");
        // The `KIND_MESSAGE` kind makes the send button start a chooser with the rows as text.
        AltitudeShowLocationActivity list = openList(new Intent().putExtra("kind", AltitudeShowLocationActivity.KIND_MESSAGE), 0);
        list.findViewById(R.id.locationBtn).performClick();
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // One line per place: the six date and time fields (time zeros here), then address,
        // altitude as 120.0, latitude, longitude and explanation, then "┙" and a newline.
        assertEquals("2026,11,12,0,0,0,A,120.0,37.5,127.0,x,┙\n", send.getStringExtra("sms_body"));
    }

    /** Sends the backup by mail (kind KIND_MAIL) and returns the file written. */
    static File backUpByMail(MainScreen screen) {
        // Storage permissions are granted before drawer item 8 opens the backup dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.drawer(8);
        dialog().findViewById(R.id.sendBtn).performClick();
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        // The dialog's send button opens the list with the mail kind. Rows 0 and 1 are checked, so
        // the backup holds the first two places.
        assertEquals(AltitudeShowLocationActivity.KIND_MAIL, started.getIntExtra("kind", 0));
        AltitudeShowLocationActivity list = openList(started, 0, 1);
        list.findViewById(R.id.locationBtn).performClick();
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The attachment is a `FileProvider` URI. The file on disk is rebuilt from its last path
        // segment inside the app's external Downloads folder.
        Uri attached = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("app.altitude.fileprovider", attached.getAuthority());
        File file = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), attached.getLastPathSegment());
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void backupFileFromThePickedFolderRestoresTheSamePlaces() throws Exception {
        MainScreen screen = MainScreen.start();
        LocationDbHelper db = screen.activity.dbHelper;
        // Commas in the address and the explanation check that the backup's field separators
        // survive them.
        addPlace(db, "서울, 시청", 37.5665, 126.978, "만남의 장소, 정문");
        addPlace(db, "부산", 35.1, 129.04, "");
        ArrayList<AltitudeRecords.LocationRecord> before = places(db);
        File backup = backUpByMail(screen);
        // Every row is removed, so the restored count equals the backup's count.
        for (AltitudeRecords.LocationRecord place : before)
            db.deleteDB(place.id);

        // Serves the folder that holds the backup as a document tree, so the folder the user picks
        // contains exactly that file.
        Robolectric.setupContentProvider(FolderDocuments.class, FolderDocuments.AUTHORITY);
        FolderDocuments.folder = backup.getParentFile();

        screen.drawer(8);
        dialog().findViewById(R.id.receiveBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The folder picker and the file-browser fallback both use request code 21.
        assertEquals(21, picker.requestCode);
        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderDocuments.AUTHORITY, "root");
        // The tree URI names the provider's "root" document, which `FolderDocuments` maps to the
        // folder set above.
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle();

        RecyclerView files = dialog().findViewById(R.id.backupFileList);
        // A `RecyclerView` creates view holders only after measure and layout. Without these two
        // calls, `findViewHolderForAdapterPosition` returns null.
        files.measure(0, 0);
        files.layout(0, 0, 400, 400);
        TextView name = files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filename);
        assertEquals(backup.getName(), name.getText().toString());
        name.performClick();
        idle();

        // The toast reports the count of restored rows. Rows are compared pairwise in list order,
        // and coordinates and altitude within 1e-4 rather than exactly.
        assertEquals("위치 2건을 복원했습니다", ShadowToast.getTextOfLatestToast());
        ArrayList<AltitudeRecords.LocationRecord> after = places(db);
        assertEquals(2, after.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(before.get(i).address, after.get(i).address);
            assertEquals(before.get(i).explanation, after.get(i).explanation);
            assertEquals(before.get(i).latitude, after.get(i).latitude, 1e-4);
            assertEquals(before.get(i).longitude, after.get(i).longitude, 1e-4);
            assertEquals(before.get(i).altitude, after.get(i).altitude, 1e-4);
        }
    }

    @Test
    public void withoutAFolderPickerTheFileListRestoresTheBackup() throws Exception {
        MainScreen screen = MainScreen.start();
        LocationDbHelper db = screen.activity.dbHelper;
        addPlace(db, "A", 37.5, 127.0, "");
        addPlace(db, "B", 37.6, 127.2, "");
        File backup = backUpByMail(screen);
        // An empty subfolder next to the file gives the browser three rows: back, the folder and
        // the file.
        new File(backup.getParentFile(), "older").mkdir();

        // With activity checks on, starting an intent that no activity resolves fails. The tree
        // picker cannot start, so the app opens `fileListActivity` instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.drawer(8);
        dialog().findViewById(R.id.receiveBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(fileListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(21, started.requestCode);

        fileListActivity browser = Robolectric.buildActivity(fileListActivity.class, started.intent).setup().get();
        ListView rows = browser.findViewById(R.id.fileList);
        // Clicking row 1 enters the empty folder, which has only the back row. Row 0 goes back up,
        // and row 2, the file, is picked and returned under "restore file".
        assertEquals(3, rows.getCount());   // back, the folder, the file
        rows.performItemClick(null, 1, 1);
        assertEquals(1, rows.getCount());   // only the back row in the empty folder
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 2, 2);
        Intent picked = shadowOf(browser).getResultIntent();
        assertEquals(backup.getPath(), picked.getStringExtra("restore file"));

        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(browser).getResultCode(), picked);
        // The restore adds to the two rows still present rather than replacing them: 2 + 2 = 4.
        assertEquals(4, places(db).size());
    }

    @Test
    public void fileListRowsShowTheirKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<fileListItem> items = new ArrayList<>(Arrays.asList(new fileListItem(3, "/up", "image", "title"),
                new fileListItem(2, "folder", "image", "title"), new fileListItem(1, "a.txt", "image", "title"),
                new fileListItem(1, "b.txt", "image", "백업")));
        FileListAdapter adapter = new FileListAdapter(activity, R.layout.altitude_oneimage_onetext, items);
        // The caller's list is emptied right after the adapter is built. The rows below render
        // only if the adapter does not read through that list.
        items.clear();
        // The first field picks the icon: 3 is back, 2 a folder and 1 a file. The last item, whose
        // fourth field is not "title", shows "백업" instead of its name "b.txt".
        int[] icons = {R.drawable.backdirectory, R.drawable.folder, R.drawable.file, R.drawable.file};
        String[] texts = {"/up", "folder", "a.txt", "백업"};
        for (int i = 0; i < 4; i++) {
            android.view.View row = adapter.getView(i, null, null);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.text1)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Each import starts from an empty database because the file is deleted first. Rows are read
     * back through a new helper on the same file at version 2.
     */
    static ArrayList<AltitudeRecords.LocationRecord> imported(String text, boolean result) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.deleteDatabase("location.db");
        assertEquals(result, new BackupImporter(activity).addBackupDataToDB(text));
        return places(new LocationDbHelper(activity, "location.db", null, 2));
    }

    @Test
    public void importerReadsEachFormat() {
        // In the "#01" format, "┙" separates the address group from the numbers, so an address or
        // explanation may hold commas. Each row ends with "┙┙", and the second line is read
        // without its own prefix. The sixth field is the minute, 5 here.
        ArrayList<AltitudeRecords.LocationRecord> read = imported(
                "#01 2026,4,1,1,3,5,서울, 시청┙38.0,37.5665,126.978,설명, 쉼표┙┙\n2025,0,2,0,9,30,부산┙3.0,35.1,129.04,┙┙\n", true);
        assertEquals(2, read.size());
        assertEquals("서울, 시청", read.get(0).address);
        assertEquals("설명, 쉼표", read.get(0).explanation);
        assertEquals(5, read.get(0).minute);
        assertEquals(129.04, read.get(1).longitude, 1e-4);

        // In the unprefixed format all fields are comma-separated, and the row ends with a single
        // "┙" after the `etc` field.
        read = imported("2026,4,1,1,3,5,서울,38.0,37.5665,126.978,설명,etc┙\n2026,4,2,0,8,0,부산,3.0,35.1,129.04,,┙\n", true);
        assertEquals(2, read.size());
        assertEquals("etc", read.get(0).etc);
        assertEquals("부산", read.get(1).address);

        // Rows ending in "\r\n" read the same as rows ending in "\n".
        read = imported("#01 2026,4,1,1,3,5,A┙1.0,2.0,3.0,x┙┙\r\n2026,4,1,1,3,5,B┙1.0,2.0,3.0,y┙┙\r\n", true);
        assertEquals(2, read.size());
        assertEquals("B", read.get(1).address);
    }

    @Test
    public void importerKeepsGoodRowsOfADamagedFileAndSkipsUnknownVersions() {
        // The first row is good and the second has a bad year. The call returns false and shows
        // the damaged-file toast, but the good row is kept.
        ArrayList<AltitudeRecords.LocationRecord> read = imported("#01 2026,4,1,1,3,5,A┙1.0,2.0,3.0,x┙┙\n20x6,4,1,1,3,5,B┙", false);
        assertEquals(1, read.size());
        assertEquals("일정파일이 손상되었습니다...", ShadowToast.getTextOfLatestToast());
        // An unknown version tag, or a lone "#", returns false and adds nothing.
        assertEquals(0, imported("#07 2026,4,1,1,3,5,A┙1.0,2.0,3.0,x┙┙\n", false).size());
        assertEquals(0, imported("#", false).size());
    }

    @Test
    public void apostrophesAreDoubledForSql() {
        // Each quote is doubled and null stays null. Stored values containing quotes read back
        // unchanged.
        assertEquals("it''s ''a''", LocationDbHelper.addApostropheToApostrophe("it's 'a'"));
        assertNull(LocationDbHelper.addApostropheToApostrophe(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationDbHelper db = new LocationDbHelper(activity, "location.db", null, 2);
        addPlace(db, "O'Neil's", 1, 2, "'quoted'");
        assertEquals("O'Neil's", places(db).get(0).address);
        assertEquals("'quoted'", places(db).get(0).explanation);
    }
}
