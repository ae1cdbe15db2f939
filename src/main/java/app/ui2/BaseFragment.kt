/*
 * Open, empty Fragment subclass that screens can extend as a shared base.
 */
package app.ui2

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

}
