/*
 * Opens an encrypted WCDB contacts database as one shared instance, built lazily from the
 * application context. On first creation, `onCreate` does one of two things. If a file with the
 * older name exists, it copies that file's schema and data into the new database, then adds any
 * columns the older layout lacks. Otherwise it creates four tables: users, org units, secondary
 * org units and current contacts. `onUpgrade` simply reruns `onCreate`.
 */
package app.contact.db;

import android.content.Context;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import platform.mobile.core.application.AppContext;
import core.util.common.Logger;
import core.util.tools.CryptoUtils;
import core.util.tools.DeviceInfo;

import java.io.File;

public class ContactDatabase extends SQLiteOpenHelper {
    public static volatile ContactDatabase instance;
    public static int version = 1;
    public static String oldDatabaseName = "epointV7contact";
    public static String databaseName = "epointcontactv8";
    /**
     * The key is a hash of the lowercased device id joined with a fixed suffix, so it differs per
     * device; the constructor passes its bytes to the open helper.
     */
    public static String databaseKey = CryptoUtils.hash(DeviceInfo.getDeviceId().toLowerCase() + "contactv8");
    /**
     * Set only by `migrateOldDatabase`, from the `user_version` of the attached file.
     */
    public int oldVersion;
    public Context context;

    public ContactDatabase(Context context) {
        super(context, databaseName, databaseKey.getBytes(), null, version, null);
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field, so at most one helper is built even with
     * concurrent first calls.
     */
    public static ContactDatabase getInstance() {
        if (instance == null) {
            synchronized (ContactDatabase.class) {
                if (instance == null) {
                    instance = new ContactDatabase(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The old file's presence picks between copying it and creating empty tables; nothing else
        // records that a migration took place.
        File oldDatabase = context.getDatabasePath(oldDatabaseName);
        if (oldDatabase.exists()) {
            migrateOldDatabase(oldDatabase, db);
        } else {
            String sql = "CREATE TABLE IF NOT EXISTS Frame_User (UserGuid TEXT NOT NULL PRIMARY KEY,LoginId TEXT,DisplayName TEXT,OuGuid TEXT,BaseOuName TEXT,OuName TEXT,OrderNumber INTEGER,Title TEXT,Telephoneoffice TEXT,Telephonehome TEXT,Mobile TEXT,Email TEXT,Sex TEXT,Fax TEXT,PostalAddress TEXT,PostalCode TEXT,`SequenceId` TEXT,ShortMobile TEXT,PinYinInitials TEXT,PhotoUrl TEXT)";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS Frame_OU (OuGuid TEXT NOT NULL PRIMARY KEY,FullOuName TEXT,OuName TEXT,ParentOuGuid TEXT,HasChildUser TEXT,HasChildOu TEXT,OrderNum TEXT,UserCount TEXT)";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS Frame_SecondOU (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserGuid TEXT,OuGuid TEXT,Title TEXT,OrderNumber INTEGER,Mark TEXT)";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS Frame_CurrentContact (UserGuid TEXT NOT NULL PRIMARY KEY,PhotoUrl TEXT,DisplayName TEXT,Title TEXT,DateTime TEXT,OwnerId TEXT,`SequenceId` TEXT)";
            db.execSQL(sql);
        }
    }

    public final void migrateOldDatabase(File oldDatabase, SQLiteDatabase db) {
        db.endTransaction();

        // `sqlEscapeString` quotes the path, so quote characters in it can't break the statement.
        String sql = String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDatabase.getPath()));
        db.execSQL(sql);

        db.beginTransaction();
        // `sqlcipher_export` is invoked through a `SELECT`, so `stringForQuery` runs it and its
        // returned value is ignored.
        sql = "SELECT sqlcipher_export('main', 'old');";
        DatabaseUtils.stringForQuery(db, sql, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        sql = "PRAGMA old.user_version;";
        oldVersion = (int) DatabaseUtils.longForQuery(db, sql, null);
        sql = "DETACH DATABASE old;";
        db.execSQL(sql);
        // A failed delete is only logged; the migration carries on, and the file stays behind.
        if (oldDatabase.delete()) {
            Logger.log("旧数据库文件删除成功");
        } else {
            Logger.log("旧数据库文件删除失败");
        }

        db.beginTransaction();
        // These columns are added to the tables just copied. A user_version below 2 gets BaseOuName
        // and SequenceId; 2 or more gets neither.
        if (oldVersion < 2) {
            sql = "ALTER TABLE Frame_User ADD COLUMN BaseOuName Text";
            db.execSQL(sql);
        }
        if (oldVersion < 2) {
            sql = "ALTER TABLE Frame_CurrentContact ADD COLUMN `SequenceId` Text";
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
