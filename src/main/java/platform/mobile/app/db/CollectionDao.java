/*
 * Stores favourites in a SQLite table keyed by user guid and message guid, through static methods
 * that share one lazily created open helper. Each call goes through db(), which rebuilds the
 * helper when the application context has changed and returns the writable database. Writes
 * replace on conflict, so the composite primary key keeps one row per user and message. Reads page
 * through rows by collection time.
 */
package platform.mobile.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.mobile.core.application.AppContext;

/**
 * The user's saved favourites (JS API tbejsapi), one row per user and message in the local table
 * Collection; the columns are the keys of BYTCollectionBean.toContentValues(). Saving a message
 * again replaces its row.
 */
public class CollectionDao {
    private static final String TABLE = "Collection";
    private static final String BY_USER = "userGuid = ?";
    private static final String BY_MESSAGE = "userGuid = ? AND msgGuid = ?";
    /**
     * Shared by every call; it is only read and replaced inside the synchronized db().
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "collection.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only userGuid and msgGuid are typed and non-null; the other columns have no declared
            // type, so SQLite keeps whatever type the ContentValues hold. The composite key is
            // what makes a repeated save replace a row instead of duplicating it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (userGuid TEXT NOT NULL, msgGuid TEXT NOT NULL, title,"
                    + " dateTime, publisher, type, forward, remark, flag, collectionTime, PRIMARY KEY (userGuid, msgGuid))");
        }

        /**
         * With the version fixed at 1 there is nothing to migrate. Changing the schema means
         * raising the version in the constructor and handling the step here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = AppContext.getContext();
        // A new helper is made on first use or when AppContext returns a different Context object;
        // otherwise the cached helper is reused.
        if (helper == null || helper.context != context) {
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The row id, -1 when the row could not be saved.
     */
    public static long insert(ContentValues values) {
        // CONFLICT_REPLACE removes the existing row with the same userGuid and msgGuid and inserts
        // the new values, so the saved row gets a new rowid.
        return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static int deleteOne(String userguid, String msgGuid) {
        return db().delete(TABLE, BY_MESSAGE, new String[]{userguid, msgGuid});
    }

    public static int deleteAll(String userguid) {
        return db().delete(TABLE, BY_USER, new String[]{userguid});
    }

    /**
     * Page pageIndex (from 1) of pageSize rows, newest first; each row maps column name to value.
     */
    public static List<Map<String, String>> queryCollections(String userguid, int pageSize, int pageIndex) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " WHERE " + BY_USER
                        + " ORDER BY collectionTime DESC, rowid DESC LIMIT ? OFFSET ?",
                new String[]{userguid, String.valueOf(pageSize), String.valueOf((long) (pageIndex - 1) * pageSize)})) {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Every column is read with getString, so numbers come back as text and a NULL
                // column becomes a null map value.
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public static boolean isCollected(String userguid, String msgGuid) {
        // Counts the rows for this user and message; one or more means collected.
        return DatabaseUtils.queryNumEntries(db(), TABLE, BY_MESSAGE, new String[]{userguid, msgGuid}) > 0;
    }
}
