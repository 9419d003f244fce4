/*
 * Drives MainActivity under Robolectric to check translation in both directions, the single-word
 * dictionary list, a server that cannot be reached, the input shortcuts (Enter, paste, voice, text
 * from other apps), speech playback, the result buttons, drawer navigation and the start-up
 * dialogs. Each test builds the screen with helpers inherited from AppTestBase, acts on views by
 * id and waits for the translation to finish. It then reads back view text and visibility, saved
 * preferences, the clipboard, toasts, shown dialogs and the intents the activity started.
 * Preference values that decide start-up behaviour are committed before the next main call,
 * because the screen reads them as it is created.
 */
package base.suvorov.com.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;
import app.util.AppPreferences;
import app.util.speech.SpeechSynthesizer;
import app.util.speech.TranslationService;
import app.util.speech.WordSplitter;

import com.google.android.material.navigation.NavigationView;
import com.suvorov.nl_en.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {
    /**
     * Casts the view to TextView and copies its text into a String, so a wrong id fails with a
     * ClassCastException or a NullPointerException rather than a false assertion.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns one of View.VISIBLE, View.INVISIBLE or View.GONE, which the tests compare against
     * directly.
     */
    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Sets the input field directly; the tests then start translation themselves with a click or a
     * key event.
     */
    static void input(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.etInput)).setText(text);
    }

    String clipboard() {
        return AndroidUtils.getClipboardText(app);
    }

    @Test
    public void translatesDutchToEnglishThenEnglishToDutchAfterSwitching() throws Exception {
        // The text reaches the screen through send and is translated at start, with no click
        // needed.
        MainActivity activity = main(send("ik heb een huis."));
        waitForTranslation(activity);
        assertEquals("I have a house.", text(activity, R.id.etOutput));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnShare));
        assertEquals(View.GONE, visibility(activity, R.id.adView));

        input(activity, "The dog is big");
        // Switching direction also translates the input already in the field, which here becomes
        // English to Dutch.
        activity.findViewById(R.id.btnVan).performClick();
        waitForTranslation(activity);
        assertEquals("De hond is groot", text(activity, R.id.etOutput));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ivCheckVan));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ivCheckNaar));
        // Mode 1 is the English to Dutch direction chosen by btnVan, and it is kept in the app
        // preferences.
        assertEquals(1, AppPreferences.getInstance(app).getLanguageMode());
    }

    @Test
    public void singleWordShowsDictionaryListThatSurvivesRecreation() throws Exception {
        // Uses a controller rather than main so that the same screen can be recreated further
        // down.
        ActivityController<MainActivity> controller = start(MainActivity.class, send("huis"));
        waitForTranslation(controller.get());
        RecyclerView words = controller.get().findViewById(R.id.rvOutputWords);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(View.GONE, visibility(controller.get(), R.id.svOutput));
        // Four rows are expected for "huis", so the count follows the dictionary entries the
        // server returns for that word.
        assertEquals(4, words.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, words.getChildAt(1).findViewById(R.id.btnSpeakWord).getVisibility());

        String output = text(controller.get(), R.id.etOutput);
        // Recreation destroys and rebuilds the activity, so the checks below show that the output,
        // the input, the word list and the favourite button are all restored.
        controller.recreate();
        Activity recreated = controller.get();
        waitForTranslation(recreated);
        assertEquals(output, text(recreated, R.id.etOutput));
        assertEquals("huis", text(recreated, R.id.etInput));
        assertEquals(4, ((RecyclerView) recreated.findViewById(R.id.rvOutputWords)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(recreated, R.id.btnAddToFav));
    }

    @Test
    public void serverDownGivesNoResultAndKeepsResultButtonsHidden() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection is refused: the
        // output stays empty and share stays hidden.
        System.setProperty(TranslationService.URL_PROPERTY, "http://127.0.0.1:1");
        MainActivity activity = main(send("ik heb een huis"));
        waitForTranslation(activity);
        assertEquals("", text(activity, R.id.etOutput));
        assertEquals(View.GONE, visibility(activity, R.id.btnShare));
    }

    @Test
    public void enterTranslatesOnlyWhenTheSettingIsOn() throws Exception {
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        MainActivity activity = main(null);
        input(activity, "hond");
        // A true return means the input field consumed Enter, which is the default while
        // enterToTranslate has not been turned off.
        assertTrue(activity.findViewById(R.id.etInput).dispatchKeyEvent(enter));
        waitForTranslation(activity);
        // Only the leading "dog" is compared, so anything the screen adds after the translation
        // does not affect the check.
        assertEquals("dog", text(activity, R.id.etOutput).substring(0, 3));

        // commit writes synchronously, so the next main call already reads the setting as off.
        prefs().putBoolean("enterToTranslate", false).commit();
        activity = main(null);
        input(activity, "hond");
        activity.findViewById(R.id.etInput).dispatchKeyEvent(enter);
        waitForTranslation(activity);
        assertEquals("", text(activity, R.id.etOutput));
    }

    @Test
    public void pasteButtonPastesAndTranslatesThenClears() throws Exception {
        MainActivity activity = main(null);
        AndroidUtils.copyToClipboard(app, "kat");
        // The same button pastes when the input is empty and clears when it holds text, as its
        // second click below shows.
        activity.findViewById(R.id.btnRemovePaste).performClick();
        waitForTranslation(activity);
        assertEquals("kat", text(activity, R.id.etInput));
        assertEquals("cat", text(activity, R.id.etOutput).substring(0, 3));

        activity.findViewById(R.id.btnRemovePaste).performClick();
        assertEquals("", text(activity, R.id.etInput));
        assertEquals("", text(activity, R.id.etOutput));
        assertEquals(View.GONE, visibility(activity, R.id.rvOutputWords));
        // Clearing also drops the output field's tag, not only its text.
        assertNull(activity.findViewById(R.id.etOutput).getTag());
    }

    @Test
    public void textFromOtherAppsAndRestoredClipboardAreTranslatedAtStart() throws Exception {
        // ACTION_PROCESS_TEXT with EXTRA_PROCESS_TEXT is the intent that other apps send from
        // their text selection menu.
        MainActivity activity = main(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "de zon"));
        waitForTranslation(activity);
        assertEquals("the sun", text(activity, R.id.etOutput));

        AndroidUtils.copyToClipboard(app, "ik lezen");
        // While restoreInput is off, text on the clipboard does not reach the input at start.
        assertEquals("", text(main(null), R.id.etInput));
        prefs().putBoolean("restoreInput", true).commit();
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        waitForTranslation(controller.get());
        assertEquals("I read", text(controller.get(), R.id.etOutput));
        input(controller.get(), "de zon");
        // btnNaar selects the Dutch to English direction, so the text restored after recreation is
        // translated that way.
        controller.get().findViewById(R.id.btnNaar).performClick();
        waitForTranslation(controller.get());
        controller.recreate();
        waitForTranslation(controller.get());
        assertEquals("the sun", text(controller.get(), R.id.etOutput));
    }

    @Test
    public void focusOnStartShowsTheKeyboardOnlyWhenOn() throws Exception {
        // Robolectric's shadow of this service records whether the soft keyboard is shown.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Lets start-up work finish before the keyboard state is read, so a keyboard shown late
        // would still fail this check.
        waitForTranslation(main(null));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        prefs().putBoolean("focusOnStart", true).commit();
        MainActivity activity = main(null);
        // Polls because the keyboard may be shown by posted work after creation rather than during
        // it.
        waitFor(() -> shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.findViewById(R.id.etInput).hasFocus());
    }

    @Test
    public void voiceInputIsTranslatedOrPointsToTheStoreWithoutRecogniser() throws Exception {
        MainActivity activity = main(null);
        activity.findViewById(R.id.btnVoice).performClick();
        // nextStarted takes the next intent the app started and gives null when none was started.
        Intent recognise = nextStarted();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
        // The recogniser is asked for Dutch because the default direction is Dutch to English.
        assertEquals("nl", recognise.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(Collections.singletonList("goed water"));
        // Hands the result to the activity's onActivityResult as the recogniser would.
        shadowOf(activity).receiveResult(recognise, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        waitForTranslation(activity);
        assertEquals("good water", text(activity, R.id.etOutput));

        // With activity checks on, starting an intent that no activity resolves throws, so the
        // recogniser now counts as missing while the store link registered below still resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.googlequicksearchbox")), store);
        activity.findViewById(R.id.btnVoice).performClick();
        assertEquals(app.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void speakInputAndOutputPlayServerAudioInOrder() throws Exception {
        // Synchronised because the player callback fills the list while waitFor polls it.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        // Each time a data source is set, the provider reads this cache file, so every entry holds
        // the audio that was written for that piece.
        File audio = new File(app.getCacheDir(), "speech");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                played.add(Files.readAllBytes(audio.toPath()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A duration of 100 ms with no preparation delay lets each clip end quickly so that
            // the next one can play.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // Each sentence is 21 characters, so 20 copies joined by spaces give 20 × 21 + 19 = 439
        // characters, which splitting at 200 breaks into the three pieces checked below.
        String dutch = String.join(" ", Collections.nCopies(20, "ik heb een mooi huis."));
        MainActivity activity = main(send(dutch));
        waitForTranslation(activity);
        activity.findViewById(R.id.btnSpeak1).performClick();
        List<String> pieces = WordSplitter.split(dutch, 200);
        assertEquals(3, pieces.size());
        waitFor(() -> played.size() == 3);
        for (int i = 0; i < 3; i++)
            assertArrayEquals(SpeechSynthesizer.synthesize("nl", pieces.get(i)), played.get(i));
        // "RIFF" is the first four bytes of a WAV file.
        assertEquals("RIFF", new String(played.get(0), 0, 4));

        activity.findViewById(R.id.btnSpeak2).performClick();
        // Two more clips are expected for the English output, and only the first of them is
        // compared.
        waitFor(() -> played.size() == 5);
        String english = text(activity, R.id.etOutput);
        assertArrayEquals(SpeechSynthesizer.synthesize("en", WordSplitter.split(english, 200).get(0)), played.get(3));
    }

    @Test
    public void copyShareFullScreenAndFavouriteUseTheResult() throws Exception {
        MainActivity activity = main(send("rood"));
        waitForTranslation(activity);
        activity.findViewById(R.id.btnCopyInput).performClick();
        assertEquals("rood", clipboard());
        activity.findViewById(R.id.btnCopyOutput).performClick();
        assertEquals(text(activity, R.id.etOutput), clipboard());

        activity.findViewById(R.id.btnShare).performClick();
        // The share click starts a chooser, whose EXTRA_INTENT carries the actual share intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(activity, R.id.etOutput), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.btnFullScreen).performClick();
        Intent full = nextStarted();
        assertEquals(FullscreenActivity.class.getName(), full.getComponent().getClassName());
        // The text travels in the "text" extra, the same key that FullscreenActivity is started
        // with in OtherScreensTest.
        assertEquals(text(activity, R.id.etOutput), full.getStringExtra("text"));

        activity.findViewById(R.id.btnAddToFav).performClick();
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsAndHeaderLinkStartWhatTheyName() {
        MainActivity activity = main(null);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The order of this array must match the indexes read from started below.
        int[] items = {R.id.nav_rate_app, R.id.nav_fav, R.id.nav_hist, R.id.nav_settings, R.id.nav_share_app, R.id.nav_privacy_policy};
        List<Intent> started = new ArrayList<>();
        for (int item : items) {
            // Calls the menu listener directly instead of opening the drawer and tapping the item.
            activity.onNavigationItemSelected(nav.getMenu().findItem(item));
            started.add(nextStarted());
        }
        assertEquals("market://details?id=com.suvorov.nl_en", started.get(0).getDataString());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(started.get(1).getBooleanExtra("isHistory", true));
        assertTrue(started.get(2).getBooleanExtra("isHistory", false));
        assertEquals(HistoryActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started.get(3).getComponent().getClassName());
        Intent shareApp = started.get(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shareApp.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.suvorov.nl_en"));
        assertEquals(app.getString(R.string.privacy_policy_url), started.get(5).getDataString());

        nav.getHeaderView(0).findViewById(R.id.tvWithoutAds).performClick();
        // The header link opens a store page for a different package id from the rate item.
        assertEquals("market://details?id=com.suvorov.nl_enb", nextStarted().getDataString());
    }

    /** Answers the latest dialog with that button. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted to the main looper, so a started intent is recorded
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlinePromptShowsOnStartUntilAnswered() {
        // The first launch is set eleven days back, in seconds, and the prompt is marked unshown,
        // which makes the start-up prompt appear.
        prefs().putLong("firstLaunchTime", System.currentTimeMillis() / 1000 - TimeUnit.DAYS.toSeconds(11))
                .putBoolean("withoutAdsPromptShown", false).commit();
        main(null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=example.dictionary.nlen", nextStarted().getDataString());

        prefs().putBoolean("withoutAdsPromptShown", false).commit();
        main(null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // After a negative answer the next start shows no new dialog, so the shown count stays the
        // same.
        int shown = ShadowDialog.getShownDialogs().size();
        main(null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentIsAskedOnceAndRateDialogComesOnTheFifthStart() {
        // With no saved consent the first start asks for it.
        prefs().remove("personalisedAds").commit();
        main(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Starts two to four show no further dialog, and the fifth start shows the rate dialog as
        // the second one.
        for (int i = 2; i <= 4; i++)
            main(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        main(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.suvorov.nl_en", nextStarted().getDataString());
        main(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // After the rate dialog was answered, a sixth start shows nothing and starts nothing.
        assertNull(nextStarted());
    }
}
