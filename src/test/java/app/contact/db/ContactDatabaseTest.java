package app.contact.db;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact database epointcontactv8 (through the WCDB stand-in on Android's SQLite): its four tables, and
 * the import of an older epointV7contact file (ATTACH, sqlcipher_export, the columns that file lacks, the file removed).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseTest {
    /**
     * The Robolectric application, whose getDatabasePath points into the test sandbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ContactDatabase database;

    @After
    public void close() throws Exception {
        // A test that failed before opening the database leaves the field null, so there is
        // nothing to close.
        if (database != null) {
            database.close();
        }
        resetProcess();
    }

    @Test
    public void newFileHasTheFourTables() {
        database = new ContactDatabase(context);
        SQLiteDatabase db = database.getWritableDatabase();
        // Reading the database through getWritableDatabase runs creation, and the stored schema
        // version is 1.
        assertEquals(1, db.getVersion());
        // table_info lists columns in declaration order, so this pins the column order of each
        // create statement, not just the set of names.
        assertEquals(List.of("UserGuid", "LoginId", "DisplayName", "OuGuid", "BaseOuName", "OuName", "OrderNumber", "Title",
                "Telephoneoffice", "Telephonehome", "Mobile", "Email", "Sex", "Fax", "PostalAddress", "PostalCode", "SequenceId",
                "ShortMobile", "PinYinInitials", "PhotoUrl"), columns(db, "Frame_User"));
        assertEquals(List.of("OuGuid", "FullOuName", "OuName", "ParentOuGuid", "HasChildUser", "HasChildOu", "OrderNum",
                "UserCount"), columns(db, "Frame_OU"));
        assertEquals(List.of("RowId", "UserGuid", "OuGuid", "Title", "OrderNumber", "Mark"), columns(db, "Frame_SecondOU"));
        assertEquals(List.of("UserGuid", "PhotoUrl", "DisplayName", "Title", "DateTime", "OwnerId", "SequenceId"),
                columns(db, "Frame_CurrentContact"));
        // A fresh open finds no older file, and none exists at the old path afterwards.
        assertFalse(context.getDatabasePath(ContactDatabase.oldDatabaseName).exists());
    }

    @Test
    public void olderFileIsImportedWithTheMissingColumnsAndRemoved() {
        File old = context.getDatabasePath(ContactDatabase.oldDatabaseName);
        // The databases directory may not exist yet in a new sandbox, and opening a file there
        // fails without it.
        old.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase v7 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(old, null);
        // This older Frame_User has no BaseOuName, and the older Frame_CurrentContact below has no
        // SequenceId. These are the columns the import must add.
        v7.execSQL("CREATE TABLE Frame_User (UserGuid TEXT NOT NULL PRIMARY KEY,LoginId TEXT,DisplayName TEXT,OuGuid TEXT,"
                + "OuName TEXT,OrderNumber INTEGER,Title TEXT,Telephoneoffice TEXT,Telephonehome TEXT,Mobile TEXT,Email TEXT,"
                + "Sex TEXT,Fax TEXT,PostalAddress TEXT,PostalCode TEXT,`SequenceId` TEXT,ShortMobile TEXT,PinYinInitials TEXT,"
                + "PhotoUrl TEXT)");
        v7.execSQL("CREATE TABLE Frame_OU (OuGuid TEXT NOT NULL PRIMARY KEY,FullOuName TEXT,OuName TEXT,ParentOuGuid TEXT,"
                + "HasChildUser TEXT,HasChildOu TEXT,OrderNum TEXT,UserCount TEXT)");
        v7.execSQL("CREATE TABLE Frame_SecondOU (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,UserGuid TEXT,OuGuid TEXT,"
                + "Title TEXT,OrderNumber INTEGER,Mark TEXT)");
        v7.execSQL("CREATE TABLE Frame_CurrentContact (UserGuid TEXT NOT NULL PRIMARY KEY,PhotoUrl TEXT,DisplayName TEXT,"
                + "Title TEXT,DateTime TEXT,OwnerId TEXT)");
        v7.execSQL("INSERT INTO Frame_User (UserGuid, DisplayName, OuGuid, Mobile) VALUES (?, ?, ?, ?)",
                new Object[] {"u-1", "赵六", "ou-0003", "13800000004"});
        v7.execSQL("INSERT INTO Frame_OU (OuGuid, OuName) VALUES (?, ?)", new Object[] {"ou-0003", "开标室"});
        v7.execSQL("INSERT INTO Frame_CurrentContact (UserGuid, DisplayName, OwnerId) VALUES (?, ?, ?)",
                new Object[] {"u-1", "赵六", "zhangsan"});
        // The version written into the older file is the one the helper later reports as
        // oldVersion.
        v7.setVersion(1);
        v7.close();

        database = new ContactDatabase(context);
        SQLiteDatabase db = database.getWritableDatabase();
        // oldVersion holds the version read from the older file during import.
        assertEquals(1, database.oldVersion);
        // The older file is deleted once its data has been imported.
        assertFalse(old.exists());
        assertEquals(1, db.getVersion());
        assertTrue(columns(db, "Frame_User").contains("BaseOuName"));
        assertTrue(columns(db, "Frame_CurrentContact").contains("SequenceId"));
        // Each inserted row is found by a non-key column, which shows its values were copied
        // column by column.
        assertEquals("赵六", value(db, "SELECT DisplayName FROM Frame_User WHERE Mobile = ?", "13800000004"));
        assertEquals("开标室", value(db, "SELECT OuName FROM Frame_OU WHERE OuGuid = ?", "ou-0003"));
        assertEquals("zhangsan", value(db, "SELECT OwnerId FROM Frame_CurrentContact WHERE UserGuid = ?", "u-1"));
        // the imported tables take new rows with the added columns
        db.execSQL("INSERT INTO Frame_CurrentContact (UserGuid, OwnerId, SequenceId) VALUES (?, ?, ?)", new Object[] {"u-2", "zhangsan", "1002"});
        assertEquals("1002", value(db, "SELECT SequenceId FROM Frame_CurrentContact WHERE UserGuid = ?", "u-2"));
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                // name is the column-name field of each table_info row.
                names.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return names;
    }

    /**
     * Runs sql with one bound argument and reads one text value.
     */
    private static String value(SQLiteDatabase db, String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[] {arg})) {
            // Returns the first column of the first row, or null when nothing matches. A missing
            // row then fails the assertEquals instead of throwing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
