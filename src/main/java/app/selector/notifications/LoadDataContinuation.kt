/*
 * Holds the state for NotificationCenter's suspending notification load: it stores the resumed
 * result and marks its label, then re-enters loadNotifications with itself.
 */
package app.selector.notifications

import D4.c_2
import D4.e_2
import com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter

@e_2(c = "com.minotec.net.puzzleplus.selectorScreen.view.sidemenu.NotificationCenter", f = "NotificationCenter.kt", l = 39, m = "loadData")
internal class LoadDataContinuation(
    private val center: NotificationCenter,
    completion: c_2?
) : c_2(completion) {

    var result: Any? = null
    var label: Int = 0
    var centerRef: NotificationCenter? = null

    override fun o(result: Any?): Any? {
        this.result = result
        // The sign bit marks this continuation as resumed before re-entering the suspend function.
        this.label = this.label or Int.MIN_VALUE
        // Whatever loadNotifications returns goes straight back to the code that resumed this
        // continuation.
        return center.loadNotifications(this)
    }
}
