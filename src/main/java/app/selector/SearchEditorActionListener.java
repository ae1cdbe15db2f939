/*
 * On the search editor action, clears the search field's focus, closes search and applies a null
 * search on GameFragment2. Every other action is ignored.
 */
package app.selector;

import android.view.KeyEvent;
import android.widget.TextView;

import app.ui.SearchBinding;
import L4.k_2;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final GameFragment2 owner;

    public SearchEditorActionListener(GameFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        GameFragment2 owner = this.owner;
        // 3 is the search IME action
        if (actionId == 3) {
            SearchBinding binding = owner.viewBinding;
            if (binding != null) {
                binding.searchField.clearFocus();
                owner.closeSearch();
                owner.applySearch(null);
                // Returns false even after handling the action, so the action is not reported as
                // consumed and the editor may still run its default handling.
                return false;
            }
            // A null viewBinding is only reached for the search action.
            k_2.i("viewBinding");
            throw null;
        }
        return false;
    }
}
