/*
 * Sends i to one of three handlers, chosen by kind. Kind 0 clears GameFragment's packPreviewDialog
 * when the given Fragment is that dialog. Kind 1 forwards a Tag to GameFragment2.onTagSelected.
 * Any other kind passes an Integer position to DialogHelper.selectPosition. target must have the
 * type its kind expects.
 */
package app.selector;

import androidx.fragment.app.Fragment;

import app.packs.DialogHelper;
import com.minotec.net.puzzleplus.managers.db.entities.Tag;
import K4.l_2;
import L4.k_2;
import x4.i_2;

public final class SelectorCallback implements l_2 {

    public final int kind;
    /**
     * Holds a GameFragment for kind 0, a GameFragment2 for kind 1, and a DialogHelper for all
     * other kinds.
     */
    public final Object target;

    public SelectorCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object i(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    Fragment it = (Fragment) obj;
                    GameFragment owner = (GameFragment) this.target;
                    k_2.e(owner, "this$0");
                    k_2.e(it, "it");
                    // The reference is cleared only when equals matches it. Any other fragment
                    // leaves it set.
                    if (it.equals(owner.packPreviewDialog)) {
                        owner.packPreviewDialog = null;
                    }
                    return i_2.a;
                }
            case 1:
                {
                    Tag tag = (Tag) obj;
                    GameFragment2 owner = (GameFragment2) this.target;
                    k_2.e(owner, "this$0");
                    k_2.e(tag, "tag");
                    owner.onTagSelected(tag);
                    return i_2.a;
                }
            default:
                {
                    // Unboxing a null argument here throws NullPointerException.
                    int position = (Integer) obj;
                    DialogHelper helper = (DialogHelper) this.target;
                    k_2.e(helper, "this$0");
                    helper.selectPosition(position);
                    return i_2.a;
                }
        }
    }
}
