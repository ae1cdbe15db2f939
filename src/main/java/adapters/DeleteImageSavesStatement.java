package adapters;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Removes an image's saves; executeUpdateDelete gives how many (SaveDaoImpl.deleteImageSaves). */
public final class DeleteImageSavesStatement extends SharedSQLiteStatement {
    // kind chose the statement where several shared one class; SaveDaoImpl builds this one kind.
    public DeleteImageSavesStatement(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // The one argument, bound at index 1, is the image id. Every difficulty and rotation of
        // that image is deleted.
        return "DELETE FROM saves WHERE imgId = ?";
    }
}
