package adapters;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Clears the saves table (SaveDaoImpl.clearAll). */
public final class ClearSavesStatement extends SharedSQLiteStatement {
    // kind chose the statement where several shared one class; SaveDaoImpl builds this one kind.
    public ClearSavesStatement(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // Deletes every row of the table, for every owner and pack, because no WHERE clause limits
        // it.
        return "DELETE FROM saves";
    }
}
