package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view binding: the screen's views, reached from the root view it was built on (the role of
 * androidx.viewbinding.ViewBinding, which the registry here does not serve).
 */
public interface RootViewProvider {
    /**
     * Declared non-null, so Kotlin callers use it without a null check.
     */
    @NonNull
    View getRoot();
}
