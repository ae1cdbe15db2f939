/*
 * Works as a lambda that, on each call, builds filesDir/datastore/<name>.preferences_pb from the
 * holder's name, so a holder named settings maps to datastore/settings.preferences_pb.
 */
package datastore

import android.content.Context
import java.io.File

class DataStoreFileProvider(private val context: Context, private val holder: DataStoreHolder):
    () -> File {
    override operator fun invoke(): File {
        val name = holder.name
        return File(
            context.applicationContext.filesDir,
            "datastore/${"$name.preferences_pb"}"
        )
    }
}
