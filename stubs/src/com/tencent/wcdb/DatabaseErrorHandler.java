// Stand-in for com.tencent.wcdb.DatabaseErrorHandler of WCDB (Tencent's encrypted SQLite; it ships only native
// Android code): what to do with a corrupt file. Android's own SQLite deletes it, so this is never called here.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
