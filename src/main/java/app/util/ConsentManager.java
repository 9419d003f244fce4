/*
 * Asks whether ads may be personalised and stores the answer as a boolean under one key of the
 * default preferences. If the key already exists, the callback runs at once and no dialog opens.
 * Otherwise the dialog opens, the answer is stored and the callback runs from either button.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.suvorov.nl_en.R;

/**
 * Asks once whether ads may be personalised and keeps the answer. The callback, when one is
 * given, runs once the answer is known.
 */
public class ConsentManager {
    private static final String KEY = "personalisedAds";

    public ConsentManager(Activity activity, final Runnable callback) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Any stored value, true or false, counts as answered.
        if (prefs.contains(KEY)) {
            if (callback != null) callback.run();
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes stores true and no stores false, so both buttons leave the key set and the
                // dialog never returns.
                prefs.edit().putBoolean(KEY, which == DialogInterface.BUTTON_POSITIVE).apply();
                if (callback != null) callback.run();
            }
        };
        // Not cancelable, so back or an outside tap cannot close it without one of the two
        // answers.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.personal_ads_question)
                .setPositiveButton(android.R.string.yes, answer)
                .setNegativeButton(android.R.string.no, answer)
                .setCancelable(false)
                .show();
    }
}
