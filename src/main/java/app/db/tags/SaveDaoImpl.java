package app.db.tags;

import D0.e_2;

import adapters.CountDeleteStatement;
import adapters.EntityDeletionAdapter2;
import adapters.EntityUpdateAdapter;
import adapters.ProgressUpdateAdapter;
import adapters.SaveInsertionAdapter;

import android.database.Cursor;

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase_Impl;
import com.minotec.net.puzzleplus.managers.db.entities.Save;
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader;

import java.util.ArrayList;

import z0.j;
import z0.l_2;
import z0.n_2;

/**
 * Every method calls b() on the database first. Every cursor, query and statement is closed or
 * handed back in a finally block, so a failing call leaves none of them open.
 */
public final class SaveDaoImpl extends SaveRepository
{
  /**
   * Holds the database given to the constructor. Every query and statement below runs against it.
   */
  public final JigsawDatabase_Impl deleteAll;
  public final CountDeleteStatement countDeleteAdapter;
  public final EntityDeletionAdapter2 deleteAdapter;
  public final EntityUpdateAdapter updateAdapter;
  public final SaveInsertionAdapter insertionAdapter;
  public final ProgressUpdateAdapter progressUpdateAdapter;

  public SaveDaoImpl(JigsawDatabase_Impl paramJigsawDatabase_Impl)
  {
    deleteAll = paramJigsawDatabase_Impl;
    insertionAdapter = new SaveInsertionAdapter(paramJigsawDatabase_Impl, 1);
    updateAdapter = new EntityUpdateAdapter(paramJigsawDatabase_Impl, 1);
    deleteAdapter = new EntityDeletionAdapter2(paramJigsawDatabase_Impl, 1);
    progressUpdateAdapter = new ProgressUpdateAdapter(paramJigsawDatabase_Impl, 2);
    countDeleteAdapter = new CountDeleteStatement(paramJigsawDatabase_Impl, 1);
  }

  /**
   * Executes the statement from updateAdapter with no bound arguments.
   */
  @Override
  public final void clearAll()
  {
    j database = deleteAll;
    database.b();
    n_2 statementHolder = updateAdapter;
    e_2 statement = statementHolder.a();
    // The inner finally calls j() even when n() or m() throws, and m() is skipped in that case.
    // The outer finally then hands the statement back with c(statement) whatever happened.
    try
    {
      database.c();
      try
      {
        statement.n();
        database.m();
      }
      finally
      {
        database.j();
      }
    }
    finally
    {
      statementHolder.c(statement);
    }
  }

  @Override
  public final void deletePack(String paramString)
  {
    j database = deleteAll;
    database.b();
    n_2 statementHolder = deleteAdapter;
    e_2 statement = statementHolder.a();
    // A null pack id is bound with s(1) instead of i(1). The same pattern applies wherever a
    // string may be null.
    if (paramString == null)
      statement.s(1);
    else
      statement.i(1, paramString);
    try
    {
      database.c();
      try
      {
        statement.n();
        database.m();
      }
      finally
      {
        database.j();
      }
    }
    finally
    {
      statementHolder.c(statement);
    }
  }

  @Override
  public final long insertSave(Save paramSave)
  {
    j database = deleteAll;
    database.b();
    // Here c() runs before the statement is taken, and the statement is handed back before m().
    // The rowId from b0() is returned only if nothing threw.
    database.c();
    long rowId;
    try
    {
      SaveInsertionAdapter adapter = insertionAdapter;
      e_2 statement = adapter.a();
      try
      {
        adapter.d(statement, paramSave);
        rowId = statement.b0();
      }
      finally
      {
        adapter.c(statement);
      }
      database.m();
    }
    finally
    {
      database.j();
    }
    return rowId;
  }

  @Override
  public final void updateSave(int paramInt1, int paramInt2, String paramString)
  {
    j database = deleteAll;
    database.b();
    n_2 statementHolder = progressUpdateAdapter;
    e_2 statement = statementHolder.a();
    if (paramString == null)
      statement.s(1);
    else
      statement.i(1, paramString);
    // Slot 1 takes the string, slot 2 takes paramInt1 and slot 3 takes paramInt2. Swapping the two
    // ints swaps their placeholders.
    statement.K(2, paramInt1);
    statement.K(3, paramInt2);
    try
    {
      database.c();
      try
      {
        statement.n();
        database.m();
      }
      finally
      {
        database.j();
      }
    }
    finally
    {
      statementHolder.c(statement);
    }
  }

  @Override
  public final ArrayList getAllSaves()
  {
    // In every query here, the first argument to l_2.b equals the number of ? placeholders: 0, 1,
    // 2 or 3. Keep them in step when editing the SQL.
    l_2 query = l_2.b(0, "SELECT * FROM saves ORDER BY date DESC");
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
    ArrayList list;
    try
    {
      // SELECT * gives no fixed column order, so each index is looked up by name.
      int imgIdColumn = B0.a_2.a(cursor, "imgId");
      int diffColumn = B0.a_2.a(cursor, "diff");
      int rotateColumn = B0.a_2.a(cursor, "rotate");
      int dateColumn = B0.a_2.a(cursor, "date");
      int completedColumn = B0.a_2.a(cursor, "completed");
      int spentTimeColumn = B0.a_2.a(cursor, "spent_time");
      int packIdColumn = B0.a_2.a(cursor, "packId");
      int ownerIdColumn = B0.a_2.a(cursor, "ownerId");
      int typeColumn = B0.a_2.a(cursor, "type");
      int versionColumn = B0.a_2.a(cursor, "version");
      // The list is presized from getCount. Rows arrive newest first by date.
      list = new ArrayList(cursor.getCount());
      while (cursor.moveToNext())
      {
        // Text columns are checked with isNull first, so SQL NULL becomes Java null.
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
      query.l();
    }
    return list;
  }

  @Override
  public final ArrayList getAllSaveHeaders()
  {
    // With % on both sides, gal_base can appear anywhere in imgId. In LIKE, the _ matches any
    // single character, so galXbase also matches.
    l_2 query = l_2.b(0, "SELECT * FROM saves WHERE imgId LIKE '%gal_base%' ORDER BY date DESC");
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
    ArrayList list;
    try
    {
      int imgIdColumn = B0.a_2.a(cursor, "imgId");
      int diffColumn = B0.a_2.a(cursor, "diff");
      int rotateColumn = B0.a_2.a(cursor, "rotate");
      int dateColumn = B0.a_2.a(cursor, "date");
      int completedColumn = B0.a_2.a(cursor, "completed");
      int spentTimeColumn = B0.a_2.a(cursor, "spent_time");
      int packIdColumn = B0.a_2.a(cursor, "packId");
      int ownerIdColumn = B0.a_2.a(cursor, "ownerId");
      int typeColumn = B0.a_2.a(cursor, "type");
      int versionColumn = B0.a_2.a(cursor, "version");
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
      query.l();
    }
    return list;
  }

  @Override
  public final ArrayList getHeadersByPack(String paramString)
  {
    // The explicit column list fixes the order, so the cursor is read by index 0 to 9 in exactly
    // this sequence.
    l_2 query = l_2.b(1, "SELECT imgId,diff,rotate,date,completed,spent_time,packId,ownerId,type,version FROM saves WHERE packId=?");
    query.i(1, paramString);
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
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
      query.l();
    }
    return list;
  }

  @Override
  public final ArrayList getRecentHeaders(int paramInt)
  {
    // GROUP BY imgId yields one row per image. With no aggregate, SQLite takes the other columns
    // from an arbitrary row of each group. Only type 0 is included.
    l_2 query = l_2.b(2, "SELECT * FROM saves WHERE type=0 GROUP BY imgId ORDER BY date DESC LIMIT ? OFFSET ?");
    query.K(1, paramInt);
    // The offset is fixed at 0, so this returns at most paramInt groups, newest first.
    query.K(2, 0);
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
    ArrayList list;
    try
    {
      int imgIdColumn = B0.a_2.a(cursor, "imgId");
      int diffColumn = B0.a_2.a(cursor, "diff");
      int rotateColumn = B0.a_2.a(cursor, "rotate");
      int dateColumn = B0.a_2.a(cursor, "date");
      int completedColumn = B0.a_2.a(cursor, "completed");
      int spentTimeColumn = B0.a_2.a(cursor, "spent_time");
      int packIdColumn = B0.a_2.a(cursor, "packId");
      int ownerIdColumn = B0.a_2.a(cursor, "ownerId");
      int typeColumn = B0.a_2.a(cursor, "type");
      int versionColumn = B0.a_2.a(cursor, "version");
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
      query.l();
    }
    return list;
  }

  @Override
  public final ArrayList getSaveHeaders(int paramInt, long paramLong)
  {
    // Only types 0 and 1 are included. The explicit column list makes the index reads below line
    // up.
    l_2 query = l_2.b(2, "SELECT imgId,diff,rotate,date,completed,spent_time,packId,ownerId,type,version FROM saves WHERE (type=0 OR type=1) ORDER BY date DESC LIMIT ? OFFSET ?");
    // paramLong is the LIMIT and paramInt is the OFFSET. For example, getSaveHeaders(20, 10) skips
    // 20 rows and returns at most 10.
    query.K(1, paramLong);
    query.K(2, paramInt);
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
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
      query.l();
    }
    return list;
  }

  @Override
  public final SaveHeader findSaveHeader(String paramString, int paramInt, boolean paramBoolean)
  {
    l_2 query = l_2.b(3, "SELECT * FROM saves WHERE  imgId=? AND diff=? AND rotate=?");
    // A null imgId binds NULL. Since imgId=NULL is never true in SQL, a null argument matches no
    // row.
    if (paramString == null)
      query.s(1);
    else
      query.i(1, paramString);
    query.K(2, paramInt);
    // rotate is matched as 1 for true and 0 for false.
    query.K(3, paramBoolean ? 1L : 0L);
    j database = deleteAll;
    database.b();
    SaveHeader header = null;
    Cursor cursor = database.l(query, null);
    try
    {
      int imgIdColumn = B0.a_2.a(cursor, "imgId");
      int diffColumn = B0.a_2.a(cursor, "diff");
      int rotateColumn = B0.a_2.a(cursor, "rotate");
      int dateColumn = B0.a_2.a(cursor, "date");
      int completedColumn = B0.a_2.a(cursor, "completed");
      int spentTimeColumn = B0.a_2.a(cursor, "spent_time");
      int packIdColumn = B0.a_2.a(cursor, "packId");
      int ownerIdColumn = B0.a_2.a(cursor, "ownerId");
      int typeColumn = B0.a_2.a(cursor, "type");
      int versionColumn = B0.a_2.a(cursor, "version");
      // Only the first matching row is read. The result is null when nothing matches.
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
      query.l();
    }
    return header;
  }

  @Override
  public final Save findSave(String paramString, int paramInt, boolean paramBoolean)
  {
    l_2 query = l_2.b(3, "SELECT * FROM saves WHERE  imgId=? AND diff=? AND rotate=?");
    if (paramString == null)
      query.s(1);
    else
      query.i(1, paramString);
    query.K(2, paramInt);
    query.K(3, paramBoolean ? 1L : 0L);
    j database = deleteAll;
    database.b();
    Save save = null;
    Cursor cursor = database.l(query, null);
    try
    {
      int idColumn = B0.a_2.a(cursor, "id");
      int imgIdColumn = B0.a_2.a(cursor, "imgId");
      int diffColumn = B0.a_2.a(cursor, "diff");
      int rotateColumn = B0.a_2.a(cursor, "rotate");
      int dateColumn = B0.a_2.a(cursor, "date");
      int completedColumn = B0.a_2.a(cursor, "completed");
      int progressColumn = B0.a_2.a(cursor, "progress");
      int spentTimeColumn = B0.a_2.a(cursor, "spent_time");
      int packIdColumn = B0.a_2.a(cursor, "packId");
      int ownerIdColumn = B0.a_2.a(cursor, "ownerId");
      int typeColumn = B0.a_2.a(cursor, "type");
      int versionColumn = B0.a_2.a(cursor, "version");
      if (cursor.moveToFirst())
      {
        Long id = cursor.isNull(idColumn) ? null : Long.valueOf(cursor.getLong(idColumn));
        String imgId = cursor.isNull(imgIdColumn) ? null : cursor.getString(imgIdColumn);
        int diff = cursor.getInt(diffColumn);
        // Save turns the stored rotate back into a boolean, where any non-zero value is true.
        // SaveHeader keeps the raw int.
        boolean rotate = cursor.getInt(rotateColumn) != 0;
        long date = cursor.getLong(dateColumn);
        float completed = cursor.getFloat(completedColumn);
        // progress and id stay null when the column is NULL.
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
      query.l();
    }
    return save;
  }

  @Override
  public final long count()
  {
    l_2 query = l_2.b(0, "SELECT COUNT(id) FROM saves WHERE (type=0 OR type=1)");
    j database = deleteAll;
    database.b();
    Cursor cursor = database.l(query, null);
    try
    {
      // COUNT(id) skips rows whose id is NULL. The 0L branch only covers an empty cursor.
      return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
    }
    finally
    {
      cursor.close();
      query.l();
    }
  }

  @Override
  public final int countByPack(String paramString)
  {
    j database = deleteAll;
    database.b();
    n_2 statementHolder = countDeleteAdapter;
    e_2 statement = statementHolder.a();
    if (paramString == null)
      statement.s(1);
    else
      statement.i(1, paramString);
    int count;
    try
    {
      database.c();
      try
      {
        // The returned count is the value of n() on countDeleteAdapter's statement. It runs inside
        // the same c(), m(), j() sequence as the writes above.
        count = statement.n();
        database.m();
      }
      finally
      {
        database.j();
      }
    }
    finally
    {
      statementHolder.c(statement);
    }
    return count;
  }
}
