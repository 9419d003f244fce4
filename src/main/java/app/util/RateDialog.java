/*
 * Counts starts in the default preferences and shows a rate prompt on exactly one of them. Yes
 * opens the store listing through openStoreListing, which other screens can call too.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.suvorov.nl_en.R;

/**
 * Counts the app's starts and, once, on the fifth, asks the user to rate the app.
 */
public class RateDialog {
    private static final int STARTS_BEFORE_ASKING = 5;

    public RateDialog(final Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Counted on every construction, shown or not, so the count keeps rising after the prompt.
        int starts = prefs.getInt("rateStarts", 0) + 1;
        prefs.edit().putInt("rateStarts", starts).apply();
        // Equality, not at least, so only the fifth start asks; the sixth gives 6 and returns.
        if (starts != STARTS_BEFORE_ASKING) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_question)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStoreListing(activity);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /** Opens this package's page in the store. */
    public static void openStoreListing(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme with this app's package name opens its store page.
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
