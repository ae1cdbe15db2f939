package app.fragment.errors

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Exception thrown when adding a fragment to a container that is not a
 * [FragmentContainerView].
 */
class FragmentContainerViewException(
    fragment: Fragment,
    /**
     * The container that the [fragment] was attempting
     * to be added to.
     */
    val container: ViewGroup?
) : FragmentException(
    fragment,
    "Attempting to add fragment $fragment to container $container which is not a FragmentContainerView"
)
