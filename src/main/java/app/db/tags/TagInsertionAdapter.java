package app.db.tags;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minotec.net.puzzleplus.managers.db.entities.Tag;


public final class TagInsertionAdapter extends EntityInsertionAdapter<Tag>
{
  @Override
  public final String createQuery()
  {
    // OR REPLACE removes any row that conflicts with this one before inserting it, so saving a tag
    // with an existing id overwrites that row.
    return "INSERT OR REPLACE INTO `tags` (`id`,`tag`,`tag_display`) VALUES (?,?,?)";
  }

  public TagInsertionAdapter(RoomDatabase paramRoomDatabase)
  {
    super(paramRoomDatabase);
  }

  @Override
  public final void bind(SupportSQLiteStatement paramStatement, Tag paramObject)
  {
    // Placeholders 1 to 3 follow the column order in b(), and each null field binds NULL.
    Tag tag = paramObject;
    if (tag.getId() == null)
      paramStatement.bindNull(1);
    else
      paramStatement.bindLong(1, tag.getId().intValue());
    if (tag.getTag() == null)
      paramStatement.bindNull(2);
    else
      paramStatement.bindString(2, tag.getTag());
    if (tag.getTagDisplay() == null)
    {
      paramStatement.bindNull(3);
      // This return stops slot 3 from also being bound with bindString.
      return;
    }
    paramStatement.bindString(3, tag.getTagDisplay());
  }
}
