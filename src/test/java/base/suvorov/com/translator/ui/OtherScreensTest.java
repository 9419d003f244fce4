/*
 * Checks the screens other than the main one: full-screen text and its size menu, the settings
 * switches and the dark-theme restart, and the relaunch when leaving settings. Text size and theme
 * are read back on freshly started screens, so each check shows that the value was saved and not
 * only applied to the screen that changed it.
 */
package base.suvorov.com.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.suvorov.nl_en.R;

import org.junit.Test;

public class OtherScreensTest extends AppTestBase {
    @Test
    public void fullScreenShowsTheTextAndItsSizeButtonsChangeAndKeepTheSize() {
        Activity full = start(FullscreenActivity.class, new Intent(app, FullscreenActivity.class).putExtra("text", "the sun")).get();
        TextView output = full.findViewById(R.id.tvOutput);
        assertEquals("the sun", output.getText().toString());
        shadowOf(full).clickMenuItem(R.id.action_size_plus);
        // One step up reads 20, and two steps down then read 16.
        assertEquals(20f, output.getTextSize(), 0.01);
        shadowOf(full).clickMenuItem(R.id.action_size_minus);
        shadowOf(full).clickMenuItem(R.id.action_size_minus);
        assertEquals(16f, output.getTextSize(), 0.01);
        // A new main screen picks up 16, so the size is shared across screens.
        assertEquals(16f, ((TextView) main(null).findViewById(R.id.etInput)).getTextSize(), 0.01);

        // With 46 stored, another plus still leaves the main screen at 46, so the size does not
        // grow past that value.
        prefs().putInt("textSize", 46).commit();
        shadowOf(full).clickMenuItem(R.id.action_size_plus);
        assertEquals(46f, ((TextView) main(null).findViewById(R.id.etOutput)).getTextSize(), 0.01);
    }

    @Test
    public void darkThemeSwitchRestartsSettingsAndThemesEveryScreen() {
        SettingsActivity settings = start(SettingsActivity.class, null).get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (String key : new String[]{"enterToTranslate", "focusOnStart", "restoreInput"})
            assertNotNull(fragment.findPreference(key));
        assertEquals(R.style.LightTheme, main(null).getThemeResId());

        ((SwitchPreferenceCompat) fragment.findPreference("darkTheme")).performClick();
        // Toggling the theme finishes settings and starts it again, so the new theme is applied.
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, HistoryActivity.class, SettingsActivity.class, FullscreenActivity.class})
            assertEquals(R.style.DarkTheme, start(screen, null).get().getThemeResId());
    }

    @Test
    public void backInSettingsRelaunchesTheApp() {
        start(SettingsActivity.class, null).get().onBackPressed();
        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The flag is tested as a bit because other flags may be set with it.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
