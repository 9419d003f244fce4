/*
 * Binds stored translations to list rows and handles taps and long presses on them. A tap writes
 * the entry's mode into AppPreferences before starting MainActivity with both texts. A long press
 * opens a single action mode whose delete button removes the entry from FavoritesStore, from the
 * shared list and from the view, then tells the activity to recount. The adapter tracks the open
 * action mode so that a new long press or finishActionMode ends it first.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoritesStore;
import app.model.TranslationEntry;
import app.util.AppPreferences;
import base.suvorov.com.translator.ui.HistoryActivity;
import base.suvorov.com.translator.ui.MainActivity;

import com.suvorov.nl_en.R;

import java.util.List;

/**
 * The rows of the history or favourites list. A tap opens the entry on the main screen; a long
 * press starts an action mode that deletes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    /**
     * The activity's list, changed in place on delete, so row indexes and the activity's count
     * must follow it.
     */
    private final List<TranslationEntry> items;
    private final HistoryActivity activity;
    /**
     * Set while an action mode is open and cleared when it is destroyed.
     */
    private ActionMode actionMode;

    /** The rows behave the same in both lists, whichever isHistory names. */
    public HistoryAdapter(List<TranslationEntry> items, HistoryActivity activity, boolean isHistory) {
        this.items = items;
        this.activity = activity;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView input;
        final TextView output;

        Holder(View view) {
            super(view);
            input = view.findViewById(R.id.tvHistInput);
            output = view.findViewById(R.id.tvHistOutput);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final TranslationEntry entry = items.get(position);
        holder.input.setText(entry.getInput().getText());
        // The stored output holds the marker TranslationService puts before dictionary lines; for
        // example "dog\n\n###dicthound\ncanine" is shown as "dog\nhound\ncanine".
        holder.output.setText(entry.getOutput().getText().replace("\n\n###dict", "\n"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input's extra is the language mode stored as digits; it is set first so the
                // main screen opens in the entry's direction.
                AppPreferences.getInstance(activity).setLanguageMode(Integer.parseInt(entry.getInput().getExtra()));
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TOP returns to a main screen already on the stack and drops the screens
                // above it, the history screen among them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("text1", entry.getInput().getText());
                intent.putExtra("text2", entry.getOutput().getText());
                activity.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Ends any open mode first, so only one row's delete is pending at a time.
                finishActionMode();
                actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete).setIcon(R.drawable.ic_close);
                        mode.setTitle(entry.getInput().getText());
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // The menu is built once in onCreateActionMode and never changes.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        FavoritesStore.getInstance(activity).delete(entry);
                        // TranslationEntry does not override equals, so this finds the row by the
                        // very object bound to it.
                        int index = items.indexOf(entry);
                        items.remove(index);
                        notifyItemRemoved(index);
                        activity.updateItemCount();
                        mode.finish();
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Cleared here so finishActionMode does not finish a mode that has already
                        // ended.
                        actionMode = null;
                    }
                });
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Ends the action mode when one is active. */
    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }
}
