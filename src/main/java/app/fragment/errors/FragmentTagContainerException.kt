package app.fragment.errors

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Exception thrown when the <fragment> tag is used to add a fragment to a container.
 */
class FragmentTagContainerException(
    fragment: Fragment,
    /**
     * The container that the [fragment] was being added to.
     */
    val container: ViewGroup?
) : FragmentException(fragment, "Attempting to use <fragment> tag to add fragment $fragment to container $container")
