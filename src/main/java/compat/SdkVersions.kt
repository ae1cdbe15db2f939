package compat

import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi
import java.util.Locale

object SdkVersions {
    init {
        // Queries the extension versions once when the class is loaded; the results are not kept.
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.R) ExtensionVersions.get(Build.VERSION_CODES.R)
        if (sdk >= Build.VERSION_CODES.R) ExtensionVersions.get(Build.VERSION_CODES.S)
        if (sdk >= Build.VERSION_CODES.R) ExtensionVersions.get(Build.VERSION_CODES.TIRAMISU)
        if (sdk >= Build.VERSION_CODES.R) ExtensionVersions.get(1000000)
    }

    /**
     * Its members may only be called when SDK_INT >= R, since SdkExtensions exists from R on.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    object ExtensionVersions {
        public fun get(extension: Int): Int = SdkExtensions.getExtensionVersion(extension)
    }

    /**
     * Returns whether the [Build.VERSION.SDK_INT] code **and** the development codename is at
     * least version S.
     */
    @JvmStatic
    fun isAtLeastS(): Boolean {
        // True on any S or later release. Also true on an R-based preview build (codename not
        // "REL") whose codename sorts at or after "S" as a string, e.g. "TIRAMISU".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    Build.VERSION.CODENAME != "REL" &&
                    Build.VERSION.CODENAME.uppercase(Locale.ROOT) >=
                    "S".uppercase(Locale.ROOT)
                )
    }
}
