/*
 * Returns a new YLogger on every call, named by the class's full name or the given string.
 */
package csdk.gluads.util.log;

public class YLoggerFactory {
    public static YLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static YLogger getLogger(String name) {
        return new YLogger(name);
    }
}
