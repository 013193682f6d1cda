/*
 * Persists and reads `Trip` rows in the SQLite table `trip` through Room, as the implementation of
 * the `TripDao` interface. The constructor builds five reusable statement adapters: three inserts
 * that differ only in their conflict clause, one delete and one full-row update. Each write method
 * wraps its adapter in a transaction, and each read binds its argument, runs a query and copies
 * cursor columns back into `Trip` fields. Every statement and reader relies on the same fixed
 * order of 21 columns. Changing a column means updating all five binders and both row readers
 * together.
 */
package com.solronia.taxifare.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one `RoomDatabase` and five adapters that live as long as this object. The write methods
 * only pick an adapter and handle the transaction, so the SQL and the binding order are defined
 * once, in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TripDao_Impl implements TripDao {
  // Database that every adapter and query runs against. All transactions here are begun and ended
  // on it.
  private final RoomDatabase db;

  // Plain insert that aborts on a constraint conflict, used by `insertTrip`.
  private final EntityInsertionAdapter<Trip> insertionAdapterOfTrip;

  // Insert that silently skips a row when it would break a constraint, used by
  // `insertTripOrIgnore`.
  private final EntityInsertionAdapter<Trip> insertionAdapterOfTripOrIgnore;

  // Insert that replaces the conflicting row, used by `insertTripOrUpdate`.
  private final EntityInsertionAdapter<Trip> insertionAdapterOfTripOrUpdate;

  // Deletes the row whose `startTime` equals the given trip's `startTime`; no other field is
  // consulted.
  private final EntityDeletionOrUpdateAdapter<Trip> deletionAdapterOfTrip;

  // Rewrites every column of the row matched by `startTime`, used by `updateTrip`.
  private final EntityDeletionOrUpdateAdapter<Trip> updateAdapterOfTrip;

  // Builds each adapter from two parts: a `createQuery` SQL string and a `bind` routine that fills
  // its `?` placeholders from a `Trip`. The adapters are held in final fields, so the same
  // statements are reused by later calls.
  public TripDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(db) {
      @Override
      public String createQuery() {
        // Bind index n fills the n-th listed column: `startTime` is 1, `endTime` 2, the
        // coordinates 3 to 6, and so on up to `image` at 21. The 21 `?` placeholders must stay in
        // step with the column list and with `bind` below.
        return "INSERT OR ABORT INTO `trip` (`startTime`,`endTime`,`startLat`,`startLng`,`endLat`,`endLng`,`distance`,`duration`,`waitingDuration`,`movingDistance`,`cost1`,`cur1`,`name1`,`method1`,`unit1`,`cost2`,`cur2`,`name2`,`method2`,`unit2`,`image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // `startTime` and `endTime` are bound directly with `bindLong` and have no NULL branch,
        // unlike every column after them.
        stmt.bindLong(1, value.startTime);
        stmt.bindLong(2, value.endTime);
        // Each nullable field follows the same pattern: a Java null becomes SQL NULL, and any
        // other value is bound by type. For example, a trip with no recorded start latitude stores
        // NULL in column 3 instead of 0.0.
        if (value.startLat == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.startLat);
        }
        if (value.startLng == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.startLng);
        }
        if (value.endLat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.endLat);
        }
        if (value.endLng == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.endLng);
        }
        if (value.distance == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.distance);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.duration);
        }
        if (value.waitingDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.waitingDuration);
        }
        if (value.movingDistance == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.movingDistance);
        }
        // Columns 11 to 15 hold the first cost group: a numeric `cost1` followed by four text
        // fields. Columns 16 to 20 repeat the same layout for the second group.
        if (value.cost1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.cost1);
        }
        if (value.cur1 == null) {
          stmt.bindNull(12);
        } else {
          // Text fields are bound with `bindString` and are never converted. An empty string is
          // stored as an empty string, not as NULL.
          stmt.bindString(12, value.cur1);
        }
        if (value.name1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.name1);
        }
        if (value.method1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.method1);
        }
        if (value.unit1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.unit1);
        }
        if (value.cost2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.cost2);
        }
        if (value.cur2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.cur2);
        }
        if (value.name2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.name2);
        }
        if (value.method2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.method2);
        }
        if (value.unit2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.unit2);
        }
        if (value.image == null) {
          stmt.bindNull(21);
        } else {
          // `image` is stored as a BLOB from the raw byte array. `findTrip` and `findTripIndex`
          // read it back with `getBlob`.
          stmt.bindBlob(21, value.image);
        }
      }
    };
    this.insertionAdapterOfTripOrIgnore = new EntityInsertionAdapter<Trip>(db) {
      @Override
      public String createQuery() {
        // Same columns and binding as the abort insert. On a constraint conflict, SQLite drops
        // this row and raises no error, so `insertTripOrIgnore` cannot tell whether the trip was
        // written.
        return "INSERT OR IGNORE INTO `trip` (`startTime`,`endTime`,`startLat`,`startLng`,`endLat`,`endLng`,`distance`,`duration`,`waitingDuration`,`movingDistance`,`cost1`,`cur1`,`name1`,`method1`,`unit1`,`cost2`,`cur2`,`name2`,`method2`,`unit2`,`image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.startTime);
        stmt.bindLong(2, value.endTime);
        if (value.startLat == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.startLat);
        }
        if (value.startLng == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.startLng);
        }
        if (value.endLat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.endLat);
        }
        if (value.endLng == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.endLng);
        }
        if (value.distance == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.distance);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.duration);
        }
        if (value.waitingDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.waitingDuration);
        }
        if (value.movingDistance == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.movingDistance);
        }
        if (value.cost1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.cost1);
        }
        if (value.cur1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.cur1);
        }
        if (value.name1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.name1);
        }
        if (value.method1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.method1);
        }
        if (value.unit1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.unit1);
        }
        if (value.cost2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.cost2);
        }
        if (value.cur2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.cur2);
        }
        if (value.name2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.name2);
        }
        if (value.method2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.method2);
        }
        if (value.unit2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.unit2);
        }
        if (value.image == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindBlob(21, value.image);
        }
      }
    };
    this.insertionAdapterOfTripOrUpdate = new EntityInsertionAdapter<Trip>(db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, SQLite deletes the existing row and inserts this one, so every
        // column takes the new trip's values. No column is merged from the old row.
        return "INSERT OR REPLACE INTO `trip` (`startTime`,`endTime`,`startLat`,`startLng`,`endLat`,`endLng`,`distance`,`duration`,`waitingDuration`,`movingDistance`,`cost1`,`cur1`,`name1`,`method1`,`unit1`,`cost2`,`cur2`,`name2`,`method2`,`unit2`,`image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.startTime);
        stmt.bindLong(2, value.endTime);
        if (value.startLat == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.startLat);
        }
        if (value.startLng == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.startLng);
        }
        if (value.endLat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.endLat);
        }
        if (value.endLng == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.endLng);
        }
        if (value.distance == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.distance);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.duration);
        }
        if (value.waitingDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.waitingDuration);
        }
        if (value.movingDistance == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.movingDistance);
        }
        if (value.cost1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.cost1);
        }
        if (value.cur1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.cur1);
        }
        if (value.name1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.name1);
        }
        if (value.method1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.method1);
        }
        if (value.unit1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.unit1);
        }
        if (value.cost2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.cost2);
        }
        if (value.cur2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.cur2);
        }
        if (value.name2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.name2);
        }
        if (value.method2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.method2);
        }
        if (value.unit2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.unit2);
        }
        if (value.image == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindBlob(21, value.image);
        }
      }
    };
    this.deletionAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(db) {
      @Override
      public String createQuery() {
        // The row is chosen only by `startTime`. Two `Trip` objects with the same `startTime` but
        // different other fields delete the same row.
        return "DELETE FROM `trip` WHERE `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // Only the key value is bound. The rest of the `Trip` is ignored, so a caller needs
        // nothing but `startTime` to delete a row.
        stmt.bindLong(1, value.startTime);
      }
    };
    this.updateAdapterOfTrip = new EntityDeletionOrUpdateAdapter<Trip>(db) {
      @Override
      public String createQuery() {
        // Has 22 placeholders: 21 for the new values in the insert column order, then one more for
        // the `WHERE` key.
        return "UPDATE OR ABORT `trip` SET `startTime` = ?,`endTime` = ?,`startLat` = ?,`startLng` = ?,`endLat` = ?,`endLng` = ?,`distance` = ?,`duration` = ?,`waitingDuration` = ?,`movingDistance` = ?,`cost1` = ?,`cur1` = ?,`name1` = ?,`method1` = ?,`unit1` = ?,`cost2` = ?,`cur2` = ?,`name2` = ?,`method2` = ?,`unit2` = ?,`image` = ? WHERE `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.startTime);
        stmt.bindLong(2, value.endTime);
        if (value.startLat == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.startLat);
        }
        if (value.startLng == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.startLng);
        }
        if (value.endLat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.endLat);
        }
        if (value.endLng == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.endLng);
        }
        if (value.distance == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.distance);
        }
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.duration);
        }
        if (value.waitingDuration == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.waitingDuration);
        }
        if (value.movingDistance == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.movingDistance);
        }
        if (value.cost1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.cost1);
        }
        if (value.cur1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.cur1);
        }
        if (value.name1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.name1);
        }
        if (value.method1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.method1);
        }
        if (value.unit1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.unit1);
        }
        if (value.cost2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.cost2);
        }
        if (value.cur2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.cur2);
        }
        if (value.name2 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.name2);
        }
        if (value.method2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.method2);
        }
        if (value.unit2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.unit2);
        }
        if (value.image == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindBlob(21, value.image);
        }
        // Index 22 reuses the trip's own `startTime` as the match key, so the update targets the
        // row whose key equals the value now in the object. If a caller changes `startTime` from
        // 100 to 200 before calling, the row at 200 is rewritten, or none at all, while the row at
        // 100 stays as it was.
        stmt.bindLong(22, value.startTime);
      }
    };
  }

  // Inserts one trip with abort semantics. A conflicting row makes the insert throw, and the
  // exception passes through to the caller.
  @Override
  public void insertTrip(final Trip trip) {
    // Room check that fails fast when a coroutine-based transaction is open but this call is not
    // running inside it.
    db.assertNotSuspendingTransaction();
    // The transaction makes the write all-or-nothing. If `insert` throws,
    // `setTransactionSuccessful` is skipped and `endTransaction` rolls the write back.
    db.beginTransaction();
    try {
      insertionAdapterOfTrip.insert(trip);
      // Marks the work to be committed. This must come after the write and before `endTransaction`
      // for the insert to persist.
      db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the transaction opened above is always closed. It
      // commits only if it was marked successful.
      db.endTransaction();
    }
  }

  // Same transaction wrapping as `insertTrip`, but a conflicting row is skipped instead of raising
  // an error.
  @Override
  public void insertTripOrIgnore(final Trip trip) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfTripOrIgnore.insert(trip);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Same transaction wrapping as `insertTrip`, but a conflicting row is replaced by the given
  // trip.
  @Override
  public void insertTripOrUpdate(final Trip trip) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfTripOrUpdate.insert(trip);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Deletes by `startTime` inside a transaction. `handle` returns the number of affected rows, and
  // that count is dropped here, so deleting a missing trip does nothing and reports nothing.
  @Override
  public void delete(final Trip trip) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapterOfTrip.handle(trip);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Updates the row whose `startTime` matches the trip's current `startTime`. As with delete, the
  // affected-row count from `handle` is not returned, so an update that matches no row passes
  // silently.
  @Override
  public void updateTrip(final Trip trip) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      updateAdapterOfTrip.handle(trip);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Returns every row whose `startTime` equals `tripId`, as a list. The list is empty when nothing
  // matches, and it is never null.
  @Override
  public List<Trip> findTrip(final long tripId) {
    final String _sql = "SELECT * FROM trip WHERE startTime = ?";
    // Takes a query object with one argument slot. It is handed back by `release` in the `finally`
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding is 1-based, so `_argIndex` 1 fills the single `?` in the `WHERE` clause.
    _statement.bindLong(_argIndex, tripId);
    db.assertNotSuspendingTransaction();
    // Runs the query directly on the database. The `false` asks for no cursor copy, and the `null`
    // means the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop, so `SELECT *` keeps
      // working if the table's column order differs from the insert list. If a column is missing,
      // the lookup throws instead of reading the wrong field.
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "startLat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "startLng");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "endLat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "endLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWaitingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "waitingDuration");
      final int _cursorIndexOfMovingDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDistance");
      final int _cursorIndexOfCost1 = CursorUtil.getColumnIndexOrThrow(_cursor, "cost1");
      final int _cursorIndexOfCur1 = CursorUtil.getColumnIndexOrThrow(_cursor, "cur1");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfMethod1 = CursorUtil.getColumnIndexOrThrow(_cursor, "method1");
      final int _cursorIndexOfUnit1 = CursorUtil.getColumnIndexOrThrow(_cursor, "unit1");
      final int _cursorIndexOfCost2 = CursorUtil.getColumnIndexOrThrow(_cursor, "cost2");
      final int _cursorIndexOfCur2 = CursorUtil.getColumnIndexOrThrow(_cursor, "cur2");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfMethod2 = CursorUtil.getColumnIndexOrThrow(_cursor, "method2");
      final int _cursorIndexOfUnit2 = CursorUtil.getColumnIndexOrThrow(_cursor, "unit2");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      // Sizes the list from the cursor's row count so adding rows does not grow it.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // Builds a fresh `Trip` for each row. With no matches, the loop body never runs and the
      // empty list is returned.
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        // Key and end time are read with `getLong` and no null check, mirroring how they are bound
        // on insert.
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        // Each nullable column is checked with `isNull` before it is read. This matters because
        // `getDouble` on a NULL would give 0.0 and lose the difference between "absent" and zero.
        if (_cursor.isNull(_cursorIndexOfStartLat)) {
          _item.startLat = null;
        } else {
          _item.startLat = _cursor.getDouble(_cursorIndexOfStartLat);
        }
        if (_cursor.isNull(_cursorIndexOfStartLng)) {
          _item.startLng = null;
        } else {
          _item.startLng = _cursor.getDouble(_cursorIndexOfStartLng);
        }
        if (_cursor.isNull(_cursorIndexOfEndLat)) {
          _item.endLat = null;
        } else {
          _item.endLat = _cursor.getDouble(_cursorIndexOfEndLat);
        }
        if (_cursor.isNull(_cursorIndexOfEndLng)) {
          _item.endLng = null;
        } else {
          _item.endLng = _cursor.getDouble(_cursorIndexOfEndLng);
        }
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _item.distance = null;
        } else {
          _item.distance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getDouble(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfWaitingDuration)) {
          _item.waitingDuration = null;
        } else {
          _item.waitingDuration = _cursor.getDouble(_cursorIndexOfWaitingDuration);
        }
        if (_cursor.isNull(_cursorIndexOfMovingDistance)) {
          _item.movingDistance = null;
        } else {
          _item.movingDistance = _cursor.getDouble(_cursorIndexOfMovingDistance);
        }
        if (_cursor.isNull(_cursorIndexOfCost1)) {
          _item.cost1 = null;
        } else {
          _item.cost1 = _cursor.getDouble(_cursorIndexOfCost1);
        }
        if (_cursor.isNull(_cursorIndexOfCur1)) {
          _item.cur1 = null;
        } else {
          _item.cur1 = _cursor.getString(_cursorIndexOfCur1);
        }
        if (_cursor.isNull(_cursorIndexOfName1)) {
          _item.name1 = null;
        } else {
          _item.name1 = _cursor.getString(_cursorIndexOfName1);
        }
        if (_cursor.isNull(_cursorIndexOfMethod1)) {
          _item.method1 = null;
        } else {
          _item.method1 = _cursor.getString(_cursorIndexOfMethod1);
        }
        if (_cursor.isNull(_cursorIndexOfUnit1)) {
          _item.unit1 = null;
        } else {
          _item.unit1 = _cursor.getString(_cursorIndexOfUnit1);
        }
        if (_cursor.isNull(_cursorIndexOfCost2)) {
          _item.cost2 = null;
        } else {
          _item.cost2 = _cursor.getDouble(_cursorIndexOfCost2);
        }
        if (_cursor.isNull(_cursorIndexOfCur2)) {
          _item.cur2 = null;
        } else {
          _item.cur2 = _cursor.getString(_cursorIndexOfCur2);
        }
        if (_cursor.isNull(_cursorIndexOfName2)) {
          _item.name2 = null;
        } else {
          _item.name2 = _cursor.getString(_cursorIndexOfName2);
        }
        if (_cursor.isNull(_cursorIndexOfMethod2)) {
          _item.method2 = null;
        } else {
          _item.method2 = _cursor.getString(_cursorIndexOfMethod2);
        }
        if (_cursor.isNull(_cursorIndexOfUnit2)) {
          _item.unit2 = null;
        } else {
          _item.unit2 = _cursor.getString(_cursorIndexOfUnit2);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _item.image = null;
        } else {
          // Copies the stored bytes into `image`, or leaves it null when the column is NULL.
          _item.image = _cursor.getBlob(_cursorIndexOfImage);
        }
        _result.add(_item);
      }
      // The list is returned before the `finally` block closes the cursor. That is fine because
      // every value has already been copied into the `Trip` objects.
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement runs on every path, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the trip at position `index` when trips are sorted by `startTime` from newest to
  // oldest, or null past the end. With stored start times 100, 200 and 300, index 0 gives 300,
  // index 2 gives 100, and index 3 gives null.
  @Override
  public Trip findTripIndex(final int index) {
    // Sorting descending with `limit 1` and the offset picks exactly one row at the requested
    // rank.
    final String _sql = "SELECT * FROM trip  order by startTime desc limit 1 offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The `int` index is widened to `long` and bound as the `OFFSET` value.
    _statement.bindLong(_argIndex, index);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "startLat");
      final int _cursorIndexOfStartLng = CursorUtil.getColumnIndexOrThrow(_cursor, "startLng");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "endLat");
      final int _cursorIndexOfEndLng = CursorUtil.getColumnIndexOrThrow(_cursor, "endLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWaitingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "waitingDuration");
      final int _cursorIndexOfMovingDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDistance");
      final int _cursorIndexOfCost1 = CursorUtil.getColumnIndexOrThrow(_cursor, "cost1");
      final int _cursorIndexOfCur1 = CursorUtil.getColumnIndexOrThrow(_cursor, "cur1");
      final int _cursorIndexOfName1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name1");
      final int _cursorIndexOfMethod1 = CursorUtil.getColumnIndexOrThrow(_cursor, "method1");
      final int _cursorIndexOfUnit1 = CursorUtil.getColumnIndexOrThrow(_cursor, "unit1");
      final int _cursorIndexOfCost2 = CursorUtil.getColumnIndexOrThrow(_cursor, "cost2");
      final int _cursorIndexOfCur2 = CursorUtil.getColumnIndexOrThrow(_cursor, "cur2");
      final int _cursorIndexOfName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "name2");
      final int _cursorIndexOfMethod2 = CursorUtil.getColumnIndexOrThrow(_cursor, "method2");
      final int _cursorIndexOfUnit2 = CursorUtil.getColumnIndexOrThrow(_cursor, "unit2");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final Trip _result;
      // `moveToFirst` is false when the offset lies at or past the row count, which leads to the
      // null result.
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        if (_cursor.isNull(_cursorIndexOfStartLat)) {
          _result.startLat = null;
        } else {
          _result.startLat = _cursor.getDouble(_cursorIndexOfStartLat);
        }
        if (_cursor.isNull(_cursorIndexOfStartLng)) {
          _result.startLng = null;
        } else {
          _result.startLng = _cursor.getDouble(_cursorIndexOfStartLng);
        }
        if (_cursor.isNull(_cursorIndexOfEndLat)) {
          _result.endLat = null;
        } else {
          _result.endLat = _cursor.getDouble(_cursorIndexOfEndLat);
        }
        if (_cursor.isNull(_cursorIndexOfEndLng)) {
          _result.endLng = null;
        } else {
          _result.endLng = _cursor.getDouble(_cursorIndexOfEndLng);
        }
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _result.distance = null;
        } else {
          _result.distance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _result.duration = null;
        } else {
          _result.duration = _cursor.getDouble(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfWaitingDuration)) {
          _result.waitingDuration = null;
        } else {
          _result.waitingDuration = _cursor.getDouble(_cursorIndexOfWaitingDuration);
        }
        if (_cursor.isNull(_cursorIndexOfMovingDistance)) {
          _result.movingDistance = null;
        } else {
          _result.movingDistance = _cursor.getDouble(_cursorIndexOfMovingDistance);
        }
        if (_cursor.isNull(_cursorIndexOfCost1)) {
          _result.cost1 = null;
        } else {
          _result.cost1 = _cursor.getDouble(_cursorIndexOfCost1);
        }
        if (_cursor.isNull(_cursorIndexOfCur1)) {
          _result.cur1 = null;
        } else {
          _result.cur1 = _cursor.getString(_cursorIndexOfCur1);
        }
        if (_cursor.isNull(_cursorIndexOfName1)) {
          _result.name1 = null;
        } else {
          _result.name1 = _cursor.getString(_cursorIndexOfName1);
        }
        if (_cursor.isNull(_cursorIndexOfMethod1)) {
          _result.method1 = null;
        } else {
          _result.method1 = _cursor.getString(_cursorIndexOfMethod1);
        }
        if (_cursor.isNull(_cursorIndexOfUnit1)) {
          _result.unit1 = null;
        } else {
          _result.unit1 = _cursor.getString(_cursorIndexOfUnit1);
        }
        if (_cursor.isNull(_cursorIndexOfCost2)) {
          _result.cost2 = null;
        } else {
          _result.cost2 = _cursor.getDouble(_cursorIndexOfCost2);
        }
        if (_cursor.isNull(_cursorIndexOfCur2)) {
          _result.cur2 = null;
        } else {
          _result.cur2 = _cursor.getString(_cursorIndexOfCur2);
        }
        if (_cursor.isNull(_cursorIndexOfName2)) {
          _result.name2 = null;
        } else {
          _result.name2 = _cursor.getString(_cursorIndexOfName2);
        }
        if (_cursor.isNull(_cursorIndexOfMethod2)) {
          _result.method2 = null;
        } else {
          _result.method2 = _cursor.getString(_cursorIndexOfMethod2);
        }
        if (_cursor.isNull(_cursorIndexOfUnit2)) {
          _result.unit2 = null;
        } else {
          _result.unit2 = _cursor.getString(_cursorIndexOfUnit2);
        }
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _result.image = null;
        } else {
          _result.image = _cursor.getBlob(_cursorIndexOfImage);
        }
      } else {
        // A null result means no trip exists at this index, so callers must check for it before
        // use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the number of rows in `trip`, which is 0 for an empty table.
  @Override
  public int countTrips() {
    // An aggregate count returns a single row even when the table is empty, so the value is read
    // from column 0 of the first row.
    final String _sql = "SELECT count(1) FROM trip";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Reads the count as an `int`, the type this method returns.
        _result = _cursor.getInt(0);
      } else {
        // Fallback used only if the cursor has no first row.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because no type converters are needed. Every `Trip` field maps to a
  // native SQLite type: integer, real, text or blob.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
