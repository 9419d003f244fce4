/*
 * Shows a passed-in text full screen, with toolbar actions that step its font size up or down and
 * a banner ad below it. The theme is chosen from stored preferences before the layout is inflated,
 * and the text comes from the "text" intent extra. Every accepted size change is saved to
 * preferences, so later openings start at the same size.
 */
package base.suvorov.com.translator.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.AppPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.suvorov.nl_en.R;

/**
 * Full screen text activity.
 */

public class FullscreenActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the first adjustTextSize call, which writes to it.
     */
    private TextView outputText;

    /**
     * Adds diff to the stored size and keeps the result only if it lies strictly between 8 and 48
     * sp, then saves and applies it together; for example, a stored 46 plus 2 gives 48, which is
     * rejected, so the size stays 46.
     */
    private void adjustTextSize(final int diff) {
        final int newSize = AppPreferences.getInstance(this).getTextSize() + diff;
        if (newSize > 8 && newSize < 48) {
            AppPreferences.getInstance(this).setTextSize(newSize);
            outputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView so the inflated views take the chosen style.
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            setTheme(R.style.DarkTheme);
            // Setting the navigation bar color needs API 21 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(
                        ContextCompat.getColor(this, R.color.black));
            }
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_fullscreen);

        outputText = findViewById(R.id.tvOutput);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outputText.setText(extras.getString("text"));
        }
        // A zero step re-applies the stored size; if that value is outside 9 to 47, the view keeps
        // the size from the layout.
        adjustTextSize(0);

        final AdView adView = findViewById(R.id.adView);

        // The banner is made visible only after an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    adView.setVisibility(View.VISIBLE);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.fullscreen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // The size actions resize the text and then still fall through to the superclass call.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_size_plus) {
            adjustTextSize(2);
        } else if (id == R.id.action_size_minus) {
            adjustTextSize(-2);
        }

        return super.onOptionsItemSelected(item);
    }
}
