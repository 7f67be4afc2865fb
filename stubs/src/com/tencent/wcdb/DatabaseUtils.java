// Stand-in for com.tencent.wcdb.DatabaseUtils of WCDB (Tencent's encrypted SQLite; it ships only native Android
// code): hands on to android.database.DatabaseUtils. The query "SELECT sqlcipher_export('<to>', '<from>')" of
// SQLCipher (copy every table of one attached database into another) is done by SQLiteDatabase.sqlcipherExport.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseUtils {
    private static final Pattern EXPORT = Pattern.compile("(?i)sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*,\\s*'(\\w+)'\\s*\\)");

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db.getAndroidDatabase(), query, selectionArgs);
    }

    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Matcher export = EXPORT.matcher(query);
        if (export.find()) {
            db.sqlcipherExport(export.group(1), export.group(2));
            return "";
        }
        return android.database.DatabaseUtils.stringForQuery(db.getAndroidDatabase(), query, selectionArgs);
    }
}
