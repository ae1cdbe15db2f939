/*
 * Receives a search suggestion result and rebuilds the search field's dropdown. It hides the
 * loading view, creates a new dropdown adapter with its click listener, and attaches it to the
 * search input. It then runs that adapter's filter on the current text and opens the dropdown.
 */
package app.selector;

import android.content.Context;
import android.widget.Filter;
import android.widget.Toast;

import app.listeners.ColorPickListener;
import app.picker.SearchDropdownAdapter;
import app.session.Session;
import app.ui.SearchBinding;

import java.util.List;

import L4.k_2;
import x4.i_2;

public final class SearchSuggestionCallback implements K4.l_2 {
    /**
     * Held as a Session but used as an Android Context for toasts, resources and the adapter.
     */
    public final Session context;
    public final SelectorFragment fragment;

    public SearchSuggestionCallback(Session session, SelectorFragment selectorFragment) {
        this.context = session;
        this.fragment = selectorFragment;
    }

    @Override // K4.l_2
    public final Object i(Object obj) {
        List list = (List) obj;
        Context context = this.context;
        SelectorFragment selectorFragment = this.fragment;
        // A null list shows a short toast, but the method does not return, so the dropdown is
        // still rebuilt and shown.
        if (list == null) {
            Toast.makeText(context, context.getResources().getString(2131821023), 0).show();
        }
        SearchBinding searchBinding = selectorFragment.viewBinding;
        if (searchBinding == null) {
            k_2.i("viewBinding");
            throw null;
        }
        searchBinding.loadingView.setVisibility(4);
        SearchDropdownAdapter searchDropdownAdapter = new SearchDropdownAdapter(context);
        SearchBinding searchBinding2 = selectorFragment.viewBinding;
        if (searchBinding2 == null) {
            k_2.i("viewBinding");
            throw null;
        }
        // The adapter is flagged as having an empty query when the search input holds no text at
        // that moment.
        searchDropdownAdapter.emptyQuery = searchBinding2.searchInput.getText().length() == 0;
        searchDropdownAdapter.showAll = false;
        searchDropdownAdapter.itemListener = new ColorPickListener(3, selectorFragment);
        SearchBinding searchBinding3 = selectorFragment.viewBinding;
        if (searchBinding3 == null) {
            k_2.i("viewBinding");
            throw null;
        }
        // A new adapter replaces the previous one on every callback.
        searchBinding3.searchInput.setAdapter(searchDropdownAdapter);
        Filter filter = new SearchDropdownAdapter.SearchDropdownFilter(searchDropdownAdapter);
        SearchBinding searchBinding4 = selectorFragment.viewBinding;
        if (searchBinding4 == null) {
            k_2.i("viewBinding");
            throw null;
        }
        // Filtering with the current input text runs before the dropdown is shown.
        filter.filter(searchBinding4.searchInput.getText().toString());
        SearchBinding searchBinding5 = selectorFragment.viewBinding;
        if (searchBinding5 == null) {
            k_2.i("viewBinding");
            throw null;
        }
        searchBinding5.searchInput.showDropDown();
        return i_2.a;
    }
}
