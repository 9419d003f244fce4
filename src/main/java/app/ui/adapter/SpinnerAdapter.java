package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.translator.lib.common.model.SortOption;

import java.util.List;

/**
 * The sort spinner's options, each shown with its label and direction.
 */
public class SpinnerAdapter extends ArrayAdapter<SortOption> {
    public SpinnerAdapter(Context context, List<SortOption> options) {
        // The closed spinner shows each option's toString: its label and an arrow.
        super(context, android.R.layout.simple_spinner_item, options);
        // The open list uses the platform's dropdown row layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
