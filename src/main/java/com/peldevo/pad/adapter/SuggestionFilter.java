/*
 * Filter that ignores the typed text and returns the adapter's whole item list.
 */
package com.peldevo.pad.adapter;

import android.widget.Filter;

import java.util.ArrayList;

final class SuggestionFilter extends Filter {

    final SuggestionAdapter adapter;

    SuggestionFilter(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // A null list is replaced with an empty one, so the result count is 0 instead of a
        // NullPointerException.
        if (adapter.items == null) {
            adapter.items = new ArrayList();
        }

        results.values = adapter.items;
        results.count = adapter.items.size();

        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // A non-empty result refreshes the list, and an empty one marks the data invalid.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
