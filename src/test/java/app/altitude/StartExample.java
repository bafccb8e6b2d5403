/*
 * Runs AltitudeActivity through one start in a single Robolectric test: setup, the geocoder's
 * reply and the consent answer, then one GPS fix. The main looper is idled after each step so
 * posted work runs before the screen is read and drawn.
 */
package app.altitude;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Starts the app under Robolectric, not part of the test run (see README): launcher intent,
 * permissions granted, consent answered, one GPS fix from -Dlatitude, -Dlongitude, -Daltitude and
 * -Daddress; prints the main screen's texts and saves target/altitude-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity finds its permissions already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AltitudeActivity.PERMISSIONS);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AltitudeActivity activity = Robolectric.buildActivity(AltitudeActivity.class, launcher).setup().get();
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, System.getProperty("address", "서울특별시 중구 세종대로 110"));
        // Any address lookup now returns this single address, set before the fix so the fix's
        // lookup gets it.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the consent click posted before a fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "37.5665")));
        fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "126.978")));
        fix.setAltitude(Double.parseDouble(System.getProperty("altitude", "38")));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the GPS listeners the activity has registered with the location
        // manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("--- main screen ---");
        // Texts that are hidden are skipped.
        for (int id : new int[]{R.id.altitudeText, R.id.addressText, R.id.latlonText, R.id.tmText, R.id.mgrsText, R.id.utmText}) {
            TextView text = activity.findViewById(id);
            if (text.getVisibility() == View.VISIBLE)
                System.out.println(text.getText());
        }
        View decor = activity.getWindow().getDecorView();
        // At xhdpi (2 pixels a dp) the w411dp-h731dp qualifiers give a screen of 822 by 1462
        // pixels; native graphics mode makes draw() fill the bitmap with real pixels. The path is
        // relative to the working directory.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/altitude-start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/altitude-start.png");
    }
}
