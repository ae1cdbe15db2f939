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

  public TagInsertionAdapter(RoomDatabase database)
  {
    super(database);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Tag tag)
  {
    // Placeholders 1 to 3 follow the column order in createQuery(), and each null field binds NULL.
    if (tag.getId() == null)
      statement.bindNull(1);
    else
      statement.bindLong(1, tag.getId().intValue());
    if (tag.getTag() == null)
      statement.bindNull(2);
    else
      statement.bindString(2, tag.getTag());
    if (tag.getTagDisplay() == null)
    {
      statement.bindNull(3);
      // This return stops slot 3 from also being bound with bindString.
      return;
    }
    statement.bindString(3, tag.getTagDisplay());
  }
}
