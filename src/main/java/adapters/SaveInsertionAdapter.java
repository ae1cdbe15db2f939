package adapters;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minotec.net.puzzleplus.managers.db.entities.Save;

/** Writes a save, replacing the row with the same id (SaveDaoImpl.insertSave). */
public final class SaveInsertionAdapter extends EntityInsertionAdapter<Save> {
    // kind chose the statement where several shared one class; SaveDaoImpl builds this one kind.
    public SaveInsertionAdapter(RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        // A row clashing on id (or another unique key) is deleted and written again, so writing a
        // save twice keeps one row.
        return "INSERT OR REPLACE INTO `saves` (`id`,`imgId`,`diff`,`rotate`,`date`,`completed`,`progress`,`spent_time`,`packId`,`ownerId`,`type`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Save save) {
        // A null id marks a save not yet stored. GameActivity.writeSave keeps the row id
        // insertSave returns, so the next write replaces this row.
        if (save.getId() == null) statement.bindNull(1); else statement.bindLong(1, save.getId());
        statement.bindString(2, save.getImgId());
        statement.bindLong(3, save.getDiff());
        // Stored as 1 or 0, so a delete by rotate must bind the same numbers.
        statement.bindLong(4, save.getRotate() ? 1 : 0);
        statement.bindLong(5, save.getDate());
        statement.bindDouble(6, save.getCompleted());
        // A save with no progress yet stores NULL here.
        if (save.getProgress() == null) statement.bindNull(7); else statement.bindBlob(7, save.getProgress());
        statement.bindLong(8, save.getTimeSpent());
        statement.bindString(9, save.getPackId());
        statement.bindString(10, save.getOwnerId());
        statement.bindLong(11, save.getType());
        statement.bindLong(12, save.getVersion());
    }
}
