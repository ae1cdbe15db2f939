package app.fragment.errors

import androidx.fragment.app.Fragment

/**
 * A [FragmentException] for a [Fragment] with a caller-supplied message.
 */
class FragmentReuseException(
    fragment: Fragment,
    message: String?
) : FragmentException(fragment, message)
