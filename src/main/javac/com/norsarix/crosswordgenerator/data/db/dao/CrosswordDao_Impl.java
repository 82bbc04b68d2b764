/*
 * Persists Crossword objects in the crosswords table through a Room database, mapping each one to
 * six columns (id, width, height, date, language, filled) and back. Writes go through three
 * statement adapters built once in the constructor, and each write runs in its own transaction.
 * Reads run a SQL query, find each column's position once per cursor, and copy every row into a
 * new Crossword. The date field goes through the shared Converters instance in both directions,
 * and the boolean filled flag is stored as 0 or 1. The inherited WithRelated operations get the
 * same transaction wrapping here.
 */
package com.norsarix.crosswordgenerator.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norsarix.crosswordgenerator.data.db.converters.Converters;
import com.norsarix.crosswordgenerator.data.db.models.Crossword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CrosswordDao_Impl extends CrosswordDao {
  /**
   * Database handle that every query and transaction in this class runs against; all three
   * adapters are bound to this same instance.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Crossword> __insertionAdapterOfCrossword;

  private final EntityDeletionOrUpdateAdapter<Crossword> __deletionAdapterOfCrossword;

  private final EntityDeletionOrUpdateAdapter<Crossword> __updateAdapterOfCrossword;

  /**
   * One Converters instance is shared by the adapters and the read methods, so dates are written
   * and read back with the same mapping.
   */
  private final Converters __converters = new Converters();

  public CrosswordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert wraps the id in nullif(?, 0), so a Crossword whose id is still 0 is inserted with
    // a NULL id instead of 0. OR ABORT makes a constraint clash throw rather than replace the
    // existing row.
    this.__insertionAdapterOfCrossword = new EntityInsertionAdapter<Crossword>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `crosswords` (`id`,`width`,`height`,`date`,`language`,`filled`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Crossword value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWidth());
        stmt.bindLong(3, value.getHeight());
        // The date is stored as the long the converter produces; the read methods turn that column
        // back into a Date with toDate.
        stmt.bindLong(4, __converters.fromDate(value.getDate()));
        if (value.getLanguage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguage());
        }
        // filled is written as 1 for true and 0 for false; the read methods treat any non-zero
        // value as true.
        final int _tmp;
        _tmp = value.getFilled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Deletion matches on id alone, so only the id of the passed object matters; its other fields
    // may differ from the stored row.
    this.__deletionAdapterOfCrossword = new EntityDeletionOrUpdateAdapter<Crossword>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `crosswords` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Crossword value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update rewrites every column, id included, on the row whose id equals the object's id.
    // Parameter 7 repeats that id for the WHERE clause, so the stored id never changes. If no row
    // has that id, no row is affected.
    this.__updateAdapterOfCrossword = new EntityDeletionOrUpdateAdapter<Crossword>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `crosswords` SET `id` = ?,`width` = ?,`height` = ?,`date` = ?,`language` = ?,`filled` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Crossword value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWidth());
        stmt.bindLong(3, value.getHeight());
        stmt.bindLong(4, __converters.fromDate(value.getDate()));
        if (value.getLanguage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguage());
        }
        final int _tmp;
        _tmp = value.getFilled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public long insert(final Crossword crossword) {
    // setTransactionSuccessful is reached only if the adapter call returns, so an exception such
    // as an aborted insert makes endTransaction roll back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, which is the stored key when the table uses an
      // integer primary key.
      final long _result = __insertionAdapterOfCrossword.insertAndReturnId(crossword);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<? extends Crossword> crosswords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so if one element fails, the rows already
      // inserted in this call are rolled back; the ids come back in list order.
      List<Long> _result = __insertionAdapterOfCrossword.insertAndReturnIdsList(crosswords);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Crossword crossword) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an id that has no row is not an error; the statement simply affects no rows.
      __deletionAdapterOfCrossword.handle(crossword);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Crossword crossword) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // _total is the number of rows changed: 1 when a row with that id exists, 0 when none does.
      _total += __updateAdapterOfCrossword.handle(crossword);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<? extends Crossword> crosswords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple adds up the affected-row counts, so updating three crosswords of which one
      // has no stored row returns 2.
      _total += __updateAdapterOfCrossword.handleMultiple(crosswords);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long saveWithRelated(final Crossword crossword) {
    // Runs the inherited method inside one transaction, so all of its database work commits
    // together or not at all. Unlike the single-statement writes, it does not call
    // assertNotSuspendingTransaction first.
    __db.beginTransaction();
    try {
      long _result = super.saveWithRelated(crossword);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWithRelated(final Crossword crossword) {
    __db.beginTransaction();
    try {
      // An exception from the inherited method skips setTransactionSuccessful, so endTransaction
      // rolls back everything that method did.
      super.deleteWithRelated(crossword);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearWithRelated(final Crossword crossword) {
    __db.beginTransaction();
    try {
      // The inherited clear works the same way: its work commits only if it returns normally.
      super.clearWithRelated(crossword);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Crossword> getAll() {
    // Rows come back newest first by stored date value; rows with equal dates come back in no
    // guaranteed order.
    final String _sql = "SELECT * FROM crosswords ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a missing column throws here instead
      // of letting the loop read the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFilled = CursorUtil.getColumnIndexOrThrow(_cursor, "filled");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List<Crossword> _result = new ArrayList<Crossword>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Crossword _item;
        _item = new Crossword();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final Date _tmpDate;
        _tmpDate = __converters.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpLanguage;
        // language may be NULL, so NULL is checked for explicitly and carried into the object as
        // null.
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item.setLanguage(_tmpLanguage);
        final boolean _tmpFilled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFilled);
        _tmpFilled = _tmp_1 != 0;
        _item.setFilled(_tmpFilled);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws, so the
      // statement always goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Crossword getById(final long id) {
    final String _sql = "SELECT * FROM crosswords WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a query argument at index 1 rather than joined into the SQL text.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFilled = CursorUtil.getColumnIndexOrThrow(_cursor, "filled");
      final Crossword _result;
      // Only the first row is read. When no row has the id, moveToFirst fails and the method
      // returns null.
      if (_cursor.moveToFirst()) {
        _result = new Crossword();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final Date _tmpDate;
        _tmpDate = __converters.toDate(_tmp);
        _result.setDate(_tmpDate);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _result.setLanguage(_tmpLanguage);
        final boolean _tmpFilled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFilled);
        _tmpFilled = _tmp_1 != 0;
        _result.setFilled(_tmpFilled);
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
  public Crossword getLast() {
    // LIMIT 1 after descending date order picks the crossword with the latest date; an empty table
    // makes the method return null.
    final String _sql = "SELECT * FROM crosswords ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfFilled = CursorUtil.getColumnIndexOrThrow(_cursor, "filled");
      final Crossword _result;
      if (_cursor.moveToFirst()) {
        _result = new Crossword();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final Date _tmpDate;
        _tmpDate = __converters.toDate(_tmp);
        _result.setDate(_tmpDate);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _result.setLanguage(_tmpLanguage);
        final boolean _tmpFilled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFilled);
        _tmpFilled = _tmp_1 != 0;
        _result.setFilled(_tmpFilled);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Declares that this DAO needs no type converters passed in from outside; the Converters it uses
   * is created in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
