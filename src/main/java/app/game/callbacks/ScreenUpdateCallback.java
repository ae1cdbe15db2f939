/*
 * One callback class serving four screens, chosen by kind. Kind 0 turns the board's drag rotation,
 * 1 renders a page of packs into the pack list, 2 passes game data to the filter screen, and any
 * other kind starts cropping a picked image. Each branch casts the owner and the input, so both
 * must have the types that kind expects.
 */
package app.game.callbacks;

import app.coroutines.CoroutineLauncher;
import app.coroutines.DispatcherHolder;
import app.functional.Callback;
import app.callbacks.GameUiCallback;
import app.home.rows.PackAdapter;
import app.packs.DialogHelper;
import app.selector.CropImagesCoroutine;
import app.selector.FilterFragment;
import app.selector.GameFragment;
import app.selector.ImagePickerFragment;
import app.selector.PagingAction;
import app.selector.actions.RecommendationHandler;
import app.selector.model.EmptyTagSlidingUpModel;
import app.selector.model.PacksViewModel;
import app.session.Session;
import app.settings.AppSettings;
import app.ui.CropBinding;
import app.ui.GameBinding;
import app.ui.callbacks.FragmentDispatchCallback;
import app.util.ListUtil;
import app.util.Strings;
import app.util.Unit;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.minotec.net.puzzleplus.R;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.managers.GameManager;
import com.minotec.net.puzzleplus.managers.PremiumManager;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse;

import java.util.ArrayList;
import java.util.List;

public final class ScreenUpdateCallback implements Callback {
    /**
     * Selects the branch in invoke: 0, 1 and 2 are named cases, and every other value takes the
     * crop branch.
     */
    public final int kind;

    /**
     * A GameBoardView, GameFragment, FilterFragment or ImagePickerFragment, matching kind.
     */
    public final Object owner;

    public ScreenUpdateCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object input){
        switch (this.kind) {
            case 0: {
                float f = (float)(Float)input;
                GameBoardView this$0 = (GameBoardView)this.owner;
                Strings.checkNotNullParameter((Object)this$0, "this$0");
                GestureState ds =this$0.dragState;
                if (ds != null) {
                    // Progress is scaled to a quarter turn; for example, 0.5 gives a rotation of
                    // 45.
                    ds.rotation = f * 90.0F;
                }

                this$0.surface.requestRender();
                return Unit.INSTANCE;
            }
            case 1: {
                // The newest page of packs is read from the end of this list below.
                List explicitlyAppendedPacks = (List)input;
                GameFragment this$0 = (GameFragment)this.owner;
                Strings.checkNotNullParameter((Object)this$0, "this$0");
                GameBinding binding = this$0.viewBinding;
                // Each missing binding or model calls Strings.throwUninitialized and then throws
                // null, so an unbound fragment ends this callback with an exception.
                if (binding == null) {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }
                // The loading view is hidden first, whatever the load state.
                binding.loadingView.setVisibility(View.INVISIBLE);
                PacksViewModel model = this$0.model;
                if (model == null) {
                    Strings.throwUninitialized("model");
                    throw null;
                }

                // State 0 shows the empty view only for an empty, non-null pack list; 1 shows it
                // with the hint; 2 shows it with the retry button; any other value leaves these
                // views unchanged. Visibility values 0, 4 and 8 are the platform's VISIBLE,
                // INVISIBLE and GONE.
                switch (model.loadState) {
                    case 0: {
                        List<GetPacksResponse.PackData> packs = model.packs.d();
                        // A null pack list is handled like a non-empty one and hides the empty
                        // view.
                        if (packs != null && packs.size() == 0) {
                            binding = this$0.viewBinding;
                            if (binding == null) {
                                Strings.throwUninitialized("viewBinding");
                                throw null;
                            }
                            binding.emptyView.setVisibility(0);
                            binding = this$0.viewBinding;
                            if (binding == null) {
                                Strings.throwUninitialized("viewBinding");
                                throw null;
                            }
                            binding.retryButton.setVisibility(8);
                            binding = this$0.viewBinding;
                            if (binding == null) {
                                Strings.throwUninitialized("viewBinding");
                                throw null;
                            }
                            binding.hintView.setVisibility(8);
                            // The ~USER category gets its own empty message.
                            if (Strings.areEqual((Object)this$0.category, (Object)"~USER")) {
                                binding = this$0.viewBinding;
                                if (binding == null) {
                                    Strings.throwUninitialized("viewBinding");
                                    throw null;
                                }
                                String message = this$0.requireContext().getResources().getString(2131820892);
                                binding.messageText.setText(message);
                            } else {
                                binding = this$0.viewBinding;
                                if (binding == null) {
                                    Strings.throwUninitialized("viewBinding");
                                    throw null;
                                }
                                String message = this$0.requireContext().getResources().getString(2131820897);
                                binding.messageText.setText(message);
                            }
                        } else {
                            binding = this$0.viewBinding;
                            if (binding == null) {
                                Strings.throwUninitialized("viewBinding");
                                throw null;
                            }
                            binding.emptyView.setVisibility(4);
                        }
                        break;
                    }
                    case 1: {
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.emptyView.setVisibility(0);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        String message = this$0.requireContext().getResources().getString(2131820888);
                        binding.messageText.setText(message);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.retryButton.setVisibility(8);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.hintView.setVisibility(0);
                        break;
                    }
                    case 2: {
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.emptyView.setVisibility(0);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        String message = this$0.requireContext().getResources().getString(2131821056);
                        binding.messageText.setText(message);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.retryButton.setVisibility(0);
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }
                        binding.hintView.setVisibility(8);
                        break;
                    }
                }

                PacksViewModel currentModel = this$0.model;
                if (currentModel == null) {
                    Strings.throwUninitialized("model");
                    throw null;
                }

                // New list rows are built only in state 0; the other states only update the views
                // above.
                if (currentModel.loadState == 0) {
                    int size = explicitlyAppendedPacks.size();
                    PacksViewModel pagingModel = this$0.model;
                    if (pagingModel == null) {
                        Strings.throwUninitialized("model");
                        throw null;
                    }
                    // Takes the last lastLoadedCount packs: with 30 packs and a count of 10 this
                    // is subList(20, 30). A count larger than the list size makes subList throw.
                    List appendedPacks = explicitlyAppendedPacks.subList(size - pagingModel.lastLoadedCount, explicitlyAppendedPacks.size());
                    ArrayList addedItems = new ArrayList<>();
                    for (GetPacksResponse.PackData pack : (List<GetPacksResponse.PackData>) appendedPacks) {
                        // Each pack yields a header row, then one body row per row of images, with
                        // separators between body rows but none after the last.
                        addedItems.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.HEADER, pack, 12));
                        // five images per row
                        int rows = pack.getImgs().size() / 5 + (pack.getImgs().size() % 5 != 0 ? 1 : 0);
                        // The row count is the image count divided by five and rounded up: 12
                        // images give 2 + 1 = 3 rows, emitted as BODY 0, SEPARATOR, BODY 1,
                        // SEPARATOR, BODY 2. A pack with no images gets only its header.
                        for (int row = 0; row < rows; row++) {
                            addedItems.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.BODY, pack, null, row));
                            if (rows > 1 && row != rows - 1) {
                                addedItems.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.SEPARATOR, pack, 8));
                            }
                        }
                    }

                    PacksViewModel loadingModel = this$0.model;
                    if (loadingModel == null) {
                        Strings.throwUninitialized("model");
                        throw null;
                    }

                    // The page ends with a preloader row while more pages remain, and with a
                    // closing separator otherwise.
                    if (loadingModel.hasMore) {
                        addedItems.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.PRELOADER, null, 14));
                    } else {
                        addedItems.add(new PackAdapter.PackItem(PackAdapter.PackItem.ItemType.SEPARATOR, null, 8));
                    }

                    Context context = this$0.getContext();
                    boolean adapterCreated;
                    // The adapter is built only when none exists and a context is available; later
                    // pages reuse it.
                    if (context != null && this$0.adapter == null) {
                        AppSettings settings = AppSettings.instance;
                        if (settings == null) {
                            Strings.throwUninitialized("instance");
                            throw null;
                        }

                        boolean showAds;
                        // Ads are shown only when the premium feature is on, there is no premium
                        // data or the user is not premium, and the category is neither ~USER nor
                        // ~downloaded.
                        if (settings.premiumEnabled) {
                            PremiumManager.Companion.getClass();
                            PremiumManager.PremiumData premiumData = PremiumManager.premiumData;
                            if ((premiumData == null || !premiumData.isPremium()) && !Strings.areEqual((Object)this$0.category, (Object)"~USER")
                                    && !Strings.areEqual((Object)this$0.category, (Object)"~downloaded")) {
                                showAds = true;
                            } else {
                                showAds = false;
                            }
                        } else {
                            showAds = false;
                        }

                        boolean isLocalCategory = Strings.areEqual((Object)this$0.category, (Object)"~USER") || Strings.areEqual((Object)this$0.category, (Object)"~downloaded");
                        View view;
                        // Width comes from the root view's measured width, or 0 when there is no
                        // root view.
                        PackAdapter packAdapter = new PackAdapter(context, (view = this$0.rootView) != null ? view.getMeasuredWidth() : 0, showAds, isLocalCategory);
                        // Paging, pack-click and dispatch listeners are attached before setup and
                        // before the adapter is placed on the recycler view.
                        packAdapter.pagingListener = new PagingAction(this$0, 0);
                        packAdapter.packClickListener = new GameUiCallback(2, this$0);
                        packAdapter.dispatchListener = new FragmentDispatchCallback(1, this$0);
                        packAdapter.setup();
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }

                        binding.recyclerView.setAdapter(packAdapter);
                        // Storing the adapter here stops later pages from building another one.
                        this$0.adapter = packAdapter;
                        binding = this$0.viewBinding;
                        if (binding == null) {
                            Strings.throwUninitialized("viewBinding");
                            throw null;
                        }

                        binding.recyclerView.h(packAdapter.decoration);
                        adapterCreated = true;
                    } else {
                        adapterCreated = false;
                    }

                    ArrayList items = this$0.items;
                    // A preloader left at the end by the previous page is removed before the new
                    // rows are appended, so it does not stay between pages.
                    if (!items.isEmpty() && ((PackAdapter.PackItem) items.get(items.size() - 1)).type == PackAdapter.PackItem.ItemType.PRELOADER) {
                        items.remove(items.size() - 1);
                    }

                    items.addAll(addedItems);
                    int sizeAfterAdd = items.size();
                    String restoredMessage = "~ad: " + (items.size() - sizeAfterAdd) + " restored";
                    System.out.println((Object) restoredMessage);
                    // The whole accumulated item list is passed on after every page, whether the
                    // adapter is new or reused.
                    androidx.recyclerview.widget.s_2 listAdapter = this$0.adapter;
                    if (listAdapter != null) {
                        listAdapter.i(ListUtil.copyOf(items));
                    }

                    // A pending extra pack is opened only when the adapter was just created and is
                    // then cleared so it is not opened again; otherwise it stays pending.
                    if (adapterCreated) {
                        PacksViewModel pendingModel = this$0.model;
                        if (pendingModel == null) {
                            Strings.throwUninitialized("model");
                            throw null;
                        }

                        GetPacksResponse.PackData extraPack = pendingModel.extraPack;
                        if (extraPack != null) {
                            this$0.openPack(extraPack, 0);
                        }

                        pendingModel = this$0.model;
                        if (pendingModel == null) {
                            Strings.throwUninitialized("model");
                            throw null;
                        }

                        pendingModel.extraPack = null;
                    }
                }

                return Unit.INSTANCE;
            }
            case 2: {
                GameManager.GameData gameData = (GameManager.GameData)input;
                FilterFragment this$0 = (FilterFragment)this.owner;
                Strings.checkNotNullParameter((Object)this$0, "this$0");
                Strings.checkNotNullParameter((Object)gameData, "gameData");
                DialogHelper dialogHelper = this$0.dialogHelper;
                // The dialog helper's state, or null when there is no helper, is captured before
                // the game data goes to the handler.
                this$0.state = dialogHelper != null ? dialogHelper.getState() : null;
                RecommendationHandler handler = this$0.handler;
                // Without a handler the game data is dropped.
                if (handler != null) {
                    handler.onGameData(gameData);
                }

                return Unit.INSTANCE;
            }
            default: {
                // The input is the crop rectangle chosen in the image picker.
                RectF cropRect = (RectF)input;
                ImagePickerFragment this$0 = (ImagePickerFragment)this.owner;
                Strings.checkNotNullParameter((Object)this$0, "this$0");
                Strings.checkNotNullParameter((Object)cropRect, "cropRect");
                CropBinding binding = this$0.binding;
                if (binding == null) {
                    Strings.throwUninitialized("viewBinding");
                    throw null;
                }

                // The crop overlay is shown before any of the early returns below, so it stays
                // visible even when no crop starts.
                binding.cropOverlay.setVisibility(View.VISIBLE);
                // Cropping needs a ready fragment, a picked image URI and a session; if any is
                // missing, the callback returns without showing progress.
                if (!this$0.isFragmentReady()) {
                    return Unit.INSTANCE;
                }

                Uri uri = this$0.pickedUri;
                if (uri == null) {
                    return Unit.INSTANCE;
                }


                Session session = this$0.getSession();
                if (session == null) {
                    return Unit.INSTANCE;
                }

                View bar;
                // The progress bar is looked up in the root view and, when found, shown and
                // brought in front of its siblings.
                View root = this$0.rootView;
                if (root != null) {
                    bar = root.findViewById(R.id.progress_bar);
                } else {
                    bar = null;
                }
                if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                if (bar != null) {
                    bar.bringToFront();
                }

                // The crop job is launched only while the root view exists; it receives the
                // session, URI, fragment, rectangle and progress bar.
                if (this$0.rootView != null) {
                    EmptyTagSlidingUpModel viewModel = this$0.viewModel;
                    if (viewModel == null) {
                        Strings.throwUninitialized("model");
                        throw null;
                    }

                    CoroutineLauncher.launch(androidx.lifecycle.S_2.a(viewModel), DispatcherHolder.dispatcher, null,
                            new CropImagesCoroutine(session, uri, this$0, cropRect, bar, null), 2);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
