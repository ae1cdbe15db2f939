/*
 * Reads and writes the tags table through Room's runtime helpers on the database passed to the
 * constructor. Each query method acquires a RoomSQLiteQuery, binds its arguments by 1-based index,
 * runs it through database.query, turns each cursor row into a Tag, and closes the cursor and
 * releases the query in a finally block. The two write methods reuse statement holders created
 * once in the constructor and wrap their work in a transaction. Every method first asserts that no
 * suspending transaction is active.
 */
package app.db.tags;

import androidx.room.util.StringUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import statements.ClearTagsStatement;

import android.database.Cursor;

import com.minotec.net.puzzleplus.managers.db.JigsawDatabase_Impl;
import com.minotec.net.puzzleplus.managers.db.daos.TagsDao;
import com.minotec.net.puzzleplus.managers.db.entities.Tag;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;

public final class TagsDaoImpl extends TagsDao {
    /**
     * Shared by every method: all queries and transactions, and both statement holders below, run
     * against this database.
     */
    public final JigsawDatabase_Impl database;
    /**
     * Built once and reused by insertTags, which acquires its statement, binds each Tag into it
     * and releases it afterwards.
     */
    public final TagInsertionAdapter insertionAdapter;
    public final ClearTagsStatement clearTagsStatement;

    public TagsDaoImpl(final JigsawDatabase_Impl database) {
        this.database = database;
        this.insertionAdapter = new TagInsertionAdapter(database);
        this.clearTagsStatement = new ClearTagsStatement(database, 1);
    }

    @Override
    public final void clearTags() {
        // make sure no suspending transaction is running
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in the outer
        // finally, so it goes back to clearTagsStatement even when the delete or the transaction
        // throws.
        final SupportSQLiteStatement _stmt = this.clearTagsStatement.acquire();
        try {
            // begin, mark successful and end the transaction around the delete
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                // Reached only if the delete returns without throwing; otherwise endTransaction
                // ends a transaction that was never marked successful, and the delete is rolled
                // back.
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.clearTagsStatement.release(_stmt);
        }
    }

    @Override
    public final ArrayList getCachedTags() {
        // Selects every column, so the column indexes are looked up by name below; rows come back
        // sorted by tag in ascending order.
        final String _sql = "SELECT * FROM tags ORDER BY tag ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement, null);
        try {
            // getColumnIndexOrThrow fails at once if a named column is absent, instead of reading
            // a wrong index later.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfTagDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_display");
            // Capacity is preset to the row count. An empty table yields an empty list, never
            // null.
            final ArrayList<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item;
                final Integer _tmpId;
                // Each column is checked for SQL NULL first, so a missing id stays a null Integer
                // instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpTag;
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = _cursor.getString(_cursorIndexOfTag);
                }
                final String _tmpTagDisplay;
                if (_cursor.isNull(_cursorIndexOfTagDisplay)) {
                    _tmpTagDisplay = null;
                } else {
                    _tmpTagDisplay = _cursor.getString(_cursorIndexOfTagDisplay);
                }
                _item = new Tag(_tmpId, _tmpTag, _tmpTagDisplay);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to Room, on success and on
            // exception alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final ArrayList getTagsByIds(final List<String> ids) {
        // The IN list is built at run time because its length depends on ids. For ids ["a", "b"]
        // the SQL becomes SELECT tag,tag_display FROM tags WHERE tag IN (?,?) COLLATE NOCASE, with
        // two bound arguments.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT tag,tag_display FROM tags WHERE tag IN (");
        final int _inputSize = ids.size();
        // append one "?" placeholder per argument
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") COLLATE NOCASE");
        final String _sql = _stringBuilder.toString();
        // One argument slot per id, matching the placeholders appended above. An empty list gives
        // zero slots and zero placeholders.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound in list order starting at index 1. A null id is bound as SQL NULL
        // rather than skipped, so the indexes stay aligned with the placeholders.
        for (final String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement, null);
        try {
            final ArrayList<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item_1;
                final String _tmpTag;
                // Columns are read by position, 0 for tag and 1 for tag_display, following the
                // SELECT order; reordering the SELECT would swap the two fields.
                if (_cursor.isNull(0)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = _cursor.getString(0);
                }
                final String _tmpTagDisplay;
                if (_cursor.isNull(1)) {
                    _tmpTagDisplay = null;
                } else {
                    _tmpTagDisplay = _cursor.getString(1);
                }
                // id is not selected, so every Tag returned here has a null id.
                _item_1 = new Tag(null, _tmpTag, _tmpTagDisplay);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final ArrayList searchTags(final String keyword) {
        // The keyword is bound into LIKE as given, with no wildcards added. A caller passing
        // "red%" gets displays starting with red, while "red" alone matches only that exact
        // display text.
        final String _sql = "SELECT tag,tag_display FROM tags WHERE tag_display LIKE ? COLLATE NOCASE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null keyword is bound as SQL NULL; LIKE against NULL matches no row, so the result is
        // then an empty list.
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement, null);
        try {
            final ArrayList<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item;
                final String _tmpTag;
                if (_cursor.isNull(0)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = _cursor.getString(0);
                }
                final String _tmpTagDisplay;
                if (_cursor.isNull(1)) {
                    _tmpTagDisplay = null;
                } else {
                    _tmpTagDisplay = _cursor.getString(1);
                }
                _item = new Tag(null, _tmpTag, _tmpTagDisplay);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query and row mapping as getTagsByIds, but the parameter is a raw ArrayList whose
     * elements are cast to String while binding. A non-String element throws ClassCastException
     * before the query runs.
     */
    @Override
    public final ArrayList filterTags(final ArrayList ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT tag,tag_display FROM tags WHERE tag IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") COLLATE NOCASE");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : (ArrayList<String>) ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement, null);
        try {
            final ArrayList<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item_1;
                final String _tmpTag;
                if (_cursor.isNull(0)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = _cursor.getString(0);
                }
                final String _tmpTagDisplay;
                if (_cursor.isNull(1)) {
                    _tmpTagDisplay = null;
                } else {
                    _tmpTagDisplay = _cursor.getString(1);
                }
                // As in getTagsByIds, the id is left null because only tag and tag_display are
                // selected.
                _item_1 = new Tag(null, _tmpTag, _tmpTagDisplay);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final Tag findTagByName(final String name) {
        // Compares tag_display for equality under NOCASE collation, so displays that differ only
        // in ASCII letter case match; for example, "Cats" finds "cats".
        final String _sql = "SELECT tag,tag_display FROM tags WHERE tag_display=? COLLATE NOCASE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The name is bound directly, without the null branch that the other queries use.
        _statement.bindString(_argIndex, name);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = database.query(_statement, null);
        try {
            final Tag _result;
            // moveToFirst returns false on an empty result, which leads to the null return. When
            // several rows match, only the first is mapped.
            if (_cursor.moveToFirst()) {
                final String _tmpTag;
                if (_cursor.isNull(0)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = _cursor.getString(0);
                }
                final String _tmpTagDisplay;
                if (_cursor.isNull(1)) {
                    _tmpTagDisplay = null;
                } else {
                    _tmpTagDisplay = _cursor.getString(1);
                }
                _result = new Tag(null, _tmpTag, _tmpTagDisplay);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void insertTags(final ArrayList entities) {
        this.database.assertNotSuspendingTransaction();
        // One transaction covers the whole batch. If any cast or insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row inserted so
        // far.
        this.database.beginTransaction();
        try {
            final SupportSQLiteStatement _stmt = this.insertionAdapter.acquire();
            try {
                // bind and insert every entity with the shared statement
                for (final Object _entity : entities) {
                    // Each element is cast to Tag, so the raw list must hold only Tag objects.
                    this.insertionAdapter.bind(_stmt, (Tag) _entity);
                    _stmt.executeInsert();
                }
            } finally {
                // The statement is handed back before the transaction is marked successful and
                // ended. An empty list acquires and releases it without inserting anything.
                this.insertionAdapter.release(_stmt);
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
