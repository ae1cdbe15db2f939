package adapters;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Removes the save of one image at one difficulty and rotation (SaveDaoImpl.deleteSave). */
public final class DeleteSaveStatement extends SharedSQLiteStatement {
    // kind chose the statement where several shared one class; SaveDaoImpl builds this one kind.
    public DeleteSaveStatement(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // Arguments bind in order: 1 imgId, 2 diff, 3 rotate. Rotate must be 1 or 0, as
        // SaveInsertionAdapter stores it.
        return "DELETE FROM saves WHERE imgId = ? AND diff = ? AND rotate = ?";
    }
}
