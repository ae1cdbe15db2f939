package adapters;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Removes a pack's saves (SaveDaoImpl.deletePack). */
public final class DeletePackSavesStatement extends SharedSQLiteStatement {
    // kind chose the statement where several shared one class; SaveDaoImpl builds this one kind.
    public DeletePackSavesStatement(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // Argument 1 is the pack id. Every save carrying it is deleted, whatever its image or
        // difficulty.
        return "DELETE FROM saves WHERE packId = ?";
    }
}
