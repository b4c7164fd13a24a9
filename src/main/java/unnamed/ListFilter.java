/*
 * Filter that hands the real work to a FilterCallback. performFiltering runs on the filter's
 * background thread and wraps whatever list filterItems returns. publishResults then runs on the
 * UI thread and gives that list to setItems.
 */
package unnamed;

import android.widget.Filter;

import java.util.List;

public class ListFilter extends Filter {

    public static interface FilterCallback {
        public List<?> getItems();

        public void setItems(List<?> newItems);

        public List<?> filterItems(CharSequence prefix);

    }

    private FilterCallback callback;

    public ListFilter(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected FilterResults performFiltering(CharSequence text) {
        List<?> filteredItems = this.callback.filterItems(text);
        FilterResults results = new FilterResults();
        if (filteredItems != null) {
            results.count = filteredItems.size();
            results.values = filteredItems;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        List<?> items = this.callback.getItems();
        // A null result, from empty text or a failed conversion, leaves the current list shown;
        // the identity check skips setting the same list again.
        if (results.values != null && results.values != items) {
            this.callback.setItems((List<?>) results.values);
        }
    }

}
