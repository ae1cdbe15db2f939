/*
 * Handles three callbacks in one Callback class, chosen by the integer mode fixed at construction.
 * Mode 0 passes a selected SaveHeader to the fragment's header handler, and mode 1 opens the tag
 * panel for a Tag. Any other mode turns a GetNewCatsResponse into the ordered list of home rows,
 * builds a new HomeRowAdapter from it, puts that adapter on the fragment's list and attaches its
 * click handlers. The class reads and writes SelectorFragment state directly: binding, viewModel,
 * adapter, list and the loading flags. It throws when binding, viewModel or the AppSettings
 * instance is needed but not yet set, so it must run after the fragment has set them up.
 */
package app.selector;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.collections.ListUtil;
import app.function.Callback;
import app.home.rows.HomeRowAdapter;
import app.home.rows.HomeRowAdapter.ActionRow;
import app.home.rows.HomeRowAdapter.BannerRow;
import app.home.rows.HomeRowAdapter.CarouselRow;
import app.home.rows.HomeRowAdapter.GalleryRow;
import app.home.rows.HomeRowAdapter.SaveRow;
import app.home.rows.HomeRowAdapter.SpacerRow;
import app.home.rows.HomeRowAdapter.TagRow;
import app.lang.Unit;
import app.res.StringLookup;
import app.selector.actions.HeaderSelectHandler;
import app.selector.model.StartTabModel;
import app.settings.AppSettings;
import app.ui.SelectorBinding2;
import app.util.Strings;

import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;
import com.minotec.net.puzzleplus.managers.db.entities.Tag;
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetNewCatsResponse;

import java.util.ArrayList;

public final class CatsHandler implements Callback {
    /**
     * Chooses the branch in invoke: 0 and 1 have their own cases, and every other value takes the
     * category-response path.
     */
    public final int mode;
    public final SelectorFragment owner;

    public CatsHandler(SelectorFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                SaveHeader it = (SaveHeader) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(it, "it");
                // If no header handler is set, the selection is dropped and the call still returns
                // Unit.
                HeaderSelectHandler headerSelectHandler = this.owner.headerSelectHandler;
                if (headerSelectHandler != null) {
                    headerSelectHandler.handle(it);
                }
                return Unit.INSTANCE;
            case 1:
                Tag tag = (Tag) obj;
                Strings.checkNotNullParameter(this.owner, "this$0");
                Strings.checkNotNullParameter(tag, "tag");
                this.owner.showTagPanel(tag);
                return Unit.INSTANCE;
            default:
                GetNewCatsResponse getNewCatsResponse = (GetNewCatsResponse) obj;
                final SelectorFragment selectorFragment = this.owner;
                Strings.checkNotNullParameter(selectorFragment, "this$0");
                // On a null response the error view is made visible and nothing else happens: the
                // current adapter and rows stay as they are.
                if (getNewCatsResponse == null) {
                    SelectorBinding2 selectorBinding2 = selectorFragment.binding;
                    if (selectorBinding2 != null) {
                        // 0 is View.VISIBLE.
                        selectorBinding2.errorView.setVisibility(0);
                    } else {
                        // A missing binding here ends in an exception, not a silent skip.
                        Strings.throwUninitializedProperty("viewBinding");
                        throw null;
                    }
                } else {
                    // Holds the rows in display order. It stays empty when the guard below fails.
                    ArrayList arrayList = new ArrayList();
                    // Rows are built only when the fragment is not loading or refreshing, has a
                    // context and an activity, its view is ready and pendingTags is set. If any
                    // check fails, the code still falls through to replace the adapter below with
                    // one built from the empty list, so the screen shows no rows.
                    if (!selectorFragment.isLoading && selectorFragment.context() != null && selectorFragment.activity() != null && !selectorFragment.isRefreshing && selectorFragment.isViewReady() && selectorFragment.pendingTags != null) {
                        AppSettings appSettings = AppSettings.instance;
                        if (appSettings == null) {
                            Strings.throwUninitializedProperty("instance");
                            throw null;
                        }
                        // showCategories picks the full layout in this branch. The else branch
                        // gives a reduced layout with only the first-row carousel, history and
                        // theme sections.
                        if (appSettings.showCategories) {
                            Object obj2 = null;
                            // Linear search for the first category whose cat_type equals "~all".
                            // Later entries with the same key are ignored. The same search is
                            // repeated below for each other key.
                            for (Object next : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) next).getCat_type(), "~all")) {
                                    obj2 = next;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat = (GetNewCatsResponse.Cat) obj2;
                            // A category that is present adds a header ActionRow and then a
                            // CarouselRow with one item per category item. An absent category adds
                            // neither row.
                            if (cat != null) {
                                String string = StringLookup.getString(selectorFragment, 2131820652, "getString(...)");
                                arrayList.add(new ActionRow(string, 2131230918, "~all", true));
                                ArrayList rows = new ArrayList();
                                CarouselRow allRow = new CarouselRow("~all", rows);
                                for (GetNewCatsResponse.CatItem catItem : cat.getItems()) {
                                    String uid = catItem.getUid();
                                    String name = catItem.getName();
                                    // Items with no name get the label "noname", so the row never
                                    // receives a null name.
                                    if (name == null) {
                                        name = "noname";
                                    }
                                    // These items are passed no tag, unlike the "~recommend"
                                    // carousel further down.
                                    allRow.items.add(new TagRow(uid, name, null));
                                }
                                arrayList.add(allRow);
                            }
                            Context context = selectorFragment.context();
                            Resources resources;
                            DisplayMetrics displayMetrics;
                            float f;
                            // Any missing link in context, resources or display metrics gives a
                            // density of 0.
                            if (context != null && (resources = context.getResources()) != null
                                    && (displayMetrics = resources.getDisplayMetrics()) != null) {
                                f = displayMetrics.density;
                            } else {
                                f = 0.0f;
                            }
                            // The spacer is 16 dp in pixels. For example, density 2.75 gives
                            // (int)(2.75 × 16) = 44, and the 0 fallback gives a spacer of 0.
                            arrayList.add(new SpacerRow((int) (f * 16.0f)));
                            ArrayList arrayList2 = new ArrayList();
                            // The "~first_row" carousel holds the fixed entry tiles in this order:
                            // gallery, an optional banner, an optional user tile, downloaded, then
                            // my images.
                            CarouselRow carouselRow = new CarouselRow("~first_row", arrayList2);
                            StartTabModel startTabModel = selectorFragment.viewModel;
                            if (startTabModel == null) {
                                Strings.throwUninitializedProperty("model");
                                throw null;
                            }
                            // The gallery tile shows the image of the model's first item, if there
                            // is one. An empty item list gives a null image id.
                            SaveHeader saveHeader = !ListUtil.toList(startTabModel.items).isEmpty() ? (SaveHeader) ListUtil.toList(selectorFragment.viewModel.items).get(0) : null;
                            String string2 = StringLookup.getString(selectorFragment, 2131820661, "getString(...)");
                            arrayList2.add(new GalleryRow(string2, "~gallery", saveHeader != null ? saveHeader.getImgId() : null));
                            AppSettings appSettings2 = AppSettings.instance;
                            if (appSettings2 == null) {
                                Strings.throwUninitializedProperty("instance");
                                throw null;
                            }
                            // The banner is added only while a user session exists. It then sits
                            // between the gallery tile and the user tile.
                            if (appSettings2.userSession != null) {
                                arrayList2.add(new BannerRow());
                            }
                            Object obj3 = null;
                            for (Object obj4 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj4).getCat_type(), "~USER")) {
                                    obj3 = obj4;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat2 = (GetNewCatsResponse.Cat) obj3;
                            if (cat2 != null) {
                                String userUid;
                                // The user tile uses the uid of the first item. It is null when
                                // the "~USER" category exists but has no items.
                                if (!cat2.getItems().isEmpty()) {
                                    userUid = cat2.getItems().get(0).getUid();
                                } else {
                                    userUid = null;
                                }
                                String string3 = StringLookup.getString(selectorFragment, 2131820659, "getString(...)");
                                arrayList2.add(new GalleryRow(string3, "~USER", userUid));
                            }
                            String string4 = StringLookup.getString(selectorFragment, 2131820658, "getString(...)");
                            arrayList2.add(new GalleryRow(string4, "~downloaded", null));
                            String string5 = StringLookup.getString(selectorFragment, 2131820663, "getString(...)");
                            arrayList2.add(new GalleryRow(string5, "~my_images", null));
                            // The first-row carousel goes after the "~all" section and the spacer,
                            // and before the history, recommend, free and theme sections.
                            arrayList.add(carouselRow);
                            // obj3 is reset before each search, so a match from an earlier key
                            // can't be reused when the next key is absent.
                            obj3 = null;
                            for (Object obj5 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj5).getCat_type(), "~history")) {
                                    obj3 = obj5;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat3 = (GetNewCatsResponse.Cat) obj3;
                            if (cat3 != null) {
                                String string6 = StringLookup.getString(selectorFragment, 2131820662, "getString(...)");
                                arrayList.add(new ActionRow(string6, 2131230925, "~history", true));
                                ArrayList rows2 = new ArrayList();
                                CarouselRow historyRow = new CarouselRow("~history", rows2);
                                for (GetNewCatsResponse.CatItem catItem2 : cat3.getItems()) {
                                    SaveHeader save = catItem2.getSave();
                                    // History items without a save are skipped, so this carousel
                                    // can have fewer entries than the category, or none at all.
                                    if (save != null) {
                                        historyRow.items.add(new SaveRow(save));
                                    }
                                }
                                arrayList.add(historyRow);
                            }
                            obj3 = null;
                            for (Object obj6 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj6).getCat_type(), "~recommend")) {
                                    obj3 = obj6;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat4 = (GetNewCatsResponse.Cat) obj3;
                            if (cat4 != null) {
                                String string7 = StringLookup.getString(selectorFragment, 2131820664, "getString(...)");
                                // The "~recommend" key must match the key RecommsHandler uses when
                                // it later refreshes or removes this carousel.
                                arrayList.add(new ActionRow(string7, 2131230928, "~recommend", true));
                                ArrayList rows3 = new ArrayList();
                                CarouselRow recommendRow = new CarouselRow("~recommend", rows3);
                                for (GetNewCatsResponse.CatItem catItem3 : cat4.getItems()) {
                                    String uid2 = catItem3.getUid();
                                    String name2 = catItem3.getName();
                                    if (name2 == null) {
                                        name2 = "noname";
                                    }
                                    // Only this section passes the item's tag to TagRow. The
                                    // "~all" and "~free" sections pass null.
                                    recommendRow.items.add(new TagRow(uid2, name2, catItem3.getTag()));
                                }
                                arrayList.add(recommendRow);
                            }
                            obj3 = null;
                            for (Object obj7 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj7).getCat_type(), "~free")) {
                                    obj3 = obj7;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat5 = (GetNewCatsResponse.Cat) obj3;
                            if (cat5 != null) {
                                String string8 = StringLookup.getString(selectorFragment, 2131820660, "getString(...)");
                                // The free section is built the same way as "~all": a header with
                                // the same icon resource, then untagged TagRows.
                                arrayList.add(new ActionRow(string8, 2131230918, "~free", true));
                                ArrayList rows4 = new ArrayList();
                                CarouselRow freeRow = new CarouselRow("~free", rows4);
                                for (GetNewCatsResponse.CatItem catItem4 : cat5.getItems()) {
                                    String uid3 = catItem4.getUid();
                                    String name3 = catItem4.getName();
                                    if (name3 == null) {
                                        name3 = "noname";
                                    }
                                    freeRow.items.add(new TagRow(uid3, name3, null));
                                }
                                arrayList.add(freeRow);
                            }
                            obj3 = null;
                            for (Object obj8 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj8).getCat_type(), "~theme")) {
                                    obj3 = obj8;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat6 = (GetNewCatsResponse.Cat) obj3;
                            if (cat6 != null) {
                                String string9 = StringLookup.getString(selectorFragment, 2131820665, "getString(...)");
                                // The theme header passes false as its last flag, while the other
                                // section headers in this method pass true.
                                arrayList.add(new ActionRow(string9, 2131230918, "~theme", false));
                                ArrayList rows5 = new ArrayList();
                                CarouselRow themeRow = new CarouselRow("~theme", rows5);
                                for (GetNewCatsResponse.CatItem catItem5 : cat6.getItems()) {
                                    String name4 = catItem5.getName();
                                    if (name4 == null) {
                                        name4 = "noname";
                                    }
                                    // Each theme item becomes a GalleryRow keyed by its own
                                    // category. A missing category becomes "missed category" here,
                                    // but "no_cat" in the reduced layout below.
                                    String cat_mode = catItem5.getCat();
                                    if (cat_mode == null) {
                                        cat_mode = "missed category";
                                    }
                                    themeRow.items.add(new GalleryRow(name4, cat_mode, catItem5.getUid()));
                                }
                                arrayList.add(themeRow);
                            }
                        } else {
                            // Reduced layout: the first row has only the downloaded and my-images
                            // tiles, with no spacer, gallery, banner or user tile. The "~all",
                            // "~USER", "~recommend" and "~free" categories are ignored.
                            ArrayList arrayList3 = new ArrayList();
                            CarouselRow carouselRow2 = new CarouselRow("~first_row", arrayList3);
                            String string10 = StringLookup.getString(selectorFragment, 2131820658, "getString(...)");
                            arrayList3.add(new GalleryRow(string10, "~downloaded", null));
                            String string11 = StringLookup.getString(selectorFragment, 2131820663, "getString(...)");
                            arrayList3.add(new GalleryRow(string11, "~my_images", null));
                            arrayList.add(carouselRow2);
                            Object obj3 = null;
                            for (Object obj9 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj9).getCat_type(), "~history")) {
                                    obj3 = obj9;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat7 = (GetNewCatsResponse.Cat) obj3;
                            if (cat7 != null) {
                                String string12 = StringLookup.getString(selectorFragment, 2131820662, "getString(...)");
                                arrayList.add(new ActionRow(string12, 2131230925, "~history", true));
                                ArrayList rows6 = new ArrayList();
                                CarouselRow historyRow2 = new CarouselRow("~history", rows6);
                                for (GetNewCatsResponse.CatItem catItem6 : cat7.getItems()) {
                                    SaveHeader save2 = catItem6.getSave();
                                    if (save2 != null) {
                                        historyRow2.items.add(new SaveRow(save2));
                                    }
                                }
                                arrayList.add(historyRow2);
                            }
                            obj3 = null;
                            for (Object obj10 : getNewCatsResponse.getCats()) {
                                if (Strings.areEqual(((GetNewCatsResponse.Cat) obj10).getCat_type(), "~theme")) {
                                    obj3 = obj10;
                                    break;
                                }
                            }
                            GetNewCatsResponse.Cat cat8 = (GetNewCatsResponse.Cat) obj3;
                            if (cat8 != null) {
                                String string13 = StringLookup.getString(selectorFragment, 2131820665, "getString(...)");
                                arrayList.add(new ActionRow(string13, 2131230918, "~theme", false));
                                ArrayList rows7 = new ArrayList();
                                CarouselRow themeRow2 = new CarouselRow("~theme", rows7);
                                for (GetNewCatsResponse.CatItem catItem7 : cat8.getItems()) {
                                    String name5 = catItem7.getName();
                                    if (name5 == null) {
                                        name5 = "noname";
                                    }
                                    String cat_mode2 = catItem7.getCat();
                                    if (cat_mode2 == null) {
                                        cat_mode2 = "no_cat";
                                    }
                                    themeRow2.items.add(new GalleryRow(name5, cat_mode2, catItem7.getUid()));
                                }
                                arrayList.add(themeRow2);
                            }
                        }
                    }
                    // A new adapter is made for every non-null response and replaces the old one.
                    // Without a context the adapter is null and the list gets a null adapter. The
                    // list's current measured width is passed in, which is 0 if the list has not
                    // been measured yet.
                    Context hostContext = selectorFragment.context();
                    selectorFragment.adapter = hostContext != null ? new HomeRowAdapter(selectorFragment.list.getMeasuredWidth(), hostContext, arrayList) : null;
                    selectorFragment.list.setAdapter(selectorFragment.adapter);
                    HomeRowAdapter homeRowAdapter = selectorFragment.adapter;
                    if (homeRowAdapter != null) {
                        // Handlers are attached after setAdapter, on the same adapter object. Taps
                        // on the first row go to FavHandler mode 2 (the feature handler), gallery
                        // taps go to ItemClickHandler mode 1 (the preview dialog), and history
                        // taps come back to this class in mode 0.
                        homeRowAdapter.firstRowHandler = new FavHandler(selectorFragment, 2);
                    }
                    if (homeRowAdapter != null) {
                        homeRowAdapter.galleryHandler = new ItemClickHandler(selectorFragment, 1);
                    }
                    if (homeRowAdapter != null) {
                        homeRowAdapter.historyHandler = new CatsHandler(selectorFragment, 0);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
