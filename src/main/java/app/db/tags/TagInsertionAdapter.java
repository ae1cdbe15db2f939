package app.db.tags;

import D0.e_2;

import com.minotec.net.puzzleplus.managers.db.entities.Tag;

import z0.d_2;
import z0.j;

public final class TagInsertionAdapter extends d_2
{
  @Override
  public final String b()
  {
    // OR REPLACE removes any row that conflicts with this one before inserting it, so saving a tag
    // with an existing id overwrites that row.
    return "INSERT OR REPLACE INTO `tags` (`id`,`tag`,`tag_display`) VALUES (?,?,?)";
  }

  public TagInsertionAdapter(j paramRoomDatabase)
  {
    super(paramRoomDatabase);
  }

  @Override
  public final void d(e_2 paramStatement, Object paramObject)
  {
    // Placeholders 1 to 3 follow the column order in b(), and each null field binds NULL.
    Tag tag = (Tag)paramObject;
    if (tag.getId() == null)
      paramStatement.s(1);
    else
      paramStatement.K(1, tag.getId().intValue());
    if (tag.getTag() == null)
      paramStatement.s(2);
    else
      paramStatement.i(2, tag.getTag());
    if (tag.getTagDisplay() == null)
    {
      paramStatement.s(3);
      // This return stops slot 3 from also being bound with i.
      return;
    }
    paramStatement.i(3, tag.getTagDisplay());
  }
}
