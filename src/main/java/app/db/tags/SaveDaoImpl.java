/*
 * Reads and writes rows of the saves table through a Room database. The delete and clear methods
 * borrow a prepared statement from a holder built in the constructor, bind their arguments, run it
 * between beginTransaction and endTransaction, and hand it back; deleteUserImageSaves compiles its
 * own statement instead, and insertSave binds a Save through the insertion adapter. The query
 * methods acquire a pooled RoomSQLiteQuery, bind its placeholders, and turn each cursor row into a
 * SaveHeader, or into a full Save with id and progress in findSave. The database and the holders
 * are the only state, set once and shared by every call.
 */
package app.db.tags;

import androidx.sqlite.db.SupportSQLiteStatement;

import adapters.DeleteImageSavesStatement;
import adapters.DeletePackSavesStatement;
import adapters.ClearSavesStatement;
import adapters.DeleteSaveStatement;
import adapters.SaveInsertionAdapter;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase_Impl;
import com.minotec.net.puzzleplus.managers.db.entities.Save;
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;

import java.util.ArrayList;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

/**
 * Every method calls assertNotSuspendingTransaction() on the database first. Every cursor, query
 * and statement is closed or handed back in a finally block, so a failing call leaves none of them
 * open.
 */
public final class SaveDaoImpl extends SaveRepository
{
  /**
   * Every statement holder and query in this class runs against this one database instance, which
   * also supplies the transactions they run in.
   */
  public final JigsawDatabase_Impl database;
  /**
   * Each holder lends a compiled statement through acquire and takes it back through release; the
   * methods below pair each acquire with a release in a finally block.
   */
  public final DeleteImageSavesStatement deleteImageSavesStatement;
  public final DeletePackSavesStatement deletePackSavesStatement;
  public final ClearSavesStatement clearSavesStatement;
  public final SaveInsertionAdapter insertionAdapter;
  public final DeleteSaveStatement deleteSaveStatement;

  /**
   * Creates each holder and the insertion adapter once, against the same database, so repeated
   * calls reuse their compiled SQL.
   */
  public SaveDaoImpl(JigsawDatabase_Impl database)
  {
    this.database = database;
    insertionAdapter = new SaveInsertionAdapter(database, 1);
    clearSavesStatement = new ClearSavesStatement(database, 1);
    deletePackSavesStatement = new DeletePackSavesStatement(database, 1);
    deleteSaveStatement = new DeleteSaveStatement(database, 2);
    deleteImageSavesStatement = new DeleteImageSavesStatement(database, 1);
  }

  /**
   * Executes the statement from clearSavesStatement with no bound arguments.
   */
  @Override
  public final void clearAll()
  {
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement statementHolder = clearSavesStatement;
    SupportSQLiteStatement statement = statementHolder.acquire();
    // The inner finally calls endTransaction() even when executeUpdateDelete() or
    // setTransactionSuccessful() throws, and setTransactionSuccessful() is skipped in that case.
    // The outer finally then hands the statement back with release(statement) whatever happened.
    try
    {
      database.beginTransaction();
      try
      {
        statement.executeUpdateDelete();
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    finally
    {
      statementHolder.release(statement);
    }
  }

  @Override
  // The query is SavesDao's deleteUserImageSaves.
  public final int deleteUserImageSaves(String imgId)
  {
    database.assertNotSuspendingTransaction();
    // Unlike the holder-based deletes, a new statement is compiled from this SQL on each call.
    SupportSQLiteStatement statement = database.compileStatement("DELETE FROM saves WHERE imgId = ?");
    statement.bindString(1, imgId);
    database.beginTransaction();
    try
    {
      // The count of removed rows is returned only after setTransactionSuccessful; if
      // executeUpdateDelete throws, the finally ends the transaction without that mark and SQLite
      // rolls the delete back.
      int deleted = statement.executeUpdateDelete();
      database.setTransactionSuccessful();
      return deleted;
    }
    finally
    {
      database.endTransaction();
    }
  }

  /**
   * Runs deletePackSavesStatement with packId in slot 1, inside a transaction of its own; the
   * number of deleted rows is dropped, whereas deleteImageSaves returns it.
   */
  public final void deletePack(String packId)
  {
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement statementHolder = deletePackSavesStatement;
    SupportSQLiteStatement statement = statementHolder.acquire();
    // A null pack id is bound with bindNull(1) instead of bindString(1, ...). The same pattern
    // applies wherever a string may be null.
    if (packId == null)
      statement.bindNull(1);
    else
      statement.bindString(1, packId);
    try
    {
      database.beginTransaction();
      try
      {
        statement.executeUpdateDelete();
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    finally
    {
      statementHolder.release(statement);
    }
  }

  @Override
  public final long insertSave(Save save)
  {
    database.assertNotSuspendingTransaction();
    // Here beginTransaction() runs before the statement is taken, and the statement is handed back
    // before setTransactionSuccessful(). The rowId from executeInsert() is returned only if nothing
    // threw.
    database.beginTransaction();
    long rowId;
    try
    {
      SaveInsertionAdapter adapter = insertionAdapter;
      SupportSQLiteStatement statement = adapter.acquire();
      try
      {
        // bind fills the adapter's placeholders from save, and executeInsert then returns the
        // rowid of the new row.
        adapter.bind(statement, save);
        rowId = statement.executeInsert();
      }
      finally
      {
        adapter.release(statement);
      }
      database.setTransactionSuccessful();
    }
    finally
    {
      database.endTransaction();
    }
    // Reaching this line means bind, executeInsert and setTransactionSuccessful all returned, so
    // rowId has been assigned.
    return rowId;
  }

  @Override
  public final void deleteSave(int diff, int rotate, String imgId)
  {
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement statementHolder = deleteSaveStatement;
    SupportSQLiteStatement statement = statementHolder.acquire();
    if (imgId == null)
      statement.bindNull(1);
    else
      statement.bindString(1, imgId);
    // Slot 1 takes imgId, slot 2 takes diff and slot 3 takes rotate. Swapping the two
    // ints swaps their placeholders.
    statement.bindLong(2, diff);
    statement.bindLong(3, rotate);
    try
    {
      database.beginTransaction();
      try
      {
        statement.executeUpdateDelete();
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    finally
    {
      statementHolder.release(statement);
    }
  }

  @Override
  public final ArrayList getAllSaves()
  {
    // In every query here, the second argument to RoomSQLiteQuery.acquire equals the number of ?
    // placeholders: 0, 1, 2 or 3. Keep them in step when editing the SQL.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM saves ORDER BY date DESC", 0);
    database.assertNotSuspendingTransaction();
    // The null second argument runs the query without a cancellation signal.
    Cursor cursor = database.query(query, null);
    ArrayList list;
    try
    {
      // Columns are found by name because SELECT * fixes no order; getColumnIndexOrThrow throws
      // for a missing name before any row is read.
      int imgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imgId");
      int diffColumn = CursorUtil.getColumnIndexOrThrow(cursor, "diff");
      int rotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rotate");
      int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int completedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
      int spentTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "spent_time");
      int packIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "packId");
      int ownerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ownerId");
      int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        // Only the text columns imgId, packId and ownerId are checked with isNull, so only they
        // can come back null; the numeric columns are read directly with getInt, getLong or
        // getFloat.
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        int rotate = cursor.getInt(rotateColumn);
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        long spentTime = cursor.getLong(spentTimeColumn);
        String packId = cursor.isNull(packIdColumn) ? null : cursor.getString(packIdColumn);
        String ownerId = cursor.isNull(ownerIdColumn) ? null : cursor.getString(ownerIdColumn);
        int type = cursor.getInt(typeColumn);
        int version = cursor.getInt(versionColumn);
        // SaveHeader takes these ten columns; the id and progress columns that findSave reads are
        // not read here.
        list.add(new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version));
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public final ArrayList getAllSaveHeaders()
  {
    // The pattern keeps rows whose imgId contains gal_base anywhere; in SQLite LIKE the _ matches
    // any single character and ASCII letters match regardless of case, and results run newest date
    // first.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM saves WHERE imgId LIKE '%gal_base%' ORDER BY date DESC", 0);
    database.assertNotSuspendingTransaction();
    Cursor cursor = database.query(query, null);
    ArrayList list;
    try
    {
      // This mapping matches getAllSaves column for column; a change to SaveHeader's constructor
      // has to be made in each of the six places in this class that build one.
      int imgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imgId");
      int diffColumn = CursorUtil.getColumnIndexOrThrow(cursor, "diff");
      int rotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rotate");
      int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int completedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
      int spentTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "spent_time");
      int packIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "packId");
      int ownerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ownerId");
      int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        int rotate = cursor.getInt(rotateColumn);
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        long spentTime = cursor.getLong(spentTimeColumn);
        String packId = cursor.isNull(packIdColumn) ? null : cursor.getString(packIdColumn);
        String ownerId = cursor.isNull(ownerIdColumn) ? null : cursor.getString(ownerIdColumn);
        int type = cursor.getInt(typeColumn);
        int version = cursor.getInt(versionColumn);
        list.add(new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version));
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public final ArrayList getHeadersByPack(String paramString)
  {
    // The explicit column list fixes positions, so rows are read by index 0 to 9 in that order;
    // adding, removing or moving a column in the SELECT means shifting every index below. There is
    // no ORDER BY, so row order is whatever SQLite returns.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT imgId,diff,rotate,date,completed,spent_time,packId,ownerId,type,version FROM saves WHERE packId=?", 1);
    query.bindString(1, paramString);
    database.assertNotSuspendingTransaction();
    Cursor cursor = database.query(query, null);
    ArrayList list;
    try
    {
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        String imgId = cursor.isNull(0) ? null : cursor.getString(0);
        int diff = cursor.getInt(1);
        int rotate = cursor.getInt(2);
        long date = cursor.getLong(3);
        float completed = cursor.getFloat(4);
        long spentTime = cursor.getLong(5);
        String packId = cursor.isNull(6) ? null : cursor.getString(6);
        String ownerId = cursor.isNull(7) ? null : cursor.getString(7);
        int type = cursor.getInt(8);
        int version = cursor.getInt(9);
        list.add(new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version));
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public final ArrayList getRecentHeaders(int limit)
  {
    // Only type 0 rows count, one per imgId through GROUP BY, newest date first; for example,
    // three type-0 saves of image a and one of image b with limit 5 give two headers.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM saves WHERE type=0 GROUP BY imgId ORDER BY date DESC LIMIT ? OFFSET ?", 2);
    query.bindLong(1, limit);
    // The offset is fixed at 0, so this returns at most limit groups, newest first.
    query.bindLong(2, 0);
    database.assertNotSuspendingTransaction();
    Cursor cursor = database.query(query, null);
    ArrayList list;
    try
    {
      int imgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imgId");
      int diffColumn = CursorUtil.getColumnIndexOrThrow(cursor, "diff");
      int rotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rotate");
      int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int completedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
      int spentTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "spent_time");
      int packIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "packId");
      int ownerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ownerId");
      int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        int rotate = cursor.getInt(rotateColumn);
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        long spentTime = cursor.getLong(spentTimeColumn);
        String packId = cursor.isNull(packIdColumn) ? null : cursor.getString(packIdColumn);
        String ownerId = cursor.isNull(ownerIdColumn) ? null : cursor.getString(ownerIdColumn);
        int type = cursor.getInt(typeColumn);
        int version = cursor.getInt(versionColumn);
        list.add(new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version));
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public final ArrayList getSaveHeaders(int start, long limit)
  {
    // Takes only rows with type 0 or 1, the same filter as count(), so count() gives the total to
    // page through: with 45 rows and pages of 10, offsets 0, 10, 20, 30 and 40 cover them all, the
    // last page holding 5.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT imgId,diff,rotate,date,completed,spent_time,packId,ownerId,type,version FROM saves WHERE (type=0 OR type=1) ORDER BY date DESC LIMIT ? OFFSET ?", 2);
    // limit is the LIMIT and start is the OFFSET. For example, getSaveHeaders(20, 10) skips
    // 20 rows and returns at most 10.
    query.bindLong(1, limit);
    query.bindLong(2, start);
    database.assertNotSuspendingTransaction();
    Cursor cursor = database.query(query, null);
    ArrayList list;
    try
    {
      // Read by position, as in getHeadersByPack, so the indexes follow the column list in the
      // SQL.
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        String imgId = cursor.isNull(0) ? null : cursor.getString(0);
        int diff = cursor.getInt(1);
        int rotate = cursor.getInt(2);
        long date = cursor.getLong(3);
        float completed = cursor.getFloat(4);
        long spentTime = cursor.getLong(5);
        String packId = cursor.isNull(6) ? null : cursor.getString(6);
        String ownerId = cursor.isNull(7) ? null : cursor.getString(7);
        int type = cursor.getInt(8);
        int version = cursor.getInt(9);
        list.add(new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version));
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return list;
  }

  @Override
  public final SaveHeader findSaveHeader(String paramString, int paramInt, boolean paramBoolean)
  {
    // The same lookup as findSave, but mapped to a SaveHeader without id and progress.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM saves WHERE  imgId=? AND diff=? AND rotate=?", 3);
    if (paramString == null)
      query.bindNull(1);
    else
      query.bindString(1, paramString);
    query.bindLong(2, paramInt);
    // paramBoolean goes into the rotate slot as 1 for true and 0 for false.
    query.bindLong(3, paramBoolean ? 1L : 0L);
    database.assertNotSuspendingTransaction();
    SaveHeader header = null;
    Cursor cursor = database.query(query, null);
    try
    {
      int imgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imgId");
      int diffColumn = CursorUtil.getColumnIndexOrThrow(cursor, "diff");
      int rotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rotate");
      int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int completedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
      int spentTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "spent_time");
      int packIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "packId");
      int ownerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ownerId");
      int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      // moveToFirst is false when nothing matches, leaving header null; if several rows match,
      // only the first the cursor yields is used.
      if (cursor.moveToFirst())
      {
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        int rotate = cursor.getInt(rotateColumn);
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        long spentTime = cursor.getLong(spentTimeColumn);
        String packId = cursor.isNull(packIdColumn) ? null : cursor.getString(packIdColumn);
        String ownerId = cursor.isNull(ownerIdColumn) ? null : cursor.getString(ownerIdColumn);
        int type = cursor.getInt(typeColumn);
        int version = cursor.getInt(versionColumn);
        header = new SaveHeader(imgId, diff, rotate, date, completed, spentTime, packId, ownerId, type, version);
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return header;
  }

  @Override
  public final Save findSave(String paramString, int paramInt, boolean paramBoolean)
  {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM saves WHERE  imgId=? AND diff=? AND rotate=?", 3);
    if (paramString == null)
      query.bindNull(1);
    else
      query.bindString(1, paramString);
    query.bindLong(2, paramInt);
    query.bindLong(3, paramBoolean ? 1L : 0L);
    database.assertNotSuspendingTransaction();
    Save save = null;
    Cursor cursor = database.query(query, null);
    try
    {
      int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int imgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imgId");
      int diffColumn = CursorUtil.getColumnIndexOrThrow(cursor, "diff");
      int rotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rotate");
      int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
      int completedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
      int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
      int spentTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "spent_time");
      int packIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "packId");
      int ownerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ownerId");
      int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int versionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      // As in findSaveHeader, no match returns null and only the first matching row is read.
      if (cursor.moveToFirst())
      {
        // id is read as a Long and left null when the column is NULL.
        Long id = cursor.isNull(idColumn) ? null : Long.valueOf(cursor.getLong(idColumn));
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        // rotate is rebuilt from the stored int: 0 gives false and any other value true, so a
        // stored 2 reads back as true.
        boolean rotate = cursor.getInt(rotateColumn) != 0;
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        // progress is copied out as raw bytes with getBlob; a NULL column gives a null array.
        byte[] progress = cursor.isNull(progressColumn) ? null : cursor.getBlob(progressColumn);
        long spentTime = cursor.getLong(spentTimeColumn);
        String packId = cursor.isNull(packIdColumn) ? null : cursor.getString(packIdColumn);
        String ownerId = cursor.isNull(ownerIdColumn) ? null : cursor.getString(ownerIdColumn);
        int type = cursor.getInt(typeColumn);
        int version = cursor.getInt(versionColumn);
        save = new Save(id, imgId, diff, rotate, date, completed, progress, spentTime, packId, ownerId, type, version);
      }
    }
    finally
    {
      cursor.close();
      query.release();
    }
    return save;
  }

  @Override
  public final long count()
  {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM saves WHERE (type=0 OR type=1)", 0);
    database.assertNotSuspendingTransaction();
    Cursor cursor = database.query(query, null);
    try
    {
      // COUNT(id) counts the type 0 and type 1 rows whose id is not NULL; the 0L branch covers a
      // cursor with no first row.
      return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
    }
    finally
    {
      cursor.close();
      query.release();
    }
  }

  @Override
  public final int deleteImageSaves(String imgId)
  {
    database.assertNotSuspendingTransaction();
    SharedSQLiteStatement statementHolder = deleteImageSavesStatement;
    SupportSQLiteStatement statement = statementHolder.acquire();
    if (imgId == null)
      statement.bindNull(1);
    else
      statement.bindString(1, imgId);
    int count;
    try
    {
      database.beginTransaction();
      try
      {
        // The returned count is the value of executeUpdateDelete() on deleteImageSavesStatement's
        // statement. It runs inside the same beginTransaction(), setTransactionSuccessful(),
        // endTransaction() sequence as the writes above.
        count = statement.executeUpdateDelete();
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    finally
    {
      statementHolder.release(statement);
    }
    return count;
  }
}
