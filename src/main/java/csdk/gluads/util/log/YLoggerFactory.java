/*
 * Wraps the java.util.logging Logger of the given name, or the class's full name, in a YLogger.
 */
package csdk.gluads.util.log;

import java.util.logging.Logger;

public class YLoggerFactory {
    public static YLogger getLogger(final String name) {
        return new YLogger(Logger.getLogger(name));
    }

    public static YLogger getLogger(final Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
