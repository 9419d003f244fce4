package app.translator.lib.common.model;

/**
 * One way to order the history and favourites lists.
 */
public class SortOption {
    /**
     * Only Name versus Date picks the column. The direction comes from descending.
     */
    public enum SortOrder { NameDown, NameUp, DateDown, DateUp }

    private final String label;
    private final SortOrder order;
    private final boolean descending;

    public SortOption(String label, SortOrder order, boolean descending) {
        this.label = label;
        this.order = order;
        this.descending = descending;
    }

    /** The store's ORDER BY for this option. */
    public String getSortColumn() {
        // NOCASE makes name order ignore case, so "appel" sorts before "Boek".
        String column = order == SortOrder.NameDown || order == SortOrder.NameUp ? "input COLLATE NOCASE" : "date";
        return column + (descending ? " DESC" : " ASC");
    }

    /** The label with its direction, as the sort spinner shows it. */
    @Override
    public String toString() {
        return label + (descending ? " \u2193" : " \u2191");
    }
}
