/*
 * Tests of the history and favourites screen on AppTestBase. Entries are seeded straight into
 * FavoritesStore or made by translating on the main screen. Checks run through rows, which lays
 * the list out and reads each row's input text. They cover listing and counts, each sort option
 * and its persistence, search with clear, long-press delete, and a tap back to the main screen.
 */
package base.suvorov.com.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoritesStore;
import app.model.TranslationEntry;
import app.model.TranslationWord;

import com.suvorov.nl_en.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryActivityTest extends AppTestBase {
    /**
     * The isHistory extra picks the list: true for history, false for favourites.
     */
    static HistoryActivity history(boolean isHistory) {
        return start(HistoryActivity.class, new Intent().putExtra("isHistory", isHistory)).get();
    }

    /** Stores entries as history, each later than the one before. */
    void seed(String... inputs) throws InterruptedException {
        for (String input : inputs) {
            // Mode "0" for every seeded entry; the output is the input with "!" added.
            FavoritesStore.getInstance(app).addToHistory(new TranslationEntry(new TranslationWord(input, "0"), new TranslationWord(input + "!", "")));
            // Dates are in milliseconds, so the pause gives each entry its own date and the date
            // orders are fixed.
            Thread.sleep(10);
        }
    }

    static List<String> rows(HistoryActivity activity) {
        // Runs pending main-thread work first, such as a reload after a sort change or a search.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.lvHistory);
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvHistInput)).getText().toString());
        return rows;
    }

    static String count(HistoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvhistItemCount)).getText().toString();
    }

    @Test
    public void translationsAreListedInHistoryAndFavouritesWithTheirCount() throws Exception {
        // The share intent translates "hond" on opening, and the wait lets the translation reach
        // history.
        waitForTranslation(main(send("hond")));
        MainActivity cat = main(send("kat"));
        waitForTranslation(cat);
        // The default sort lists newest first, so "kat", translated second, leads.
        assertEquals(Arrays.asList("kat", "hond"), rows(history(true)));
        assertEquals(app.getString(R.string.items_count) + ": 2", count(history(true)));

        // Moves "kat" to favourites by replacing its history row.
        cat.findViewById(R.id.btnAddToFav).performClick();
        // Translating "kat" again calls addToHistory, which finds the favourite and leaves it, so
        // "kat" does not return to history.
        waitForTranslation(main(send("kat")));
        assertEquals(Arrays.asList("kat"), rows(history(false)));
        assertEquals(Arrays.asList("hond"), rows(history(true)));
    }

    @Test
    public void eachSortOptionOrdersTheListAndIsKept() throws Exception {
        // Seeded in date order boek, appel, dit, which fixes the two date orders below.
        seed("boek", "appel", "dit");
        HistoryActivity activity = history(true);
        Spinner sort = activity.findViewById(R.id.spHistorySort);
        // Expected orders by index: name down, name up, date down (dit, appel, boek), date up
        // (boek, appel, dit).
        List<List<String>> orders = Arrays.asList(Arrays.asList("dit", "boek", "appel"), Arrays.asList("appel", "boek", "dit"),
                Arrays.asList("dit", "appel", "boek"), Arrays.asList("boek", "appel", "dit"));
        for (int i = 0; i < 4; i++) {
            sort.setSelection(i);
            assertEquals(orders.get(i), rows(activity));
        }
        sort.setSelection(1);
        // Idles the looper, so the selection is handled before a new screen is opened.
        rows(activity);
        // A new screen keeps name up and shows the spinner at index 1.
        assertEquals(Arrays.asList("appel", "boek", "dit"), rows(history(true)));
        assertEquals(1, ((Spinner) history(true).findViewById(R.id.spHistorySort)).getSelectedItemPosition());
    }

    @Test
    public void searchNarrowsAndClearEmptiesOnlyTheListShown() throws Exception {
        seed("appel", "boek");
        // Stored as a favourite, so the history list and its clear must leave it alone.
        FavoritesStore.getInstance(app).add(new TranslationEntry(new TranslationWord("kat", "0"), new TranslationWord("cat", "")));
        HistoryActivity activity = history(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbarHistory);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_history).getActionView()).setQuery("app", true);
        // Only "appel" contains "app"; "boek" and its output "boek!" do not.
        assertEquals(Arrays.asList("appel"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.delete);
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        // Clear empties all of history, "boek" too, although the search showed only "appel".
        assertEquals(0, rows(history(true)).size());
        assertEquals(Arrays.asList("kat"), rows(history(false)));
    }

    @Test
    public void longPressDeleteRemovesThatEntry() throws Exception {
        seed("appel", "boek");
        HistoryActivity activity = history(true);
        RecyclerView list = activity.findViewById(R.id.lvHistory);
        // The list is laid out first, so child 0 exists for the long press.
        rows(activity);
        // Child 0 is "boek", the newest under the default sort, so "appel" is left.
        list.getChildAt(0).performLongClick();
        // The open action mode is read from the adapter's private field to reach its menu.
        java.lang.reflect.Field field = app.ui.adapter.HistoryAdapter.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(list.getAdapter());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(Arrays.asList("appel"), rows(activity));
        assertEquals(app.getString(R.string.items_count) + ": 1", count(activity));
        assertEquals(Arrays.asList("appel"), rows(history(true)));
    }

    @Test
    public void tappingAnEntryShowsItOnTheMainScreenInItsDirection() {
        // Mode "1", so the tap must switch the main screen to that direction.
        FavoritesStore.getInstance(app).addToHistory(new TranslationEntry(new TranslationWord("dog", "1"), new TranslationWord("hond", "")));
        HistoryActivity activity = history(true);
        rows(activity);
        ((RecyclerView) activity.findViewById(R.id.lvHistory)).getChildAt(0).performClick();
        // Starts the main screen from the intent the tap sent.
        MainActivity main = main(nextStarted());
        assertEquals("dog", MainActivityTest.text(main, R.id.etInput));
        assertEquals("hond", MainActivityTest.text(main, R.id.etOutput));
        // With mode 1 restored, ivCheckVan must be visible.
        assertEquals(View.VISIBLE, MainActivityTest.visibility(main, R.id.ivCheckVan));
    }
}
