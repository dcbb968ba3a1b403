/*
 * Opens the SQLite database "power.db" at schema version 1 and creates a key_value table holding a
 * text key and a text value for each row, keyed by an auto-incremented _id.
 */
package storage.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SqliteHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            Intrinsics.checkNotNullParameter(null, "sqLiteDatabase");
            throw null;
        }
      // IF NOT EXISTS keeps this statement from failing when the table already exists.
      sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS key_value(_id INTEGER PRIMARY KEY AUTOINCREMENT,power_key  TEXT,power_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (sqLiteDatabase == null) {
            Intrinsics.checkNotNullParameter(null, "sqLiteDatabase");
            throw null;
        }
    }

    public SqliteHelper(Context context) {
      // A null cursor factory selects the default cursors; because the version stays at 1,
      // onUpgrade is not triggered.
      super(context, "power.db", null, 1);
    }
}
