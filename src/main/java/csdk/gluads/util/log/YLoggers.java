package csdk.gluads.util.log;

/**
 * Log lines shared by the ads components.
 */
public class YLoggers {
    /**
     * Logs a component's configuration, e.g. ("suppressionRules", "enabled", false) as
     * "SDK.CONFIGURATION n=suppressionRules enabled=false".
     */
    public static void sdkConfiguration(YLogger logger, String name, Object... keyValues) {
        // "n" and the name go first, so the component's name always leads the pairs.
        final Object[] all = new Object[keyValues.length + 2];
        all[0] = "n";
        all[1] = name;
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        logger.i("SDK.CONFIGURATION", all);
    }
}
