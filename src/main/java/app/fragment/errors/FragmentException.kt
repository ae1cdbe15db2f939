package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * Base class for [RuntimeException]s that have a [Fragment] that was related to the error.
 */
abstract class FragmentException(
    /**
     * The [Fragment] associated with this exception.
     */
    val fragment: Fragment,
    message: String?
) : RuntimeException(message)
