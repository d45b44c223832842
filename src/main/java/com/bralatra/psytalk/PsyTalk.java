/*
 * Base model for the app's content: a bit-flag status and a millisecond timestamp, read from and
 * written to JSON. The timestamp travels as a "yyyy-MM-dd HH:mm:ss" string rather than a number.
 * Subclasses override parseJsonObject and encodeJsonObject and call the super version first, so
 * these two keys sit in the same JSON object as their own fields. The flag helpers test single
 * bits of status. There are also two static helpers: a debuggable-build check and a lookup of a
 * content URI's MediaStore file path.
 */
package com.bralatra.psytalk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PsyTalk {
    public final static String USER_STATS    = "userstats";

    public final static int DEFAULT_STATUS    = 0;
    /**
     * Each flag is a distinct single bit, so they combine with OR; deleted plus secret gives
     * 0xC000.
     */
    public final static int STATUS_DELETED    = 0x8000;         // deleted contents
    public final static int STATUS_SECRET     = 0x4000;         // secret contents
    public final static int STATUS_SELECTED   = 0x2000;         // selected contents
    public final static int STATUS_REPORTED   = 0x1000;         // reported contents

    /**
     * The pattern has no time zone, so SimpleDateFormat parses and formats in the device's default
     * zone. Milliseconds are dropped on encode, so a timestamp survives a round trip only to the
     * whole second.
     */
    private final String TIMESTAMP_FORMAT     = "yyyy-MM-dd HH:mm:ss";
    private final String DEFAULT_TIMESTAMP    = "2000-01-01 00:00:00";
    
    public final static String STATUS         = "status";
    public final static String TIMESTAMP      = "timestamp";
    
    public final static String PACKAGE        = "package";
    public final static String USE_NOTI       = "use_noti";
    public final static String AUTO_LOGOUT    = "auto_logout";

    public final static String PREF_CATEGORIES
                                              = "pref_categories";
    public final static String PREF_CATEGORY
                                              = "pref_category";

    public final static String IMAGES         = "images";
    public final static String LASTID         = "lastid";
    
    /**
     * status starts with no flags set, and timestamp starts at 0 ms.
     */
    public int status           = DEFAULT_STATUS;
    public long timestamp       = 0;
    
    public void parseJsonObject(JSONObject json) {
        if (null != json) {
            // A missing status key falls back to DEFAULT_STATUS, which means no flags.
            status        = json.optInt(STATUS, DEFAULT_STATUS);

            SimpleDateFormat sdfTimestamp 
                          = new SimpleDateFormat(TIMESTAMP_FORMAT);
            try {
                // A missing key parses DEFAULT_TIMESTAMP instead. An unparseable string is only
                // logged, so timestamp keeps its previous value.
                Date dTimestamp
                          = sdfTimestamp.parse(json.optString(TIMESTAMP, DEFAULT_TIMESTAMP));
                timestamp = dTimestamp.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    
    public JSONObject encodeJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(STATUS, status);

            SimpleDateFormat sdfTimestamp 
                          = new SimpleDateFormat(TIMESTAMP_FORMAT);
            // An unset timestamp of 0 encodes as the epoch in the local zone, not as
            // DEFAULT_TIMESTAMP.
            Date date     = new Date(timestamp);

            json.put(TIMESTAMP, sdfTimestamp.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    @Override
    public String toString() {
        return encodeJsonObject().toString();
    }
    
    /*
     * Extra Utilities
     */
    public boolean isDeleted() {
        // This is true whenever the bit is set, whatever the other bits are. For status 0xC000,
        // isDeleted and isSecret are true and isSelected is false.
        return (status & STATUS_DELETED) == STATUS_DELETED;
    }

    public boolean isSecret() {
        return (status & STATUS_SECRET) == STATUS_SECRET;
    }

    public boolean isSelected() {
        return (status & STATUS_SELECTED) == STATUS_SELECTED;
    }

    public void setSelected() {
        // This only sets the bit and keeps every other flag; nothing in this class clears it.
        status   |= STATUS_SELECTED;
    }

    public static boolean isDebug(Context context) {
        // Reads FLAG_DEBUGGABLE from the installed application's flags, so the result follows how
        // the build was packaged.
        return 0 != (context.getApplicationInfo().flags
                                  & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Returns the MediaStore DATA column of the first row. The cursor is closed whether this
     * returns or throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Only the DATA column is requested, and it is then looked up by name.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index
                          = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
