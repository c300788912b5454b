/*
 * Lets callers that only know a method name reach one field, collection or map, paired with a
 * target object and a PendingResult delegate. invoke switches on the name's hash code and checks
 * equality against a string built by decodeString. The resulting index picks an accessor: reading
 * or writing the field, one of the has-checks, or the raw field, collection, map or delegate. Each
 * constructor fills just one of the three sources, so at most one has-check returns true, and
 * names that match nothing yield null.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Wraps a field, collection, or map as a dynamic invokable object.
 * Supports get/set operations via method calls.
 */
public final class ReflectiveValue<T> extends ArgumentReader implements Invokable, PendingResult<T> {
    private Field field;
    private Collection collection;
    private Map map;
    private Object target;
    private PendingResult delegate;

    /**
     * The delegate is only stored and handed back through invoke; no shown member calls it.
     */
    ReflectiveValue(Field field, Object target, PendingResult delegate) {
        this.field = field;
        this.target = target;
        this.delegate = delegate;
    }

    ReflectiveValue(Collection collection, Object target, PendingResult delegate) {
        this.collection = collection;
        this.target = target;
        this.delegate = delegate;
    }

    ReflectiveValue(Map map, Object target, PendingResult delegate) {
        this.map = map;
        this.target = target;
        this.delegate = delegate;
    }

    // region Field accessors

    @Override
    public final T get() {
        // Fields take priority over the other two forms. A field that cannot be read on this
        // target gives null instead of an exception, and the cast to T is unchecked, so a type
        // mismatch only surfaces where the caller uses the value.
        if (hasField()) {
            try {
                Object result = field.get(target);
                return (T) result;
            } catch (Exception e) {
                return null;
            }
        } else if (hasCollection()) {
            // For the collection and map forms the target object itself is returned, not the
            // stored collection or map; those are reached through invoke indexes 5 and 7.
            return (T) target;
        } else if (hasMap()) {
            return (T) target;
        }
        return null;
    }

    /**
     * Writes only when a field is held, so with a collection or map nothing happens, and a failed
     * write, such as a value of the wrong type, is dropped silently.
     */
    private void set(T value) {
        if (hasField()) {
            try {
                field.set(target, value);
            } catch (Exception ignored) {
                // Can't set field, ignore
            }
        }
    }

    @Override
    public final Field getField() {
        return field;
    }

    private boolean hasField() {
        return field != null;
    }

    private boolean hasCollection() {
        return collection != null;
    }

    private boolean hasMap() {
        return map != null;
    }

    private Collection getCollection() {
        return collection;
    }

    private Map getMap() {
        return map;
    }

    private PendingResult getDelegate() {
        return delegate;
    }

    // endregion

    @Override
    public final Object invoke(String methodName, List<Object> arguments, CallContext callContext) {
        // Method names are matched by hash first, then against the decoded name.
        int index = -1;
        // A hash match alone is not enough, because different strings can share a hash code; the
        // equals check confirms the name, and on failure index stays -1.
        switch (methodName.hashCode()) {
            case -2039060844:
                if (methodName.equals(decodeString(TextUtils.getOffsetAfter("", 0) + 127, null, null, "").intern())) {
                    index = 5;
                }
                break;
            case -1249356250:
                if (methodName.equals(decodeString(127 - Color.red(0), null, null, "").intern())) {
                    index = 7;
                }
                break;
            case 100472786:
                if (methodName.equals(decodeString(127 - (KeyEvent.getMaxKeyCode() >> 16), null, null, "").intern())) {
                    index = 6;
                }
                break;
            case 429960040:
                if (methodName.equals(decodeString(TextUtils.getOffsetAfter("", 0) + 127, null, null, "").intern())) {
                    index = 4;
                }
                break;
            case 700591008:
                if (methodName.equals(decodeString(Color.alpha(0) + 127, null, null, "").intern())) {
                    index = 8;
                }
                break;
            case 1406685743:
                if (methodName.equals(decodeString(126 - android.os.Process.getGidForName(""), null, null, "").intern())) {
                    index = 1;
                }
                break;
            case 1953253188:
                if (methodName.equals(decodeString(View.combineMeasuredStates(0, 0) + 127, null, null, "").intern())) {
                    index = 3;
                }
                break;
            case 1967798203:
                if (methodName.equals(decodeString(KeyEvent.getDeadChar(0, 0) + 127, null, null, "").intern())) {
                    index = 0;
                }
                break;
            case 2058833392: {
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                if (methodName.equals(decodeString((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 128,
                        null, null, "").intern())) {
                    index = 2;
                }
                break;
            }
            default:
                break;
        }
        // Index 1 writes the first argument through set and returns null; indexes 2, 4 and 6
        // return boxed booleans; any other index, including -1, returns null.
        switch (index) {
            case 0:
                return get();
            case 1:
                set(getArgument(arguments, 0, Object.class));
                return null;
            case 2:
                return hasField();
            case 3:
                return getField();
            case 4:
                return hasCollection();
            case 5:
                return getCollection();
            case 6:
                return hasMap();
            case 7:
                return getMap();
            case 8:
                return getDelegate();
            default:
                return null;
        }
    }

    /**
     * Builds a string by walking the source back to front: each element, shifted by the length
     * offset, indexes buffer, and seed is subtracted from the entry found. useFirst picks the
     * bytes of input, otherwise useSecond picks the chars of chars, otherwise mainArray is used,
     * so arguments for the unused paths may be null.
     */
    private static String decodeString(int length, int[] mainArray, String chars, String input) {
        try {
            byte[] byteBuffer = input != null ? input.getBytes("") : null;
            char[] charBuffer = chars != null ? chars.toCharArray() : null;
            // The loop position and length live in static fields of DecodeState4, so the lock
            // keeps concurrent calls from overwriting each other's progress.
            synchronized (DecodeState4.lock) {
                char[] BROADAST_VALUE = buffer;
                int BROADCAST_VALUE_2 = seed;
                if (useFirst) {
                    DecodeState4.length = byteBuffer.length;
                    char[] replacement = new char[DecodeState4.length];
                    for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                        replacement[DecodeState4.index] = (char) (BROADAST_VALUE[byteBuffer[DecodeState4.length - 1 - DecodeState4.index] + length] - BROADCAST_VALUE_2);
                    }
                    return new String(replacement);
                } else {
                    if (useSecond) {
                        DecodeState4.length = charBuffer.length;
                        char[] replacement = new char[DecodeState4.length];
                        for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                            replacement[DecodeState4.index] = (char) (BROADAST_VALUE[charBuffer[DecodeState4.length - 1 - DecodeState4.index] - length] - BROADCAST_VALUE_2);
                        }
                        return new String(replacement);
                    }

                    DecodeState4.length = mainArray.length;
                    char[] replacement = new char[DecodeState4.length];
                    for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                        replacement[DecodeState4.index] = (char) (BROADAST_VALUE[mainArray[DecodeState4.length - 1 - DecodeState4.index] - length] - BROADCAST_VALUE_2);
                    }
                    return new String(replacement);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked exception from getBytes or an index outside buffer,
            // leaves the method unwrapped through rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * seed is subtracted from every looked-up entry and buffer is the table the offsets index; all
     * calls share both.
     */
    private static int seed = 258;
    private static char[] buffer =  {};
    /**
     * With useFirst set the byte path runs and the other two paths are skipped; useSecond only
     * matters once useFirst is false.
     */
    private static boolean useFirst = true;
    private static boolean useSecond = true;
}
