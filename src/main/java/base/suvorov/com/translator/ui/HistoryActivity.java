/*
 * Lists either the translation history or the favorites from FavoritesStore, with sorting, live
 * search and a clear-all action. The mode comes from the "isHistory" extra and picks the toolbar
 * title and logo, which items are loaded and which set is cleared. The sort spinner, the search
 * text and the delete dialog each rebuild the list through updateList, which creates a fresh
 * adapter from the selected sort column, the current query and the mode. The first build happens
 * only once the options menu exists, because the item count also sets the delete action's
 * visibility.
 */
package base.suvorov.com.translator.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.HistoryAdapter;
import app.ui.adapter.SpinnerAdapter;
import app.util.AppPreferences;
import app.util.ColorUtils;

import app.translator.lib.common.model.SortOption;
import app.data.FavoritesStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.suvorov.nl_en.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Its positions match the order from buildSortOptions, and the selected position is stored in
     * preferences as the sort index.
     */
    private Spinner sortSpinner;
    /**
     * Replaced with a new instance on every updateList call and null until the first one.
     */
    private HistoryAdapter adapter;
    private TextView itemCountView;

    /**
     * Current search text, passed to loadItems; it starts empty.
     */
    private String query = "";
    /**
     * Null until onCreateOptionsMenu finds it.
     */
    private MenuItem deleteItem;
    private MenuItem searchItem;
    private SearchView searchView;
    private RecyclerView historyList;
    /**
     * Stays true when the activity starts without extras.
     */
    private boolean isHistory = true;

    /**
     * Builds four entries in a fixed order: name with NameDown, name with NameUp, date with
     * DateDown, date with DateUp. The stored sort index refers to this order, so index 2 means
     * date with DateDown, and reordering the list would change what a saved index selects.
     */
    private List<SortOption> buildSortOptions() {
        final List<SortOption> options = new ArrayList<>();
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortOrder.NameDown, true));
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortOrder.NameUp, false));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortOrder.DateDown, true));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortOrder.DateUp, false));

        return options;
    }

    /**
     * Ends the adapter's action mode before its list is replaced.
     */
    private void finishActionMode() {
        adapter.finishActionMode();
    }

    /**
     * Reads the sort column from the selected spinner option, loads matching items for the current
     * query and mode, and wraps them in a new adapter. The count label is updated before the
     * adapter is attached.
     */
    private void updateList() {
        adapter = new HistoryAdapter(
                FavoritesStore.getInstance(this).
                        loadItems(((SortOption) sortSpinner.getSelectedItem()).
                                getSortColumn(), query, isHistory), this, isHistory);
        updateItemCount();
        historyList.setAdapter(adapter);
    }

    /**
     * Needs searchItem, so it can only run after onCreateOptionsMenu has found it.
     */
    private void setupSearch() {
        searchView = (SearchView) searchItem.getActionView();

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }
        final AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        try {

            // Writes a private TextView field by reflection; any failure is printed and the search
            // field keeps its current cursor.
            final Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor); // Replaces the search field's cursor drawable
        } catch (final Exception e) {

            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Both callbacks store the query and rebuild the whole list. Only submit also clears focus.
            private void applyQuery(final String txt) {

                query = txt;
                updateList();
            }

            @Override
            public boolean onQueryTextSubmit(final String text) {
                applyQuery(text);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String text) {
                applyQuery(text);
                return true;
            }
        });
    }

    /**
     * Shows the item count.
     */

    public void updateItemCount() {

        final String text;
        if (adapter != null) {
            text = getString(R.string.items_count) + ": " + adapter.getItemCount();
        } else {
            text = getString(R.string.items_count) + ": 0";
        }
        itemCountView.setText(text);
        // The delete action is shown only while the list has items, so clearing or a query with no
        // matches hides it.
        if (deleteItem != null) {
            deleteItem.setVisible(adapter.getItemCount() > 0);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.getInstance(this).isDarkTheme()) {
            setTheme(R.style.DarkTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(
                        ContextCompat.getColor(this, R.color.black));
            }
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_history);
        final Toolbar toolbar = findViewById(R.id.toolbarHistory);
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without "isHistory"
            // switch the screen to favorites.
            isHistory = extras.getBoolean("isHistory");
        }

        if (isHistory) {
            toolbar.setLogo(R.drawable.ic_query_builder_24dp);
            toolbar.setTitle(getString(R.string.history));
        } else {
            toolbar.setLogo(R.drawable.ic_favorite_24dp);
            toolbar.setTitle(getString(R.string.favorites));
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        itemCountView = findViewById(R.id.tvhistItemCount);
        historyList = findViewById(R.id.lvHistory);

        sortSpinner = findViewById(R.id.spHistorySort);
        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, buildSortOptions());
        sortSpinner.setAdapter(spinnerAdapter);
        // Restores the last chosen sort by its position in buildSortOptions.
        sortSpinner.setSelection(AppPreferences.getInstance(this).getSortIndex());
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Saves the new position, closes any selection mode, and then rebuilds the list
                // with the new order.
                AppPreferences.getInstance(HistoryActivity.this).setSortIndex(position);
                finishActionMode();
                updateList();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Nothing
            }
        });

        final LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        historyList.setLayoutManager(manager);

        final AdView adView = findViewById(R.id.adView);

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
        getMenuInflater().inflate(R.menu.menu_entry, menu);
        deleteItem = menu.findItem(R.id.delete);
        searchItem = menu.findItem(R.id.action_search_history);

        // The list is first built here, after deleteItem is set, so updateItemCount can set its
        // visibility on that first build.
        setupSearch();
        updateList();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.delete) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.clear_data));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Clears only the set that belongs to the current mode, then rebuilds so the
                    // count and the delete action refresh.
                    if (isHistory) {
                        FavoritesStore.getInstance(HistoryActivity.this).clearHistory();
                    } else {
                        FavoritesStore.getInstance(HistoryActivity.this).clearFavorites();
                    }
                    updateList();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();

            // The button colors are set in onShow because AlertDialog creates its buttons only
            // when it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    final int color = ColorUtils.getColor(HistoryActivity.this, R.color.groen_hoofd);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                }
            });
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
