/*
 * Choosing a dropdown item ends the search on GameFragment2 in the same way as the editor action:
 * it clears focus, closes search and applies a null search.
 */
package app.selector;

import android.view.View;
import android.widget.AdapterView;

import app.ui.SearchBinding;
import L4.k_2;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    public final GameFragment2 owner;

    public SearchItemClickListener(GameFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        GameFragment2 owner = this.owner;
        SearchBinding binding = owner.viewBinding;
        if (binding == null) {
            k_2.i("viewBinding");
            throw null;
        }
        // The clicked position and id are not used.
        binding.searchField.clearFocus();
        owner.closeSearch();
        owner.applySearch(null);
    }
}
