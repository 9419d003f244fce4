/*
 * Base class for the app's Robolectric tests; it starts a local HTTP server once and points
 * TranslationService at it through the system property. Before each test it resets the app's three
 * singletons and marks the start-up prompts as answered, so every test starts with a fresh
 * database and settings. The static helpers start activities, build share intents and lay lists
 * out. They also drive the main looper until background translations and speech calls have
 * finished.
 */
package base.suvorov.com.translator.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.data.FavoritesStore;
import app.util.AppPreferences;
import app.util.AudioPlayer;
import app.util.speech.TranslationService;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import translate.StandInServer;

/** Runs the app under Robolectric against the stand-in translation and speech server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so all test classes in one run share one server; port 0 lets the system pick a free
     * port.
     */
    static String serverUrl;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (serverUrl == null) {
            HttpServer server = StandInServer.start(0);
            serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    @Before
    public void freshApp() throws Exception {
        // Set before each test, since TranslationService.get reads the property on every request.
        System.setProperty(TranslationService.URL_PROPERTY, serverUrl);
        // The app's singletons outlive Robolectric's fresh application between tests.
        for (Class<?> singleton : new Class<?>[]{AppPreferences.class, FavoritesStore.class, AudioPlayer.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            // The old database is closed before its helper is dropped, so it is not left open into
            // the next test.
            if (field.get(null) instanceof FavoritesStore)
                ((FavoritesStore) field.get(null)).close();
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // The start-up prompts have tests of their own.
        prefs().putBoolean("personalisedAds", false).putBoolean("withoutAdsPromptShown", true).commit();
    }

    SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so it is visible and ready
        // for clicks.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static MainActivity main(Intent intent) {
        return start(MainActivity.class, intent).get();
    }

    static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper's clock 100 ms and sleeps 20 ms of real time for network
        // threads; 500 rounds make ten real seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the translation task has ended, then lets the buttons' animations finish. */
    static void waitForTranslation(Activity activity) throws InterruptedException {
        // The progress bar is shown while a translation runs, so its hiding marks the end.
        waitFor(() -> activity.findViewById(com.suvorov.nl_en.R.id.progressBar1).getVisibility() != View.VISIBLE);
        // One more second of looper time for the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lays the view out on a tall screen, so that a list binds all its rows. */
    static void layOut(View view) {
        // 480 by 4000 pixels, exact, tall enough for every row the tests create.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    Intent nextStarted() {
        // Takes the next started intent off the application's record, so each call returns a
        // different one.
        return shadowOf(app).getNextStartedActivity();
    }
}
