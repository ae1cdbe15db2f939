/*
 * Runs one of three actions, chosen by variant, on a target whose type depends on that variant: a
 * SelectorActivity for 0, a GameFragment2 for 1 and a DialogHelper for any other value. Variant 0
 * switches the pager to the SEARCH tab. If the second tab is a GameFragment2, it wires that
 * fragment's search views, model and tag fetch when the fragment is ready, and then assigns the
 * fragment's five action and handler fields either way. Variant 1 relies on the categoryHandler
 * that variant 0 assigns, and the default branch returns the dialog helper's result instead of
 * Unit.
 */
package app.selector.actions;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.S_2;
import androidx.lifecycle.U_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity;
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager;

import app.callbacks.ClickDispatcher;
import app.packs.DialogHelper;
import app.selector.GameFragment2;
import app.selector.PackListObserver;
import app.selector.SearchClickDispatcher;
import app.selector.SearchEditorActionListener;
import app.selector.SearchFocusListener;
import app.selector.SearchItemClickListener;
import app.selector.SearchSuggestionCallback;
import app.selector.ViewClickDispatcher;
import app.selector.model.FetchTagsContinuation;
import app.selector.model.SearchModel;
import app.session.Session;
import app.ui.SearchBinding;
import app.ui.ViewBindingHolder;

import core.Unit;
import coroutines.CoroutineLauncher;
import dispatchers.DispatcherHolder;
import functions.Action;
import runtime.Strings;

public final class TabSetupAction implements Action {
    public final int variant;
    /**
     * Typed as Object because its class depends on variant; a target of the wrong class fails with
     * ClassCastException at the cast in run().
     */
    public final Object target;

    public TabSetupAction(int variant, Object target2) {
        this.variant = variant;
        this.target = target2;
    }

    @Override
    public final Object run() {
        Object obj;
        switch (this.variant) {
            case 0:
                boolean z = SelectorActivity.isDebug;
                SelectorActivity selectorActivity = (SelectorActivity) this.target;
                Strings.checkNotNullParameter(selectorActivity, "this$0");
                ViewBindingHolder viewBindingHolder = selectorActivity.viewBinding;
                if (viewBindingHolder != null) {
                    // The tab is switched before the second tab is looked up, so the switch
                    // happens even when no GameFragment2 is found.
                    viewBindingHolder.pager.setCurrentTab(TabsPager.Tab.SEARCH, true, false);
                    ViewBindingHolder viewBindingHolder2 = selectorActivity.viewBinding;
                    if (viewBindingHolder2 != null) {
                        // Only a GameFragment2 is configured; any other fragment, or null, leaves
                        // the call at the tab switch.
                        Fragment secondTab = viewBindingHolder2.pager.getSecondTab();
                        if (secondTab instanceof GameFragment2) {
                            GameFragment2 gameFragment2 = (GameFragment2) secondTab;
                            // Set up the search screen only once the fragment is fully attached
                            if (!gameFragment2.released && gameFragment2.getActivityOrNull() != null && gameFragment2.getViewOrNull() != null && !gameFragment2.loading && gameFragment2.isAttached() && gameFragment2.gameData != null) {
                                // When any readiness check above fails, the whole search wiring is
                                // skipped, but the five handler fields below are still assigned.
                                SearchBinding searchBinding = gameFragment2.searchBinding;
                                if (searchBinding != null) {
                                    // The empty view's visibility is set before any results exist,
                                    // and it is the first change made to the binding.
                                    searchBinding.emptyView.setVisibility(4);
                                    // The layout manager is attached before the animator and cache
                                    // settings, which all apply to the same results list.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
                                    SearchBinding searchBinding2 = gameFragment2.searchBinding;
                                    if (searchBinding2 != null) {
                                        searchBinding2.resultsList.setLayoutManager(linearLayoutManager);
                                        SearchBinding searchBinding3 = gameFragment2.searchBinding;
                                        if (searchBinding3 != null) {
                                            searchBinding3.resultsList.setItemAnimator(new androidx.recyclerview.widget.g_2());
                                            SearchBinding searchBinding4 = gameFragment2.searchBinding;
                                            if (searchBinding4 != null) {
                                                // A cache size of 0 keeps no off-screen item views
                                                // aside, so rows scrolled back into view are rebound
                                                // through the adapter.
                                                searchBinding4.resultsList.setItemViewCacheSize(0);
                                                SearchBinding searchBinding5 = gameFragment2.searchBinding;
                                                if (searchBinding5 != null) {
                                                    // Fixed size tells the RecyclerView that adapter
                                                    // content changes do not change its own size, so it
                                                    // can skip re-measuring for them.
                                                    searchBinding5.resultsList.setHasFixedSize(true);
                                                    SearchBinding searchBinding6 = gameFragment2.searchBinding;
                                                    if (searchBinding6 != null) {
                                                        // Each dispatcher receives an integer case selector
                                                        // and the fragment, so the back, search and clear
                                                        // buttons all call back into the same fragment.
                                                        searchBinding6.backButton.setOnClickListener(new ViewClickDispatcher(3, gameFragment2));
                                                        SearchBinding searchBinding7 = gameFragment2.searchBinding;
                                                        if (searchBinding7 != null) {
                                                            searchBinding7.searchButton.setOnClickListener(new ClickDispatcher(3, gameFragment2));
                                                            SearchBinding searchBinding8 = gameFragment2.searchBinding;
                                                            if (searchBinding8 != null) {
                                                                // Sets the number of typed characters the search
                                                                // input needs before it offers suggestions.
                                                                searchBinding8.searchInput.setThreshold(0);
                                                                SearchBinding searchBinding9 = gameFragment2.searchBinding;
                                                                if (searchBinding9 != null) {
                                                                    searchBinding9.clearButton.setOnClickListener(new SearchClickDispatcher(2, gameFragment2));
                                                                    SearchBinding searchBinding10 = gameFragment2.searchBinding;
                                                                    if (searchBinding10 != null) {
                                                                        // The text is reset before searchTextWatcher is
                                                                        // added, so this reset is not seen by the watcher.
                                                                        searchBinding10.searchInput.setText("");
                                                                        SearchBinding searchBinding11 = gameFragment2.searchBinding;
                                                                        if (searchBinding11 != null) {
                                                                            // addTextChangedListener adds to the TextView's list
                                                                            // of watchers rather than replacing it, while the
                                                                            // focus, item and editor listeners below each
                                                                            // replace any earlier one.
                                                                            searchBinding11.searchInput.addTextChangedListener(gameFragment2.searchTextWatcher);
                                                                            SearchBinding searchBinding12 = gameFragment2.searchBinding;
                                                                            if (searchBinding12 != null) {
                                                                                searchBinding12.searchInput.setOnFocusChangeListener(new SearchFocusListener(gameFragment2));
                                                                                SearchBinding searchBinding13 = gameFragment2.searchBinding;
                                                                                if (searchBinding13 != null) {
                                                                                    searchBinding13.searchInput.setOnItemClickListener(new SearchItemClickListener(gameFragment2));
                                                                                    SearchBinding searchBinding14 = gameFragment2.searchBinding;
                                                                                    if (searchBinding14 != null) {
                                                                                        searchBinding14.searchInput.setOnEditorActionListener(new SearchEditorActionListener(gameFragment2));
                                                                                        // The SearchModel is obtained through
                                                                                        // U_2.a(gameFragment2) and stored on the fragment
                                                                                        // before its packs are observed and the tag fetch
                                                                                        // starts.
                                                                                        gameFragment2.viewModel = U_2.a(gameFragment2).a(SearchModel.class);
                                                                                        // PackListObserver is registered with the fragment's
                                                                                        // view lifecycle owner, tying it to the view rather
                                                                                        // than to the fragment.
                                                                                        gameFragment2.viewModel.packs.e(gameFragment2.getViewLifecycleOwner(), new PackListObserver(gameFragment2));
                                                                                        Session session = gameFragment2.getSession();
                                                                                        SearchModel searchModel = gameFragment2.viewModel;
                                                                                        if (searchModel != null) {
                                                                                            SearchSuggestionCallback searchSuggestionCallback = new SearchSuggestionCallback(session, gameFragment2);
                                                                                            // Tags are fetched on the background dispatcher by a
                                                                                            // FetchTagsContinuation, which carries the session
                                                                                            // and a SearchSuggestionCallback built from the same
                                                                                            // session and fragment.
                                                                                            CoroutineLauncher.launch(S_2.a(searchModel), DispatcherHolder.background, null, new FetchTagsContinuation(session, searchSuggestionCallback, null), 2);
                                                                                        } else {
                                                                                            Strings.throwUninitializedProperty("model");
                                                                                            throw null;
                                                                                        }
                                                                                    } else {
                                                                                        // A null searchBinding at any step is reported
                                                                                        // through throwUninitializedProperty under the name
                                                                                        // viewBinding, and the remaining steps are skipped.
                                                                                        Strings.throwUninitializedProperty("viewBinding");
                                                                                        throw null;
                                                                                    }
                                                                                } else {
                                                                                    Strings.throwUninitializedProperty("viewBinding");
                                                                                    throw null;
                                                                                }
                                                                            } else {
                                                                                Strings.throwUninitializedProperty("viewBinding");
                                                                                throw null;
                                                                            }
                                                                        } else {
                                                                            Strings.throwUninitializedProperty("viewBinding");
                                                                            throw null;
                                                                        }
                                                                    } else {
                                                                        Strings.throwUninitializedProperty("viewBinding");
                                                                        throw null;
                                                                    }
                                                                } else {
                                                                    Strings.throwUninitializedProperty("viewBinding");
                                                                    throw null;
                                                                }
                                                            } else {
                                                                Strings.throwUninitializedProperty("viewBinding");
                                                                throw null;
                                                            }
                                                        } else {
                                                            Strings.throwUninitializedProperty("viewBinding");
                                                            throw null;
                                                        }
                                                    } else {
                                                        Strings.throwUninitializedProperty("viewBinding");
                                                        throw null;
                                                    }
                                                } else {
                                                    Strings.throwUninitializedProperty("viewBinding");
                                                    throw null;
                                                }
                                            } else {
                                                Strings.throwUninitializedProperty("viewBinding");
                                                throw null;
                                            }
                                        } else {
                                            Strings.throwUninitializedProperty("viewBinding");
                                            throw null;
                                        }
                                    } else {
                                        Strings.throwUninitializedProperty("viewBinding");
                                        throw null;
                                    }
                                } else {
                                    Strings.throwUninitializedProperty("viewBinding");
                                    throw null;
                                }
                            }
                            // The fragment's handlers are set from the variants: signInAction
                            // reloads, headerAction opens a game marked as coming from SEARCH,
                            // refreshAction starts sign-in, and selectorAction and categoryHandler
                            // are bound to the same activity.
                            gameFragment2.signInAction = new GoogleSignInAction(selectorActivity, 1);
                            gameFragment2.headerAction = new HeaderSelectHandler(selectorActivity, 1);
                            gameFragment2.refreshAction = new RefreshOrSignInAction(selectorActivity, 1);
                            gameFragment2.selectorAction = new SelectorActivityAction(selectorActivity, 1);
                            gameFragment2.categoryHandler = new CategorySelectedHandler(selectorActivity);
                        }
                        return Unit.INSTANCE;
                    }
                    Strings.throwUninitializedProperty("viewBinding");
                    throw null;
                }
                Strings.throwUninitializedProperty("viewBinding");
                throw null;
            case 1:
                GameFragment2 gameFragment22 = (GameFragment2) this.target;
                Strings.checkNotNullParameter(gameFragment22, "this$0");
                CategorySelectedHandler categorySelectedHandler = gameFragment22.categoryHandler;
                if (categorySelectedHandler != null) {
                    // A null categoryHandler, which is the case before variant 0 has configured
                    // the fragment, makes this a no-op that still returns Unit.
                    categorySelectedHandler.select("~downloaded", null);
                }
                obj = Unit.INSTANCE;
                break;
            default:
                // The dialog helper's return value is passed straight back to the caller of run().
                return DialogHelper.showDialog((DialogHelper) this.target);
        }
        return obj;
    }
}
