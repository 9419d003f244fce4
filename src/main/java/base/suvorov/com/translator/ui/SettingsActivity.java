/*
 * Hosts the app's preference screen inside a toolbar layout. Leaving through back or the toolbar
 * navigation button relaunches the app's launch activity instead of only closing this screen.
 * Toggling the dark theme switch finishes this activity and starts it again, so its onCreate reads
 * the new setting and applies the other style at once.
 */
package base.suvorov.com.translator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.util.AppPreferences;

import com.suvorov.nl_en.R;

/**
 * Activity for app settings.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * super is not called, so back never simply closes this screen; it relaunches the app.
     */
    @Override
    public void onBackPressed() {
        restartApp();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is picked from preferences before setContentView so the inflated layout uses
        // it.
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            setTheme(R.style.DarkTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(
                        ContextCompat.getColor(this, R.color.black));
            }
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.settings_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar2);

        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_settings_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                restartApp();
            }
        });
        final FragmentTransaction transaction = getSupportFragmentManager().
                beginTransaction();

        transaction.replace(R.id.content_frame, new SettingsFragment());
        transaction.commit();
    }

    /**
     * Asks the package manager for the app's launch intent; FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing instance of that target. If no launch intent exists, nothing
     * happens and this screen stays open.
     */
    private void restartApp() {
        final Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * This fragment shows the preferences for the app.
     */

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.pref);

            // Looked up by the "darkTheme" key; if the resource has no such preference, no
            // listener is attached.
            final SwitchPreferenceCompat style = getPreferenceScreen().findPreference("darkTheme");

            if (style != null) {
                style.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final Activity activity = getActivity();

                        if (activity != null) {
                            // newValue holds the switch's new value, and its text "true" selects
                            // the dark style.
                            activity.setTheme(
                                    newValue.toString().equals("true") ? R.style.DarkTheme : R.style.LightTheme);
                            // A new instance of the same activity class is started, and its
                            // onCreate reads the stored theme again.
                            activity.finish();
                            activity.startActivity(new Intent(activity, activity.getClass()));

                        }
                        // Returning true lets the preference store the new value.
                        return true;
                    }
                });
            }
        }
    }
}
