/*
 * DispatchCallback serves as several unrelated Task and listener callbacks in one class: the
 * constructor's kind picks the branch inside the two then overloads, and target carries the object
 * that branch casts to. As a Continuation, kind 0 logs the outcome of enqueuing a Crashlytics
 * report and deletes its file. Other kinds handle a finished remote-config activation by clearing
 * the activated cache, pushing ABT experiments and handing rollout state to subscribers. As a
 * SuccessContinuation, kind 3 sends a messaging request built from the String target, and any
 * other kind wraps target in a completed Task. The methods a and d ignore kind: a resolves a
 * Suspender, and d refreshes the SelectorActivity tabs after a game returns.
 */
package app.firebase

import android.util.Log
import O2.B_2
import O2.U_2
import app.selector.EditorFragment
import app.selector.FilterFragment
import app.selector.GalleryFragment
import app.selector.GameFragment
import app.selector.GameFragment2
import app.selector.HistoryFragment
import app.selector.ImagePickerFragment
import app.settings.AppSettings
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.selectorScreen.controller.SelectorActivity
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager
import org.json.JSONException
import puzzle.support.Suspender
import java.util.Date

/** Shared callback; [kind] selects which behaviour runs and what [target] holds. */
class DispatchCallback(val kind: Int, val target: Any?) :
    Continuation<Any?, Any?>, w2.f_2, f.a_2<Any?>, SuccessContinuation<Any?, Any?> {

    /**
     * Returns true or false as the Task's result. The target cast runs before the task outcome is
     * checked, so a target of the wrong type throws even when the task failed.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            0 -> {
                // The cast only checks the type; target is not used again in this branch.
                target as U_2
                if (task.isSuccessful) {
                    val result = task.result as B_2
                    val logger = L2.g_2.a
                    logger.b("Crashlytics report successfully enqueued to DataTransport: " + result.c())
                    val reportFile = result.b()
                    // A failed delete is only logged at the d level and does not change the
                    // returned true, because the report was already enqueued.
                    if (reportFile.delete()) {
                        logger.b("Deleted report file: " + reportFile.path)
                    } else {
                        logger.d(
                            "Crashlytics could not delete report file: " + reportFile.path,
                            null
                        )
                    }
                    return true
                } else {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Crashlytics report could not be enqueued to DataTransport",
                        task.exception
                    )
                    return false
                }
            }

            else -> {
                // Every kind other than 0 takes this branch, so target must then be an r3.f_2.
                val mainHandler = target as r3.f_2
                if (task.isSuccessful) {
                    val storageClient = mainHandler.d
                    // On success the value c is reset to a Task already completed with null, and
                    // then the file named by cacheClient.b is deleted through cacheClient.a. Each
                    // step holds the lock of the object it changes.
                    synchronized(storageClient) {
                        storageClient.c = Tasks.forResult(null)
                    }
                    val cacheClient = storageClient.b
                    synchronized(cacheClient) {
                        cacheClient.a.deleteFile(cacheClient.b)
                    }
                    // A null result is logged below and still counts as success.
                    val result = task.result as com.google.firebase.remoteconfig.internal.b_2?
                    if (result != null) {
                        val experimentsJson = result.d
                        val abtIntegration = mainHandler.b
                        if (abtIntegration != null) {
                            // Parse and update failures are both logged and swallowed, so rollout
                            // publishing below still runs.
                            try {
                                abtIntegration.b(
                                    r3.f_2.c(
                                        experimentsJson
                                    )
                                )
                            } catch (e: JSONException) {
                                Log.e(
                                    "FirebaseRemoteConfig",
                                    "Could not parse ABT experiments from the JSON response.",
                                    e
                                )
                            } catch (ex2: C2.a_2) {
                                Log.w(
                                    "FirebaseRemoteConfig",
                                    "Could not update ABT experiments.",
                                    ex2
                                )
                            }
                        }
                        val rolloutsHandler = mainHandler.l
                        try {
                            // rolloutsHandler.b.a turns the result into one state object, which
                            // every subscriber task sent to the executor c then shares.
                            val rolloutsState = rolloutsHandler.b.a(result)
                            val iterator: Iterator<v3.f_2> =
                                rolloutsHandler.d.iterator()
                            while (iterator.hasNext()) {
                                // Each subscriber gets its own J2.l_2, built with the constant 1
                                // and the shared state. The inner loop drains the same iterator,
                                // so each subscriber is submitted once.
                                rolloutsHandler.c.execute(
                                    J2.l_2(
                                        iterator.next(),
                                        1,
                                        rolloutsState
                                    )
                                )
                                while (iterator.hasNext()) {
                                    rolloutsHandler.c.execute(
                                        J2.l_2(
                                            iterator.next(),
                                            1,
                                            rolloutsState
                                        )
                                    )
                                }
                            }
                        } catch (e: r3.h_2) {
                            Log.w(
                                "FirebaseRemoteConfig",
                                "Exception publishing RolloutsState to subscribers. Continuing to listen for changes.",
                                e
                            )
                            // A publishing failure is logged, and the callback still reports
                            // success.
                            return true
                        }
                    } else {
                        Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.")
                    }
                    return true
                } else {
                    return false
                }
            }
        }
    }

    /**
     * Kind 3 needs result to be an o3.I_2 and target to be a String. Every other kind ignores
     * result and returns a Task already completed with target.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            3 -> {
                val mainMessagingRequest = result as o3.I_2
                FirebaseMessaging.m
                val httpResponse =
                    mainMessagingRequest.d(o3.F_2("S", target as String))
                mainMessagingRequest.f()
                return httpResponse as Task<Any?>
            }

            else -> {
                return Tasks.forResult<Any?>(target as com.google.firebase.remoteconfig.internal.c_2.a_2)
            }
        }
    }

    /**
     * Completes the Suspender with whatever w2.b_2 arrives, including null.
     */
    override fun a(result: w2.b_2?) {
        (target as Suspender).resolve(result)
    }

    /**
     * Runs when a game returns to the selector, and result may be null. The HISTORY and GALLERY
     * branches and the final login refresh act only on a non-null result.
     */
    override fun d(result: Any?) {
        result as GameActivity.GameResult?
        val mainActivity = target as SelectorActivity
        // The categories tab is marked active whatever the current tab is.
        mainActivity.viewBinding.tabsPager.categoriesTab.setActive(true)
        PremiumManager.premiumData?.active
        if (result != null && result.isCustom) {
            // Example: a custom result with imgId "my_images/1" sets HISTORY_ONLY, and imgId "abc"
            // sets RECOMMEND_AND_HISTORY. A non-custom or null result leaves mode unchanged.
            if (result.imgId.indexOf("my_images") == -1) {
                mainActivity.mode = SelectorActivity.Mode.RECOMMEND_AND_HISTORY
            } else {
                mainActivity.mode = SelectorActivity.Mode.HISTORY_ONLY
            }
        }
        // Only the tab currently shown is refreshed. Each branch checks the type of secondTab and
        // does nothing when it is not the expected fragment.
        if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.HISTORY) {
            val fragment =
                mainActivity.viewBinding.tabsPager.secondTab as HistoryFragment
            if (result != null) {
                if (result.newGame) {
                    val completed: Float = result.completed
                    val imgId: String = result.imgId
                    // headersList gathers the headers of every BODY entry in display order, so the
                    // list can be rebuilt with the played header moved to the front.
                    val headersList: MutableList<SaveHeader?> =
                        ArrayList<SaveHeader?>()
                    var header: SaveHeader? = null
                    for (entries in fragment.entries) {
                        if (entries.type === HistoryFragment.PackEntries.ItemType.BODY) {
                            val items = entries.items
                            if (items != null) {
                                val ids: MutableList<SaveHeader?> =
                                    ArrayList<SaveHeader?>()
                                for (entry in items) {
                                    ids.add(entry.header)
                                }
                                headersList.addAll(ids)
                                for (entry in items) {
                                    // A match needs the same image, difficulty and rotation, with
                                    // the Boolean rotate compared as 1 or 0: result.rotate true
                                    // matches header.rotate 1. The break leaves only the inner
                                    // loop, so a match in a later BODY entry replaces an earlier
                                    // one.
                                    if (entry.header.imgId == imgId && entry.header.diff == result.diff && entry.header.rotate == if (result.rotate) 1 else 0) {
                                        header = entry.header
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // When no saved header matches, the list is left as it was.
                    if (header != null) {
                        header.completed = completed
                        header.date = Date().time
                        // Example: headers [A, B, C] with B matched become [B, A, C], with B's
                        // completed and date updated.
                        headersList.remove(header)
                        headersList.add(0, header)
                        // The entries are cleared before setItems rebuilds them from headersList,
                        // and then the adapter redraws.
                        fragment.entries.clear()
                        fragment.setItems(headersList)
                        fragment.adapter?.notifyDataSetChanged()
                    }
                } else {
                    // A game that was not new resets the history tab instead.
                    fragment.reset()
                }
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.PACKS) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is GameFragment) {
                // Reopens the preview that was pending, but only when both the pack and the image
                // index are set.
                val packData = tab.pendingPreview
                var packDiff = packData?.pack
                val imageId = packData?.imageIndex
                if (packDiff != null && imageId != null) {
                    tab.showPackPreview(packDiff, imageId)
                }
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.BLITZ) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is EditorFragment) {
                tab.refresh()
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.SEARCH) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is GameFragment2) {
                val packData = tab.pendingPackData
                var packDiff = packData?.pack
                val imageId = packData?.imageIndex
                if (packDiff != null && imageId != null) {
                    tab.showPackPreview(packDiff, imageId)
                }
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.RECOMMENDED) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is FilterFragment) {
                val packData = tab.pendingPackData
                var packDiff = packData?.pack
                val imageId = packData?.imageIndex
                if (packDiff != null && imageId != null) {
                    // Unlike the other tabs, this one is opened by the uid of the image at
                    // imageIndex within pack.imgs, so the index must lie inside imgs.
                    tab.showPack(packDiff.imgs[imageId].uid)
                }
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.USER_IMAGES) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is ImagePickerFragment) {
                val packData = tab.previewParams
                var packDiff = packData?.pack
                val imageId = packData?.imageIndex
                if (packDiff != null && imageId != null) {
                    tab.showPackPreview(packDiff, imageId)
                }
            }
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.CATEGORIES) {
            mainActivity.viewBinding.tabsPager.categoriesTab.reset()
            // The categories tab is refreshed only when ads are enabled, while mode is cleared on
            // this tab every time.
            if (AppSettings.instance.adsEnabled) {
                mainActivity.viewBinding.tabsPager.categoriesTab.refresh()
            }
            mainActivity.mode = null
        } else if (mainActivity.viewBinding.tabsPager.currentTab == TabsPager.Tab.GALLERY) {
            val tab = mainActivity.viewBinding.tabsPager.secondTab
            if (tab is GalleryFragment) {
                // Busy is set before the null checks, so it stays set even when no reload follows.
                tab.setBusy(true)
                val imgDiff: Int? = if (result != null) {
                    result.diff
                } else {
                    null
                }
                var completed: Float? = null
                if (result != null) {
                    completed = result.completed
                }
                // A reload and GALLERY mode need a result in which both diff and completed are
                // present.
                if (imgDiff != null && completed != null) {
                    tab.reload()
                    mainActivity.mode = SelectorActivity.Mode.GALLERY
                }
            }
        }
        // The login state is refreshed only for shared results while the login type is not NONE.
        if (result != null && result.shared && SessionManager.loginType != SessionManager.LoginType.NONE) {
            (target as SelectorActivity).updateLoginState(SessionManager.loginType)
        }
    }
}
