/*
 * Works as a property delegate on a Context that builds one DataStoreWrapper per holder on first
 * access and returns that same instance afterwards. The build takes the application context,
 * produces the migrations and wires FileStorage over a DataStoreFileProvider that points back at
 * this holder. It uses the given corruption handler, or else the e0_2(10) value.
 */
package datastore

import androidx.datastore.core.DataMigration
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import android.content.Context
import com.google.android.gms.internal.measurement.e0_2
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import util.PackConverter

class DataStoreHolder(
        val name: String,
        private val serializer: ReplaceFileCorruptionHandler<Preferences>?,
        private val migrationsProducer: (Context) -> List<DataMigration<Preferences>>,
        private val scope: CoroutineScope
    ){
    /**
     * Volatile, so a thread that reads without the lock sees the wrapper only once it is fully
     * assigned.
     */
    @Volatile
    private var dataStore: DataStoreWrapper? = null
    private val lock = Any()

    // Creates the store once, guarded by double-checked locking
    operator fun getValue(thisRef: Context, property: KProperty<*>): DataStoreWrapper {
        // The fast path skips locking. The second null check inside the lock stops two threads
        // that both saw null from building two stores.
        return dataStore ?: synchronized(lock) {
            if (dataStore == null) {
                val applicationContext = thisRef.applicationContext
                val serializer = serializer
                val migrations = migrationsProducer(applicationContext)
                val dataFile = DataStoreFileProvider(applicationContext,this)
                val storage = FileStorage(dataFile)
                val handler = serializer ?: e0_2(10)
                val migrationList = PackConverter.listOf(
                    MigrationList(migrations,null)
                )
                val store = DataStoreImpl(storage,migrationList,handler,scope)
                val wrapper = DataStoreWrapper(store)

                dataStore = wrapper
            }
            // By this point dataStore has been set, so checkNotNull only turns the nullable field
            // into a non-null result.
            checkNotNull(dataStore)
        }
    }
}
