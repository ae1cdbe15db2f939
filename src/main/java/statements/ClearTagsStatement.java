package statements;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Clears the tags table (TagsDaoImpl.clearTags). */
public final class ClearTagsStatement extends SharedSQLiteStatement {
    // kind chose the statement where several shared one class; TagsDaoImpl builds this one kind.
    public ClearTagsStatement(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // Removes every row: there is no WHERE clause and no bound argument.
        return "DELETE FROM tags";
    }
}
