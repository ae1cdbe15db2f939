/*
 * When the search field gains focus, re-runs the dropdown filter on the field's current text and
 * shows the dropdown. Losing focus does nothing. The adapter must be a SearchDropdownAdapter, or
 * the cast throws.
 */
package app.selector;

import android.view.View;
import android.widget.Filter;
import android.widget.ListAdapter;

import app.picker.SearchDropdownAdapter;
import app.ui.SearchBinding;
import L4.k_2;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final GameFragment2 owner;

    public SearchFocusListener(GameFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GameFragment2 owner = this.owner;
        k_2.e(owner, "this$0");
        if (hasFocus) {
            SearchBinding binding = owner.viewBinding;
            if (binding == null) {
                k_2.i("viewBinding");
                throw null;
            }
            // With no adapter set, nothing is filtered or shown.
            ListAdapter adapter = binding.searchField.getAdapter();
            if (adapter != null) {
                // A new filter is built on each focus gain around the current adapter.
                Filter filter = new SearchDropdownAdapter.SearchDropdownFilter((SearchDropdownAdapter) adapter);
                // viewBinding is read again before each use, and each read has its own null check.
                SearchBinding binding2 = owner.viewBinding;
                if (binding2 == null) {
                    k_2.i("viewBinding");
                    throw null;
                }
                // Android's Filter runs asynchronously, so the dropdown below can open before the
                // filtered results arrive.
                filter.filter(binding2.searchField.getText());
                SearchBinding binding3 = owner.viewBinding;
                if (binding3 != null) {
                    binding3.searchField.showDropDown();
                } else {
                    k_2.i("viewBinding");
                    throw null;
                }
            }
        }
    }
}
