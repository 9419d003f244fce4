/*
 * Keeps translation history and favourites in one SQLite table, one row per input text and mode,
 * with a flag that says which list the row is in. Every write goes through save, which inserts
 * with replace-on-conflict. A later save for the same pair therefore overwrites the row's output
 * and date and sets the flag anew. addToHistory checks for an existing favourite first, so a
 * history write never demotes one. loadItems reads one list back, filtered by a substring and
 * ordered by the column text a SortOption builds.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.TranslationEntry;
import app.model.TranslationWord;

import java.util.ArrayList;
import java.util.List;

/**
 * History and favourites in one SQLite table: an entry not marked favourite is history.
 */
public class FavoritesStore extends SQLiteOpenHelper {
    /**
     * One helper for the whole process, so every screen shares one database connection.
     */
    private static FavoritesStore instance;

    private FavoritesStore(Context context) {
        // The application context is kept rather than the caller's, so the helper never holds an
        // activity.
        super(context.getApplicationContext(), "entries.db", null, 1);
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null)
            instance = new FavoritesStore(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (input, mode) keeps the same text in two modes as two rows, and leaves room for
        // only one row per pair, so an entry is in one list or the other.
        db.execSQL("CREATE TABLE entries (input TEXT NOT NULL, mode TEXT NOT NULL, output TEXT NOT NULL,"
                + " date INTEGER NOT NULL, favorite INTEGER NOT NULL, PRIMARY KEY (input, mode))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the entry as a favourite. */
    public void add(TranslationEntry entry) {
        save(entry, 1);
    }

    /** Stores the entry as history, not a favourite; an entry already a favourite stays one. */
    public void addToHistory(TranslationEntry entry) {
        // Counts favourite rows for this input and mode; only when there are none is the entry
        // written with the flag at 0.
        if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "entries", "input = ? AND mode = ? AND favorite = 1",
                new String[]{entry.getInput().getText(), entry.getInput().getExtra()}) == 0)
            save(entry, 0);
    }

    /**
     * CONFLICT_REPLACE swaps out any row with the same input and mode, so add on a history entry
     * moves it to favourites with a fresh date.
     */
    private void save(TranslationEntry entry, int favorite) {
        ContentValues values = new ContentValues();
        values.put("input", entry.getInput().getText());
        values.put("mode", entry.getInput().getExtra());
        values.put("output", entry.getOutput().getText());
        // Milliseconds, which the date sort options order by.
        values.put("date", System.currentTimeMillis());
        values.put("favorite", favorite);
        getWritableDatabase().insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the entry from both lists. */
    public void delete(TranslationEntry entry) {
        getWritableDatabase().delete("entries", "input = ? AND mode = ?",
                new String[]{entry.getInput().getText(), entry.getInput().getExtra()});
    }

    /** The entries of one list whose input or output contains the query, in sortColumn's order. */
    public List<TranslationEntry> loadItems(String sortColumn, String query, boolean isHistory) {
        List<TranslationEntry> items = new ArrayList<>();
        // With an empty query the pattern is "%%", which matches every row of the list.
        String like = "%" + query + "%";
        try (Cursor cursor = getReadableDatabase().query("entries", new String[]{"input", "mode", "output"},
                "favorite = ? AND (input LIKE ? OR output LIKE ?)", new String[]{isHistory ? "0" : "1", like, like},
                null, null, sortColumn)) {
            while (cursor.moveToNext())
                items.add(new TranslationEntry(new TranslationWord(cursor.getString(0), cursor.getString(1)),
                        new TranslationWord(cursor.getString(2), "")));
        }
        return items;
    }

    public void clearHistory() {
        getWritableDatabase().delete("entries", "favorite = 0", null);
    }

    public void clearFavorites() {
        getWritableDatabase().delete("entries", "favorite = 1", null);
    }
}
