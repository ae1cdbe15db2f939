/*
 * Runs one of two deferred actions, chosen by a classId that the secondary constructors set to 0
 * or 1. Id 0 finishes the selector screen's start-up. It hides the preloader and shows the status
 * container when flag is false. Otherwise it hides that container, loads the categories tab once
 * the tabs pager has been laid out, passes the activity's current intent to onNewIntent and tries
 * the initial popup. Id 1 only calls the stored Boolean callback with flag. The casts in run
 * depend on this pairing of id and object, so direct use of the primary constructor must keep it.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

internal class SelectorActivityInitRunnable(private val activity: Any, private val flag: Boolean, private val classId: Int) : Runnable {
    override fun run()
    {
        when (classId) {
            0 -> {
                val activity = activity as SelectorActivity
                val flag = flag
                activity.findViewById<ProgressBar>(R.id.selector_preloader).visibility = View.INVISIBLE
                if (!flag) {
                    activity.findViewById<LinearLayout?>(R.id.status_cont)?.visibility = View.VISIBLE
                } else {
                    activity.findViewById<LinearLayout?>(R.id.status_cont)?.visibility = View.INVISIBLE
                    val view = activity.findViewById<TabsPager>(R.id.tabs)
                    // The fetch runs at once only when the pager has a layout and none is pending.
                    // In any other case it waits for the pager's next layout change.
                    if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                        activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.fetchData()
                        activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateNotificationButton()
                    } else {
                        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(v: View?,
                                                        left: Int,
                                                        top: Int,
                                                        right: Int,
                                                        bottom: Int,
                                                        oldLeft: Int,
                                                        oldTop: Int,
                                                        oldRight: Int,
                                                        oldBottom: Int)
                            {
                                // The listener removes itself first, so the fetch and the button
                                // update run once and not on every later layout change.
                                v!!.removeOnLayoutChangeListener(this)
                                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.fetchData()
                                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateNotificationButton()
                            }
                        })
                    }
                    // A layout is requested in both branches, so a listener added above gets a
                    // layout pass even if nothing else would trigger one.
                    activity.findViewById<TabsPager>(R.id.tabs).requestLayout()
                    activity.onNewIntent(activity.intent)
                    activity.tryShowInitPopup()
                }
            }
            else -> {
                val arg = activity as Function1<Boolean, Unit>
                val flag = flag
                arg(flag)
            }
        }
    }

    /**
     * Id 0 fixes the first object as a SelectorActivity for run's cast.
     */
    constructor(activity: SelectorActivity, flag: Boolean) : this(activity, flag, 0)
    /**
     * Id 1 fixes the first object as the callback that run invokes with flag.
     */
    constructor(arg: Function1<Boolean, Unit>, flag: Boolean) : this(arg, flag, 1)
}
