/*
 * Runs the translator's main screen for a Dutch–English pair. Text arrives from typing, the
 * clipboard, voice recognition, a share or process-text intent, launch extras or saved state; most
 * of these start a TranslateTask through startTranslation, while launch extras and saved state
 * redisplay a stored result. A TranslateTask reads the input and direction on the UI thread, calls
 * TranslationService per segment in the background, and streams each chunk to showResult, which
 * appends to outputText and, when a chunk has a dictionary section, fills the RecyclerView. On
 * success the action buttons appear and the pair goes to history; the raw result kept in
 * outputText's tag is what favorites, history and saved state prefer. languageMode, persisted
 * through AppPreferences, picks the source and target languages for translation, speech output and
 * voice input, and a counter spaces interstitial ads between translations.
 */
package base.suvorov.com.translator.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ResultItem;
import app.model.TranslationEntry;
import app.model.TranslationWord;
import app.data.FavoritesStore;
import app.ui.adapter.WordAdapter;
import app.util.AndroidUtils;
import app.util.AppPreferences;
import app.util.AudioPlayer;
import app.util.ColorUtils;
import app.util.ConsentManager;
import app.util.RateDialog;
import app.util.speech.SpeechSynthesizer;
import app.util.speech.TranslationService;
import app.util.speech.WordSplitter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.suvorov.nl_en.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Main screen: EditText input + RecyclerView output + nav drawer.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code for the speech recognizer; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int VOICE_ACTIVITY = 1;
    /**
     * Request code passed when opening HistoryActivity for either favorites or history.
     */
    private static final int HISTORY_ACTIVITY = 2;
    /**
     * Interstitial shown by showInterstitialAd once loaded; replaced by a fresh instance each time
     * loadInterstitialAd runs.
     */
    private InterstitialAd interstitialAd;
    /**
     * Shows the accumulated translation text; its tag holds the raw chunk last passed to
     * showResult when that chunk had a dictionary section, and is null after onPreExecute or the
     * clear button.
     */
    private TextView outputText;
    private EditText inputText;
    private FloatingActionButton copyOutputButton;
    private FloatingActionButton pasteButton;
    private FloatingActionButton shareButton;
    private FloatingActionButton speak1Button;
    private FloatingActionButton speak2Button;
    private FloatingActionButton fullScreenButton;
    private ImageView vanCheckImage;
    private ImageView naarCheckImage;
    private DrawerLayout drawerLayout;
    private FloatingActionButton favButton;
    private FloatingActionButton copyInputButton;
    /**
     * Shown instead of outputScroll when a result has a dictionary section; each row is one
     * ResultItem.
     */
    private RecyclerView outputWordsList;
    private ScrollView outputScroll;
    InputMethodManager inputMethodManager;
    ProgressBar progressBar;
    /**
     * Most recent task, kept so startTranslation can cancel it before starting another.
     */
    private TranslateTask translateTask;
    private int languageMode; // 0=nl-en, 1=en-nl
    /**
     * Counts translations toward the next interstitial: starting at 4 it reaches 10 on the sixth
     * translation, then restarts at 0, so each later ad comes ten translations after the previous
     * one.
     */
    int adCounter = 4;

    /**
     * Saves the current input/output pair to favorites and confirms with a toast. The output
     * prefers the tag so a dictionary result is stored raw, and the input word carries
     * languageMode as a string so the direction is kept; nothing is saved when either side is
     * empty.
     */
    private void addWordToFavorites() {
        String inputStr = inputText.getText().toString();
        String outputStr;
        if (outputText.getTag() != null)
            outputStr = outputText.getTag().toString();
        else
            outputStr = outputText.getText().toString();
        if (inputStr.length() <= 0 || outputStr.length() <= 0) return;
        FavoritesStore.getInstance(this).add(new TranslationEntry(new TranslationWord(inputStr, "" + languageMode), new TranslationWord(outputStr, "")));
        AndroidUtils.showToast(this, getString(R.string.added));
    }

    /**
     * Builds the same pair as addWordToFavorites but stores it in history without a toast; called
     * from onPostExecute after a successful translation.
     */
    private void addWordToHistory() {
        String inputStr = inputText.getText().toString();
        String outputStr;
        if (outputText.getTag() != null)
            outputStr = outputText.getTag().toString();
        else
            outputStr = outputText.getText().toString();
        if (inputStr.length() <= 0 || outputStr.length() <= 0) return;
        FavoritesStore.getInstance(this).addToHistory(new TranslationEntry(new TranslationWord(inputStr, "" + languageMode), new TranslationWord(outputStr, "")));
    }

    /**
     * Single entry point for translating the current input. Passing true to cancel interrupts the
     * worker thread, and AsyncTask then calls onCancelled instead of onPostExecute, so a replaced
     * task adds nothing to history.
     */
    private void startTranslation() {
        // Cancel any in-flight task before starting a new one
        if (translateTask != null) {
            translateTask.cancel(true);
        }
        translateTask = new TranslateTask(this);
        // execute is called on the UI thread, so onPreExecute snapshots the input before any
        // background work begins.
        translateTask.execute();
    }

    /** Static nested class holds a WeakReference to the activity to prevent a memory leak. */
    private static class TranslateTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Weak reference so a destroyed activity can still be collected; every UI callback below
         * first checks it for null.
         */
        private final WeakReference<MainActivity> activityRef;
        /**
         * Input text and language codes are captured in onPreExecute on the UI thread, so the
         * background step never reads views.
         */
        private String sourceText;
        private String targetLang, sourceLang;

        TranslateTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Translates segment by segment with 300 as the limit passed to WordSplitter. Empty
         * translations are skipped, cancellation is checked after each network call returns and
         * before publishing, and the result is true only when at least one non-empty chunk was
         * published and the task was not cancelled.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Split into sentences/phrases for sequential progress publishing
            ArrayList<String> segments = WordSplitter.split(sourceText, 300);
            boolean hasResult = false;
            for (String segment : segments) {
                // Blocking network call on the worker thread; a long input makes one request per
                // segment.
                String translated = TranslationService.translate(segment, targetLang, sourceLang);
                if (translated.length() > 0) {
                    if (isCancelled()) break;
                    hasResult = true;
                    publishProgress(translated);   // delivers result chunk by chunk
                }
            }
            // For example, three segments that all translate to empty text return false, so
            // onPostExecute shows no buttons and writes no history.
            return hasResult && !isCancelled();
        }

        /**
         * Runs on the UI thread only for tasks that were not cancelled. The progress bar is hidden
         * in every such case, while buttons and history follow only success; an exception from
         * those two steps is printed and swallowed.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            activity.progressBar.setVisibility(View.INVISIBLE);
            try {
                if (isSuccess) {
                    activity.updateResultButtons();
                    activity.addWordToHistory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each published chunk is appended by showResult, so a multi-segment input fills
         * outputText progressively.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            activity.showResult(values[0]);
        }

        /**
         * Prepares the screen before work starts: captures the input, hides keyboard and buttons,
         * clears the previous output and its tag, hides the word list, advances the ad counter and
         * fixes the language pair. Clearing outputText here is required because showResult appends
         * to whatever text is already present.
         */
        @Override
        protected void onPreExecute() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            sourceText = activity.inputText.getText().toString();
            AndroidUtils.hideKeyboard(activity, activity.inputText);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.hideActionButtons();
            activity.outputText.setText("");
            activity.outputText.setTag(null);
            activity.outputWordsList.setVisibility(View.GONE);
            // From 9 this translation makes the counter 10, so the ad is shown and the counter
            // returns to 0.
            activity.adCounter++;
            if (activity.adCounter >= 10) {
                activity.showInterstitialAd();
                activity.adCounter = 0;
            }
            // Mode 0 translates Dutch to English; any other value translates English to Dutch.
            if (activity.languageMode == 0) {
                sourceLang = "nl"; targetLang = "en";
            } else {
                sourceLang = "en"; targetLang = "nl";
            }
        }
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise the translation
     * proceeds with no ad, and errors are printed and ignored.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a string resource by name at run time; getIdentifier returns 0 for an unknown name,
     * and getString then throws Resources.NotFoundException.
     */
    private String getStringResource(String name) {
        String pkgName = getPackageName();
        int resId = getResources().getIdentifier(name, "string", pkgName);
        return getString(resId);
    }

    /**
     * Hides every result action while the paste/clear and voice buttons stay visible;
     * updateResultButtons reverses this.
     */
    private void hideActionButtons() {
        copyOutputButton.hide();
        copyInputButton.hide();
        favButton.hide();
        shareButton.hide();
        speak1Button.hide();
        speak2Button.hide();
        fullScreenButton.hide();
    }

    private Boolean isWithoutAdsPromptDue() {
        // True when the current epoch second is later than the stored first-launch value plus 10
        // days (864000 s). The stored value is compared in seconds, not milliseconds.
        return AppPreferences.getInstance(this).getFirstLaunchTime() + TimeUnit.DAYS.toSeconds(10) < System.currentTimeMillis() / 1000;
    }

    /**
     * Rebuilds the screen after recreation from the values onSaveInstanceState wrote; the etInput
     * key marks such a bundle. Output is cleared before showResult because showResult appends, and
     * passing the raw saved string lets it rebuild the dictionary list. Button visibilities come
     * back as the raw View constants that were saved.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey("etInput")) return;
        inputText.setText(savedInstanceState.getCharSequence("etInput"));
        String outputStr = savedInstanceState.getString("etOutput");
        outputText.setText("");
        showResult(outputStr);
        favButton.setVisibility(savedInstanceState.getInt("btnAddToFav"));
        copyOutputButton.setVisibility(savedInstanceState.getInt("btnCopyOutput"));
        shareButton.setVisibility(savedInstanceState.getInt("btnShare"));
        speak1Button.setVisibility(savedInstanceState.getInt("btnSpeak1"));
        speak2Button.setVisibility(savedInstanceState.getInt("btnSpeak2"));
        fullScreenButton.setVisibility(savedInstanceState.getInt("btnFullScreen"));
        copyInputButton.setVisibility(savedInstanceState.getInt("btnCopyInput"));
    }

    /**
     * Creates a new interstitial, registers a listener that loads the next one when this one
     * closes, and starts loading it, so each closed ad leads to a fresh one being fetched for the
     * next turn of the counter.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = null;
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_init));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts clipboard text into the input and translates it; an empty clipboard leaves the input
     * untouched.
     */
    private void loadClipboardText() {
        String clipboardStr = AndroidUtils.getClipboardText(this);
        if (clipboardStr.length() > 0) {
            inputText.setText(clipboardStr);
            startTranslation();
        }
    }

    /**
     * Marks the offline-dictionary prompt as answered so onCreate does not show it again, then
     * opens a store listing through a market URI.
     */
    private void openStoreToRemoveAds() {
        AppPreferences.getInstance(this).setWithoutAdsPromptShown(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=example.dictionary.nlen"));
        startActivity(intent);
    }

    /**
     * Handles the text-selection process-text action, available from API 23; the selected text
     * replaces the input and is translated.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = getIntent();
            CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (charSequence != null) {
                inputText.setText(charSequence.toString());
                startTranslation();
            }
        }
    }

    /**
     * Appends one result chunk to outputText. A chunk containing the marker "\n\n###dict" is
     * split: the part before it becomes the first list row and each line after it another row,
     * shown in the RecyclerView with the raw chunk kept in the tag; without the marker the plain
     * scroll view is shown. lang is the target language of the current direction and is given to
     * every row.
     */
    private void showResult(String outputStr) {
        String lang;
        if (languageMode == 1)
            lang = "nl";
        else
            lang = "en";
        if (outputStr != null && outputStr.length() > 0) {
            // Only the text before the first marker and the text right after it are read; anything
            // after a second marker is dropped.
            String[] separatedResults = outputStr.split("\n\n###dict");
            if (separatedResults.length > 1) {
                outputWordsList.setVisibility(View.VISIBLE);
                outputScroll.setVisibility(View.GONE);
                ArrayList<ResultItem> items = new ArrayList<>();
                items.add(new ResultItem(separatedResults[0], lang));
                String[] dictEntries = separatedResults[1].split("\n");
                for (String entry : dictEntries)
                    items.add(new ResultItem(entry, lang));
                // The adapter receives the same toggled-flag check that updateResultButtons uses
                // for speak2Button.
                boolean supported = AndroidUtils.isSupported(AndroidUtils.toggleFlag(languageMode));
                WordAdapter adapter = new WordAdapter(items, supported, MainActivity.this);
                outputWordsList.setAdapter(null);
                outputWordsList.setAdapter(adapter);
                outputText.setTag(outputStr);
            } else {
                outputScroll.setVisibility(View.VISIBLE);
            }
            // The visible text swaps the marker for a blank line: "hello\n\n###dictgroet\nhallo"
            // is shown as "hello\n\ngroet\nhallo", placed after any text already shown.
            String resultStr = outputStr.replace("\n\n###dict", "\n\n");
            resultStr = outputText.getText() + resultStr;
            // If the input's first character is unchanged by upper-casing (a capital letter, but
            // also a digit or punctuation), the first character of the whole accumulated output is
            // upper-cased; input "Huis" with output "house" shows "House", while "huis" leaves
            // "house" as is.
            if (inputText.getText().length() > 0 && inputText.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(inputText.getText().toString().substring(0, 1)))
                resultStr = Character.toString(resultStr.charAt(0)).toUpperCase(Locale.getDefault()) + resultStr.substring(1);
            outputText.setText(resultStr);
        }
    }

    /**
     * Builds a one-off prompt offering the offline dictionary. Both buttons record the prompt as
     * shown, so it stops appearing once the user answers either way; dismissing it by back press
     * or outside tap records nothing.
     */
    private void showOfflineDialog() {
        // 8 dp converted to pixels for the current screen density, used as padding on all four
        // sides.
        int paddingVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setTextSize(18);
        textView.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
        textView.setText("Do you rather want to search offline? Download our dictionary and translate words without internet connection!");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(textView);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                openStoreToRemoveAds();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppPreferences.getInstance(MainActivity.this).setWithoutAdsPromptShown(true);
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // Button colours are set in the show listener because getButton returns the buttons only
        // after the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = ColorUtils.getColor(MainActivity.this, R.color.groen_hoofd);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        });
        dialog.show();
    }

    /**
     * Shows the result actions after a successful translation or a passed-in pair. speak1Button
     * appears only when AndroidUtils.isSupported accepts languageMode, and speak2Button only when
     * it accepts the toggled flag.
     */
    private void updateResultButtons() {
        shareButton.show();
        copyInputButton.show();
        favButton.show();
        copyOutputButton.show();
        fullScreenButton.show();
        if (AndroidUtils.isSupported(languageMode))
            speak1Button.show();
        if (AndroidUtils.isSupported(AndroidUtils.toggleFlag(languageMode)))
            speak2Button.show();
    }

    /**
     * Reads the input (direction 0, source language) or the output (other values, target language)
     * aloud. The text is split with a limit of 200, and a new thread stops current playback,
     * synthesizes each chunk in order and either plays it or queues it behind the one still
     * playing. The try covers only the work done on the calling thread.
     */
    private void speak(int direction) {
        String lang;
        try {
            String txt;
            // Mode 1 means the input is English and otherwise Dutch; the output side below is the
            // reverse.
            if (direction == 0) {
                txt = inputText.getText().toString();
                if (languageMode == 1)
                    lang = "en";
                else
                    lang = "nl";
            } else {
                txt = outputText.getText().toString();
                if (languageMode == 1)
                    lang = "nl";
                else
                    lang = "en";
            }
            final ArrayList<String> words = WordSplitter.split(txt, 200);

            new Thread() {
                public void run() {

                    AudioPlayer.getInstance(MainActivity.this).stop();
                    for (String word : words) {
                        byte[] audio = SpeechSynthesizer.synthesize(lang, word);
                        if (AudioPlayer.getInstance(MainActivity.this).isPlaying())
                            AudioPlayer.getInstance(MainActivity.this).enqueue(audio);
                        else
                            AudioPlayer.getInstance(MainActivity.this).play(audio);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for ACTION_SEND with plain text; a missing EXTRA_TEXT leaves the screen unchanged.
     */
    void handleSendIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputText.setText(sharedText);
            startTranslation();
        }
    }

    /**
     * Dispatches drawer items; favorites and history share HistoryActivity and differ only in the
     * isHistory extra. The drawer is closed and true returned for every item, so each tap counts
     * as handled even when no branch matches.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.nav_rate_app) {
            RateDialog.openStoreListing(this);
        } else if (id == R.id.nav_fav) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("isHistory", false);
            startActivityForResult(intent, HISTORY_ACTIVITY);
        } else if (id == R.id.nav_hist) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("isHistory", true);
            startActivityForResult(intent, HISTORY_ACTIVITY);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share_app) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String appPackageName = getPackageName();
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The shared link is built from this app's own package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this useful translator:\n" + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");
            Intent send = Intent.createChooser(sendIntent, "");
            startActivity(send);
        } else if (id == R.id.nav_privacy_policy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.privacy_policy_url)));
            startActivity(i);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets mode 0 (Dutch input, English output), persists it, moves the check mark to the naar
     * side and retranslates any existing input in the new direction; onClick wires it to btnNaar.
     */
    public void switchToDutch() {
        languageMode = 0;
        AppPreferences.getInstance(this).setLanguageMode(languageMode);
        vanCheckImage.setVisibility(View.INVISIBLE);
        naarCheckImage.setVisibility(View.VISIBLE);
        if (inputText.getText().toString().length() != 0)
            startTranslation();
    }

    /**
     * Starts speech recognition in the current source language; the result arrives in
     * onActivityResult under VOICE_ACTIVITY. When no recognizer activity exists, a toast is shown
     * and a store listing is opened through a market URI instead.
     */
    public void startVoiceInput() {
        String voiceLang;
        if (languageMode == 1)
            voiceLang = "en";
        else
            voiceLang = "nl";
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voiceLang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voiceLang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, voiceLang);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, voiceLang);
        try {
            startActivityForResult(intent, VOICE_ACTIVITY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AndroidUtils.showToast(this, getString(R.string.install_google_search));
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            startActivity(marketIntent);
        }
    }

    /**
     * Sets mode 1 (English input, Dutch output), persists it, moves the check mark to the van side
     * and retranslates any existing input; onClick wires it to btnVan.
     */
    public void switchToEnglish() {
        languageMode = 1;
        AppPreferences.getInstance(this).setLanguageMode(languageMode);
        vanCheckImage.setVisibility(View.VISIBLE);
        naarCheckImage.setVisibility(View.INVISIBLE);
        if (inputText.getText().toString().length() != 0)
            startTranslation();
    }

    /**
     * Takes the first recognition result, which recognizers list as the most likely, and
     * translates it; a cancelled recognition or an empty string changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VOICE_ACTIVITY && resultCode == RESULT_OK && null != data) {
            final ArrayList<String> voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (voiceResults != null) {
                String voiceResult = voiceResults.get(0);
                if (voiceResult.length() > 0) {
                    inputText.setText(voiceResult);
                    startTranslation();
                }
            }
        }
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single click handler for every button registered in onCreate, switched on view id.
     */
    @Override
    public void onClick(View v) {
        String txt;
        switch (v.getId()) {
            // btnRemovePaste has two roles matching the icon the TextWatcher sets: with empty
            // input it pastes from the clipboard and translates, otherwise it clears input,
            // output, tag, word list and actions and reopens the keyboard. Audio is stopped in
            // both cases.
            case (R.id.btnRemovePaste):
                AudioPlayer.getInstance(this).stop();
                if (inputText.getText().toString().length() <= 0) {
                    AudioPlayer.getInstance(this).stop();
                    loadClipboardText();
                } else {
                    inputText.setText("");
                    outputText.setText("");
                    outputText.setTag(null);
                    outputWordsList.setVisibility(View.GONE);
                    hideActionButtons();
                    inputText.requestFocus();
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(inputText, 0);
                }
                break;
            case (R.id.btnShare):
                String shareTxt = outputText.getText().toString();
                if (shareTxt.length() > 0) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
                    Intent send = Intent.createChooser(sendIntent, "");
                    startActivity(send);
                }
                break;
            case R.id.btnAddToFav:
                addWordToFavorites();
                break;
            case R.id.btnSpeak1:
                speak(0);
                break;
            case R.id.btnSpeak2:
                speak(1);
                break;
            // btnNaar selects mode 0 and btnVan mode 1, matching the check image each switch
            // method shows.
            case R.id.btnNaar:
                switchToDutch();
                break;
            case R.id.btnVan:
                switchToEnglish();
                break;
            case R.id.btnVoice:
                startVoiceInput();
                break;
            case R.id.btnCopyOutput:
                txt = outputText.getText().toString();
                AndroidUtils.copyToClipboard(this, txt);
                break;
            case R.id.btnCopyInput:
                txt = inputText.getText().toString();
                AndroidUtils.copyToClipboard(this, txt);
                break;
            // Opens the visible output text full screen; nothing happens when there is no output.
            case R.id.btnFullScreen:
                String outputStr = outputText.getText().toString();
                if (outputStr.isEmpty())
                    break;
                Intent intent = new Intent(this, FullscreenActivity.class);
                intent.putExtra("text", outputStr);
                startActivity(intent);
                break;
            case R.id.btnMenu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * Setup order matters: the theme is applied before setContentView so the layout inflates with
     * it, then views and listeners are bound, then ads, intents and prompts, and finally the input
     * sources that may start a translation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            setTheme(R.style.DarkTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        } else
            setTheme(R.style.LightTheme);
        setContentView(R.layout.activity_main);
        // Volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        inputText = findViewById(R.id.etInput);
        copyOutputButton = findViewById(R.id.btnCopyOutput);
        pasteButton = findViewById(R.id.btnRemovePaste);
        shareButton = findViewById(R.id.btnShare);
        ImageButton voiceButton = findViewById(R.id.btnVoice);
        speak1Button = findViewById(R.id.btnSpeak1);
        speak2Button = findViewById(R.id.btnSpeak2);
        fullScreenButton = findViewById(R.id.btnFullScreen);
        vanCheckImage = findViewById(R.id.ivCheckVan);
        naarCheckImage = findViewById(R.id.ivCheckNaar);
        ImageButton menuButton = findViewById(R.id.btnMenu);
        favButton = findViewById(R.id.btnAddToFav);
        copyInputButton = findViewById(R.id.btnCopyInput);
        outputWordsList = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        outputWordsList.setLayoutManager(linearLayoutManager);
        Button vanButton = findViewById(R.id.btnVan);
        Button naarButton = findViewById(R.id.btnNaar);
        outputText = findViewById(R.id.etOutput);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        // The two direction buttons are labelled from string resources named after the language
        // codes, through getStringResource.
        vanButton.setText(getStringResource("nl"));
        naarButton.setText(getStringResource("en"));
        copyOutputButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        vanButton.setOnClickListener(this);
        naarButton.setOnClickListener(this);
        speak1Button.setOnClickListener(this);
        speak2Button.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        copyInputButton.setOnClickListener(this);
        // Both checks start hidden; the one matching the stored mode is shown a few steps later.
        naarCheckImage.setVisibility(View.INVISIBLE);
        vanCheckImage.setVisibility(View.INVISIBLE);
        languageMode = AppPreferences.getInstance(this).getLanguageMode();
        AdView adView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_init));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Loading of the first interstitial is chained on the banner: it starts once the
            // banner has either loaded or failed to load.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                    try {
                        adView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (languageMode == 0) {
            naarCheckImage.setVisibility(View.VISIBLE);
            vanCheckImage.setVisibility(View.INVISIBLE);
        } else {
            naarCheckImage.setVisibility(View.INVISIBLE);
            vanCheckImage.setVisibility(View.VISIBLE);
        }
        hideActionButtons();
        // Swaps the paste/clear icon as the input becomes empty or non-empty, in step with what
        // btnRemovePaste does on click.
        inputText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputText.getText().toString().length() == 0)
                    pasteButton.setImageResource(R.drawable.ic_content_paste);
                else
                    pasteButton.setImageResource(R.drawable.ic_close);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // With enter-to-translate on, Enter key-down is consumed even when the input is empty, so
        // no line break is typed; with it off, the key reaches the EditText as usual.
        inputText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (AppPreferences.getInstance(MainActivity.this).isEnterToTranslate() && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (inputText.getText().toString().length() != 0) {
                        startTranslation();
                    }
                    return true;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Shared text is taken only on a fresh start, so recreation does not re-read the launching
        // intent.
        if (savedInstanceState == null && Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type))
            handleSendIntent(intent);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        TextView withoutAdsTextView = headerView.findViewById(R.id.tvWithoutAds);
        // Opens a store listing whose id is this package name plus a suffix letter chosen by
        // comparing the package name.
        withoutAdsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                String lastChar = "b";
                if (packageName.equals("com.example.mn_en"))
                    lastChar = "g";
                i.setData(Uri.parse("market://details?id=" + packageName + lastChar));
                startActivity(i);
            }
        });
        // RateDialog is constructed for its side effects; the instance is not kept.
        new RateDialog(this);
        // The offline prompt appears once the first-launch time is more than 10 days old, and only
        // until it has been answered.
        if (isWithoutAdsPromptDue() && !AppPreferences.getInstance(this).isWithoutAdsPromptShown())
            showOfflineDialog();
        // The 200 ms delay lets the layout settle before focus and the keyboard are requested.
        if (AppPreferences.getInstance(this).isFocusOnStart())
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputText.requestFocus();
                    AndroidUtils.showKeyboard(MainActivity.this, inputText);
                }

            }, 200L);
        // One stored size is applied to both the input and output fields.
        int textSize = AppPreferences.getInstance(this).getTextSize();
        inputText.setTextSize(textSize);
        outputText.setTextSize(textSize);

        // Show a translation passed in by the launching intent
        Bundle extras = getIntent().getExtras();
        // Extras text1 and text2 display a given pair directly, with no network call; the mode is
        // re-saved unchanged and the check marks are set from it.
        if (extras != null) {
            if (extras.containsKey("text1")) {
                inputText.setText(extras.getString("text1"));
                String outputStr = extras.getString("text2");
                outputText.setText("");
                showResult(outputStr);
                updateResultButtons();
                AppPreferences.getInstance(this).setLanguageMode(languageMode);
                if (languageMode == 1) {
                    naarCheckImage.setVisibility(View.INVISIBLE);
                    vanCheckImage.setVisibility(View.VISIBLE);
                } else {
                    naarCheckImage.setVisibility(View.VISIBLE);
                    vanCheckImage.setVisibility(View.INVISIBLE);
                }
            }
        }
        // inputText may be set by the share intent, then by this clipboard load, then by
        // restoreState and then by the process-text intent. Each later step overwrites the text,
        // and each startTranslation cancels the task started before it. On recreation the share
        // intent and the clipboard are skipped, so no task appends to the restored output.
        if (savedInstanceState == null && AppPreferences.getInstance(this).isRestoreInput())
            loadClipboardText();
        restoreState(savedInstanceState);
        handleProcessText();
        new ConsentManager(this, null);
    }

    /**
     * Saves the input, the raw output (the tag when a dictionary result is shown, so restoreState
     * can rebuild the list) and each action button's visibility under the keys restoreState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("etInput", inputText.getText());
        String outputStr;
        if (outputText.getTag() != null)
            outputStr = outputText.getTag().toString();
        else
            outputStr = outputText.getText().toString();
        outState.putString("etOutput", outputStr);
        outState.putInt("btnAddToFav", favButton.getVisibility());
        outState.putInt("btnCopyOutput", copyOutputButton.getVisibility());
        outState.putInt("btnShare", shareButton.getVisibility());
        outState.putInt("btnSpeak1", speak1Button.getVisibility());
        outState.putInt("btnSpeak2", speak2Button.getVisibility());
        outState.putInt("btnFullScreen", fullScreenButton.getVisibility());
        outState.putInt("btnCopyInput", copyInputButton.getVisibility());
    }

    /**
     * Stops speech playback whenever the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioPlayer.getInstance(this).stop();
    }
}
