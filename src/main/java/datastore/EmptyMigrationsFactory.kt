/*
 * Gives an empty list of preference migrations for any Context, for holders that need none.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

object EmptyMigrationsFactory: (Context) -> List<DataMigration<Preferences>>{
    override fun invoke(context: Context): List<DataMigration<Preferences>>  = emptyList()
}
