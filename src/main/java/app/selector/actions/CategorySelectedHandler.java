/*
 * Reacts to a category being picked on the selector screen: invoke receives the category id and an
 * optional image list, and branches on three special ids. "*" sets the activity's category scope
 * to ALL, "~USER" passes an id extracted from the first image to the categories tab's user tag,
 * and "~downloaded" asks the categories tab to refresh its downloaded content. Any other id
 * changes nothing, and every call that does not throw returns Unit.INSTANCE.
 */
package app.selector.actions;

import app.checks.Strings;
import app.collections.ListUtil;
import app.core.Unit;
import app.functions.BiFunction;

import app.selector.SelectorFragment;
import app.ui.ViewBindingHolder;
import puzzle.support.GalleryCatalog;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;

import java.util.ArrayList;
import java.util.List;

public final class CategorySelectedHandler implements BiFunction {
    public final SelectorActivity activity;

    public CategorySelectedHandler(SelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object aObj, Object bObj) {
        boolean flag = SelectorActivity.flag;
        String catId = (String)aObj;
        List image = (List)bObj;
        SelectorActivity activity = this.activity;
        Strings.checkParameterIsNotNull(activity, "this$0");
        Strings.checkParameterIsNotNull(catId, "catId");
        // Switching on hashCode only narrows the choice to a candidate branch; each case still
        // calls equals because distinct strings can share a hash, so a colliding id reaches break
        // with no effect.
        switch (catId.hashCode()) {
            case 42: {
                if (catId.equals("*")) {
                    activity.categoryScope = SelectorActivity.CategoryScope.ALL;
                }
                break;
            }
            case 118977865: {
                if (catId.equals("~USER")) {
                    ViewBindingHolder binding = activity.viewBinding;
                    if (binding == null) {
                        Strings.throwUninitialized("viewBinding");
                        throw null;
                    }

                    SelectorFragment categoriesTab = binding.tabsView.getCategoriesTab();
                    ArrayList entries = GalleryCatalog.userCategories;
                    Object firstImage;
                    // A null image list yields a null firstImage without calling getOrNull;
                    // otherwise the element at index 0 is looked up through ListUtil.getOrNull.
                    if (image != null) {
                        firstImage = ListUtil.getOrNull(image, 0);
                    } else {
                        firstImage = null;
                    }

                    // firstImage must be a String or null, because this cast throws
                    // ClassCastException for any other element type in the list.
                    categoriesTab.updateUserTag(GalleryCatalog.extractImageId((String)firstImage));
                }
                break;
            }
            case -1038430683: {
                if (catId.equals("~downloaded")) {
                    ViewBindingHolder binding = activity.viewBinding;
                    if (binding == null) {
                        Strings.throwUninitialized("viewBinding");
                        throw null;
                    }

                    binding.tabsView.getCategoriesTab().refreshDownloaded();
                }
            }
        }

        return Unit.INSTANCE;
    }
}
