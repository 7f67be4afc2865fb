/*
 * Holds one collected message record as public strings and turns it into Android ContentValues for
 * a database write.
 */
package com.quaralia.app.project.bean;

import android.content.ContentValues;

public class BYTCollectionBean {
    public String userGuid;
    public String msgGuid;
    public String title;
    public String dateTime;
    public String publisher;
    public String type;
    public String forward;
    public String remark;
    public String flag;
    public String collectionTime;

    /**
     * Each field is put under a key spelled exactly like the field, and null fields are stored as
     * null values rather than skipped, so every write carries all ten keys.
     */
    public ContentValues toContentValues () {
        ContentValues values = new ContentValues();
        values.put("userGuid", userGuid);
        values.put("msgGuid", msgGuid);
        values.put("title", title);
        values.put("dateTime", dateTime);
        values.put("publisher", publisher);
        values.put("type", type);
        values.put("forward", forward);
        values.put("remark", remark);
        values.put("flag", flag);
        values.put("collectionTime", collectionTime);

        return values;
    }
}
