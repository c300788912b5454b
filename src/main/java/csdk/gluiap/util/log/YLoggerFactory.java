/*
 * Wraps a java.util.logging Logger, looked up by name or by a class's full name, in a YLogger.
 */
package csdk.gluiap.util.log;

import java.util.logging.Logger;

public class YLoggerFactory {

    public static YLogger getLogger(String name) {
        return new YLogger(Logger.getLogger(name));
    }

    public static YLogger getLogger(Class<?> cls) {
        return getLogger(cls.getName());
    }

}
