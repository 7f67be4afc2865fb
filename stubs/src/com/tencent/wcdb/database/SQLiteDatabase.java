// Stand-in for com.tencent.wcdb.database.SQLiteDatabase of WCDB (Tencent's encrypted SQLite; it ships only native
// Android code): hands every call on to an android.database.sqlite.SQLiteDatabase. Two SQLCipher features have no
// plain-SQLite form and are done here instead: "ATTACH ... KEY '<key>'" attaches the file without the KEY clause
// (no file is encrypted here), and sqlcipher_export copies the tables and indexes of one attached database, with
// their rows, into another (sqlcipherExport, reached through DatabaseUtils.stringForQuery).
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class SQLiteDatabase {
    /** Makes cursors for queries (WCDB's own interface; the stand-in never calls it). */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The Android database underneath (for the stand-in's DatabaseUtils). */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    public void execSQL(String sql) {
        db.execSQL(withoutKey(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(withoutKey(sql), bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    /**
     * SQLCipher's sqlcipher_export(target, source): the tables, then the indexes, of source with their rows. Objects
     * target has already (android_metadata, which Android's SQLite writes into every file) are left as they are.
     */
    public void sqlcipherExport(String target, String source) {
        List<String[]> objects = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT type, name, sql FROM " + source + ".sqlite_master WHERE sql IS NOT NULL"
                + " AND type IN ('table', 'index') AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
                + " AND name NOT IN (SELECT name FROM " + target + ".sqlite_master) ORDER BY type = 'index'", null)) {
            while (c.moveToNext()) {
                objects.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        for (String[] o : objects) {
            // the schema keeps "CREATE TABLE name ..." / "CREATE [UNIQUE] INDEX name ON ...": put the name into target
            db.execSQL(o[2].replaceFirst("(?i)^(CREATE\\s+(UNIQUE\\s+)?(TABLE|INDEX)\\s+)", "$1" + target + "."));
            if ("table".equals(o[0])) {
                String name = "\"" + o[1].replace("\"", "\"\"") + "\"";
                db.execSQL("INSERT INTO " + target + "." + name + " SELECT * FROM " + source + "." + name);
            }
        }
    }

    private static String withoutKey(String sql) {
        return sql.trim().toUpperCase().startsWith("ATTACH") ? sql.replaceFirst("(?i)\\s+KEY\\s+'(?:[^']|'')*'", "") : sql;
    }
}
