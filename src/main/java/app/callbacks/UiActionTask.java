/*
 * Runs one of five small UI actions chosen by kind on the object in target. These are a toast on a
 * GameActivity, a board pan, a tray resize action, a finish callback given true, and app-locale
 * syncing. The locale sync works only on API 33 and above, and only while the
 * AppLocalesMetadataHolderService component is not enabled. If the platform reports no app
 * locales, it applies the stored locale tags, then enables the component so later runs skip this
 * work. On every API level it ends by setting CompatDelegate.localesSynced.
 */
package app.callbacks;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import appcompat.CompatActivity;
import appcompat.CompatDelegate;

import collections.CompactSet;
import collections.IndexIterator;

import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameBoardView;
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer;
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray;

import compat.LocaleListWrapper;
import compat.PlatformLocales;

import functions.Action;
import functions.Callback;

import java.lang.ref.WeakReference;

import results.Completion;

import runtime.NullChecks;

import storage.LocaleStorage;

public final class UiActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CompatActivity compatActivity = (GameActivity) this.target;
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(compatActivity, compatActivity.getResources().getString(2131820882), 1).show();
                return;
            case 1:
                GameRenderer gameRenderer = (GameRenderer) this.target;
                NullChecks.checkNotNullParameter(gameRenderer, "this$0");
                GameBoardView gameBoardView = gameRenderer.boardView;
                // The pan animation runs only when a board exists and no piece group is selected.
                if (gameBoardView != null && gameBoardView.selectedGroup == null) {
                    gameBoardView.animatePan(false);
                    return;
                }
                return;
            case 2:
                int i = Tray.INITIAL_INDEX;
                Tray tray = (Tray) this.target;
                NullChecks.checkNotNullParameter(tray, "this$0");
                Action<Completion> action = tray.onResize;
                if (action != null) {
                    // onResize is optional; when it is unset the task does nothing.
                    action.invoke();
                    return;
                }
                return;
            case 3:
                Callback callback = (Callback) this.target;
                NullChecks.checkNotNullParameter(callback, "$onFinish");
                // The finish callback is always given Boolean.TRUE.
                callback.invoke(Boolean.TRUE);
                return;
            default:
                int sdk = Build.VERSION.SDK_INT;
                // Below API 33 the sync is skipped and only the flag at the end is set.
                if (sdk >= 33) {
                    Context context = (Context) this.target;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // State 1 is COMPONENT_ENABLED_STATE_ENABLED; an enabled component means the
                    // sync has already run, so the block is skipped.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListWrapper locales;
                        // Takes the locales from the first live delegate whose context has a locale service.
                        resolve: {
                            if (sdk >= 33) {
                                CompactSet<WeakReference<CompatDelegate>> delegates = CompatDelegate.activeDelegates;
                                IndexIterator iterator = delegates.new ElementIterator();
                                while (true) {
                                    Object systemService;
                                    if (iterator.hasNext()) {
                                        CompatDelegate delegate = (CompatDelegate) ((WeakReference) iterator.next()).get();
                                        // Delegates whose weak references were cleared, or whose
                                        // context is null, are passed over.
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = delegate.getContext();
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    // Only the first delegate with a non-null context is asked; if
                                    // its locale service is null, the loop ends with EMPTY without
                                    // trying later delegates.
                                    if (systemService != null) {
                                        LocaleList list = CompatDelegate.LocaleApi33.getLocales(systemService);
                                        locales = new LocaleListWrapper(new PlatformLocales(list));
                                        break resolve;
                                    }
                                    break;
                                }
                                locales = LocaleListWrapper.EMPTY;
                            } else {
                                locales = CompatDelegate.requestedLocales;
                                if (locales == null) {
                                    locales = LocaleListWrapper.EMPTY;
                                }
                            }
                        }
                        // Stored tags are applied only when the platform reports no app locales,
                        // so existing platform locales are not overwritten.
                        if (locales.impl.list.isEmpty()) {
                            String storedTags = LocaleStorage.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            // If this context has no locale service, the stored tags are not
                            // applied, but the component is still enabled below.
                            if (systemService != null) {
                                CompatDelegate.LocaleApi33.setLocales(systemService, CompatDelegate.LocaleApi24.forLanguageTags(storedTags));
                            }
                        }
                        // Arguments 1 and 1 mean enabled and DONT_KILL_APP, so enabling the marker
                        // does not stop the running app.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including below API 33 and when the component was already
                // enabled.
                CompatDelegate.localesSynced = true;
                return;
        }
    }
}
