/*
 * Resolves the package's launcher intent, checks it names AltitudeActivity, then runs that
 * activity through setup and checks the drawer layout exists, the static Kakao map view is shown
 * and the drawer list holds 14 rows.
 */
package app.altitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentOpensTheMainScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.altitude");
        assertEquals(AltitudeActivity.class.getName(), launcher.getComponent().getClassName());
        AltitudeActivity activity = Robolectric.buildActivity(AltitudeActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.drawerLayout));
        assertTrue(AltitudeActivity.kakaoMap.isShown());
        assertEquals(14, ((android.widget.ListView) activity.findViewById(R.id.drawerList)).getAdapter().getCount());
    }
}
