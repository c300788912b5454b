/*
 * Stores string pairs in one SQLite table behind a synchronized API: the constructor opens a
 * writable database through the nested DbOpenHelper, whose onCreate runs the creation statements
 * on first use, and every public method then works on that single handle. putValue updates a
 * matching row and falls back to replace when nothing matched. getValue reads one value,
 * removeValue deletes by a bound argument, and queryAll and getInt accept '*' as a wildcard by
 * turning it into SQL '%'. Table, column and SQL fragments are built at run time by decodeString
 * from the static charTable, which initCharTable fills before the static block builds COLUMNS.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class KeyValueStore
{
    private static int flowCounter = 1;
    private static char[] charTable;
    /**
     * The two columns every query returns; queryAll reads the one decoded with reverse set as the
     * map key and the other as the value.
     */
    private static final String[] COLUMNS;
    private static int flowState;
    /**
     * Kept so the open database stays tied to its helper for the store's lifetime.
     */
    private KeyValueStore.DbOpenHelper dbHelper;
    /**
     * Single handle shared by all methods; the methods are synchronized on the instance, so one
     * call uses it at a time.
     */
    private SQLiteDatabase database;

    static
    {
        // Must run first, because every decodeString call, including the ones building COLUMNS,
        // copies slices out of charTable.
        initCharTable();
        COLUMNS = new String[] { decodeString(true, "", new int[] {}).intern(),
                decodeString(false, "", new int[] {}).intern() };
        int i = flowCounter + 27;
        flowState = i % 128;
        if (i % 2 != 0)
        {
            ((Object) null).hashCode();
        }
    }

    public KeyValueStore(Context context, String name)
    {
        this.dbHelper = new KeyValueStore.DbOpenHelper(context, name);
        // Opening here creates the database file on first use, which calls DbOpenHelper.onCreate;
        // any failure to open surfaces from the constructor.
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Upsert: an update is tried first, and only when it changes zero rows is a row written with
     * replace.
     */
    public final synchronized void putValue(String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put(decodeString(false, "", new int[] {}).intern(), value);
        // The selection is built by joining a decoded prefix, the raw key and a decoded suffix, so
        // the key becomes part of the SQL text rather than a bound argument.
        if (this.database.update(decodeString(true, "", new int[] {}).intern(), values,
                decodeString(true, "", new int[] {}).intern() + key + decodeString(true, "", new int[] {}).intern(),
                null) == 0)
        {
            int i = flowState + 53;
            flowCounter = i % 128;
            // The parity of the counter sum decides which decoded column name is given the key
            // before the row is written.
            if (i % 2 == 0)
            {
                values.put(decodeString(false, "", new int[] {}).intern(), key);
            }
            else
            {
                values.put(decodeString(true, "", new int[] {}).intern(), key);
            }
            // replace inserts the row, or replaces an existing row if a constraint conflict
            // occurs.
            this.database.replace(decodeString(true, "", new int[] {}).intern(), null, values);
        }
    }

    /**
     * Returns the value column of the first matching row, or null when no row matches; the cursor
     * is closed on every path, including when the query throws.
     */
    public final synchronized String getValue(String key)
    {
        Cursor cursor = null;
        boolean found;
        String value;
        try
        {
            // Here the table name is the slice at offset 3 with length 8 of charTable, with no
            // shift and no rotation.
            cursor = this.database.query(decodeString(true, "", new int[] { 3, 8, 0, 0 }).intern(), COLUMNS,
                    decodeString(true, "", new int[] {}).intern() + key + decodeString(true, "", new int[] {}).intern(),
                    null, null, null, null);
            // found is false both for a null cursor and for an empty result, so both end in a null
            // return.
            found = cursor != null && cursor.moveToNext();
            value = found
                    ? cursor.getString(cursor.getColumnIndexOrThrow(decodeString(false, "", new int[] {}).intern()))
                    : null;
        }
        catch (Throwable thrown)
        {
            // Closes the cursor before rethrowing, so a failed read does not leak it.
            if (cursor != null)
            {
                cursor.close();
                int i = flowCounter + 43;
                flowState = i % 128;
            }
            throw thrown;
        }
        if (found)
        {
            int i = flowState + 29;
            flowCounter = i % 128;
            cursor.close();
            int i2 = flowCounter + 11;
            flowState = i2 % 128;
            return value;
        }
        // Reached for an empty result; the cursor is still open and must be closed before
        // returning null.
        if (cursor != null)
        {
            int i = flowState + 63;
            flowCounter = i % 128;
            cursor.close();
            if (i % 2 == 0)
            {
                int trap = 53 / 0;
            }
        }
        return null;
    }

    /**
     * Deletes the rows matched by a decoded where clause; unlike the other methods, the key is
     * passed as a bound argument instead of being joined into the SQL text.
     */
    public final synchronized void removeValue(String key)
    {
        int i = flowCounter + 99;
        flowState = i % 128;
        this.database.delete(decodeString(true, "", new int[] {}).intern(),
                decodeString(true, "\0\0\0\0\0", new int[] {}).intern(), new String[] { key });
        int i2 = flowCounter + 69;
        flowState = i2 % 128;
    }

    /**
     * Returns a map of key to value for rows matching the pattern; a later row with the same key
     * overwrites an earlier one, and no match gives an empty map.
     */
    public final synchronized HashMap<String, String> queryAll(String pattern, int limit)
    {
        Cursor cursor = null;
        HashMap<String, String> map;
        try
        {
            // '*' wildcards are turned into SQL LIKE wildcards
            String likePattern = pattern.replace('*', '%');
            String table = decodeString(true, "", new int[] {}).intern();
            String[] columns = COLUMNS;
            String selection = decodeString(true, "", new int[] {}).intern() + likePattern
                    + decodeString(true, "", new int[] {}).intern();
            String limitClause;
            // A limit of 0 or below means no limit: a null limit clause makes the query return
            // every matching row.
            if (limit > 0)
            {
                limitClause = Integer.toString(limit);
            }
            else
            {
                int i = flowCounter + 61;
                flowState = i % 128;
                if (i % 2 != 0)
                {
                    int length = ((Object[]) null).length;
                }
                limitClause = null;
            }
            // The pattern is joined into the selection text, so only the '*' to '%' mapping is
            // applied to it.
            cursor = this.database.query(table, columns, selection, null, null, null, null, limitClause);
            map = new HashMap<>();
            while (cursor != null && cursor.moveToNext())
            {
                int i = flowState + 121;
                flowCounter = i % 128;
                try
                {
                    // If either column is missing, getColumnIndexOrThrow throws
                    // IllegalArgumentException and that row is left out of the map.
                    int valueIndex = cursor.getColumnIndexOrThrow(decodeString(false, "", new int[] {}).intern());
                    map.put(cursor.getString(cursor.getColumnIndexOrThrow(decodeString(true, "", new int[] {}).intern())),
                            cursor.getString(valueIndex));
                }
                catch (IllegalArgumentException ignored)
                {
                    // rows whose columns cannot be resolved are skipped
                }
            }
        }
        catch (Throwable thrown)
        {
            if (cursor != null)
            {
                cursor.close();
                int i = flowState + 15;
                flowCounter = i % 128;
            }
            throw thrown;
        }
        // Normal exit closes the cursor here; the catch block above covers the failing path.
        if (cursor != null)
        {
            cursor.close();
        }
        return map;
    }

    /**
     * Runs a raw query built around the pattern and returns the first column of the first row as
     * an int, or 0 when there is no row, so a stored 0 and no match look the same.
     */
    public final synchronized int getInt(String pattern)
    {
        Cursor cursor = null;
        boolean found = false;
        int value = 0;
        try
        {
            String likePattern = pattern.replace('*', '%');
            // The SQL prefix is the slice at offset 35 with length 48 and the suffix the slice at
            // offset 16 with length 1, both reversed and unshifted.
            cursor = this.database.rawQuery(decodeString(true, "", new int[] { 35, 48, 0, 0 }).intern() + likePattern
                    + decodeString(true, "", new int[] { 16, 1, 0, 0 }).intern(), null);
            if (cursor != null)
            {
                int i = flowState + 79;
                flowCounter = i % 128;
                boolean moved = cursor.moveToFirst();
                if (i % 2 == 0)
                {
                    int length = ((Object[]) null).length;
                }
                // moveToFirst returns false on an empty result, which leaves value at 0 and found
                // false.
                if (moved)
                {
                    value = cursor.getInt(0);
                    found = true;
                }
            }
        }
        catch (Throwable thrown)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            throw thrown;
        }
        if (found)
        {
            cursor.close();
            return value;
        }
        if (cursor != null)
        {
            int i = flowState + 77;
            flowCounter = i % 128;
            cursor.close();
            int i2 = flowCounter + 49;
            flowState = i2 % 128;
        }
        return 0;
    }

    // Decodes a slice of the character table: optional bit mask, rotation, reversal and shift.
    private static String decodeString(boolean reverse, String mask, int[] params)
    {
        // Decoding runs in four fixed steps: unmask, rotate, reverse, shift; reordering them would
        // change the result.
        byte[] maskBytes;
        try
        {
            maskBytes = mask != null ? mask.getBytes("") : null;
        }
        catch (UnsupportedEncodingException e)
        {
            throw sneakyThrow(e);
        }
        String result;
        // The shared static loop counter in DecodeState3 is why the whole decode holds its lock.
        synchronized (DecodeState3.lock)
        {
            // params is read as offset into charTable, length of the slice, amount subtracted from
            // each char, and rotation count.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (maskBytes != null)
            {
                char[] unmasked = new char[length];
                DecodeState3.initCount = 0;
                char previous = '\0';
                while (DecodeState3.initCount < length)
                {
                    if (maskBytes[DecodeState3.initCount] == 1)
                    {
                        // Each output char is the input doubled, plus 1 when the mask byte is 1,
                        // minus the previous output; for inputs {5, 8} and mask {1, 0} this gives
                        // 11 and then 16 - 11 = 5.
                        unmasked[DecodeState3.initCount] = (char) ((chars[DecodeState3.initCount] << 1) + 1 - previous);
                    }
                    else
                    {
                        unmasked[DecodeState3.initCount] = (char) ((chars[DecodeState3.initCount] << 1) - previous);
                    }
                    previous = unmasked[DecodeState3.initCount];
                    DecodeState3.initCount++;
                }
                chars = unmasked;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab", since the first two chars move to the end.
            if (rotation > 0)
            {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            if (reverse)
            {
                char[] reversed = new char[length];
                DecodeState3.initCount = 0;
                while (DecodeState3.initCount < length)
                {
                    reversed[DecodeState3.initCount] = chars[length - DecodeState3.initCount - 1];
                    DecodeState3.initCount++;
                }
                chars = reversed;
            }
            // The shift is applied last, after rotation and reversal, and lowers every char by
            // params[2].
            if (shift > 0)
            {
                DecodeState3.initCount = 0;
                while (DecodeState3.initCount < length)
                {
                    chars[DecodeState3.initCount] = (char) (chars[DecodeState3.initCount] - params[2]);
                    DecodeState3.initCount++;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    /**
     * Must run before any decodeString call, since the static block decodes COLUMNS right after
     * it.
     */
    static void initCharTable()
    {
        charTable = new char[] {};
    }

    /**
     * Rethrows any Throwable without declaring it: the unchecked cast to T is erased, so a checked
     * exception passes through as if unchecked, and the declared return type lets callers write
     * throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Opens or creates the named database at version 1 and runs the creation statements when the
     * file is new; it is an inner class, so each instance belongs to a KeyValueStore.
     */
    final class DbOpenHelper extends SQLiteOpenHelper
    {
        private static int helperFlowCounter = 1;
        private static int helperFlowState;
        private static char[] statementTable = {};
        private static long statementKey = 791227316417090758L;

        public DbOpenHelper(Context context, String name)
        {
            super(context, name, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db)
        {
            // The first statement runs only on a writable database, while the second statement
            // always runs.
            if (!db.isReadOnly())
            {
                int i = helperFlowCounter + 73;
                helperFlowState = i % 128;
                // Thread priorities run from -20 to 19, so adding 20 and shifting right by 6 gives
                // 0 and the length is 21; complexToFloat(0) is 0, so the key is 31677, and a
                // positive global action key timeout makes the offset 0.
                int length = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 21;
                float complexToFloat = TypedValue.complexToFloat(0);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                db.execSQL(decodeStatement(length,
                        (char) (31677 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                        1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern());
                int i2 = helperFlowState + 111;
                helperFlowCounter = i2 % 128;
            }
            // resolveSize(0, 0) is 0, so the length is 67; the packed child position has its type
            // bit set and is negative, so the offset is 20 + 1 = 21, which starts right after the
            // 21 chars of the first statement.
            int length = 67 - View.resolveSize(0, 0);
            char key = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 63118);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            db.execSQL(decodeStatement(length, key,
                    20 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern());
        }

        // XOR-decodes a statement from the helper's character table.
        private static String decodeStatement(int length, char key, int offset)
        {
            String result;
            // The shared static index in XorDecodeState is why the loop holds its lock; each char
            // XORs the table entry at index plus offset with index times statementKey and with
            // key.
            synchronized (XorDecodeState.lock)
            {
                char[] chars = new char[length];
                XorDecodeState.index = 0;
                while (XorDecodeState.index < length)
                {
                    chars[XorDecodeState.index] = (char) (int) (statementTable[XorDecodeState.index + offset]
                            ^ XorDecodeState.index * statementKey ^ key);
                    XorDecodeState.index++;
                }
                result = new String(chars);
            }
            return result;
        }

        /**
         * No migration is done on a version change; only the helper counters are updated.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            int i = helperFlowCounter + 83;
            helperFlowState = i % 128;
        }
    }
}
