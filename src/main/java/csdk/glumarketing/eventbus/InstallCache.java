/*
 * Holds an allowCheck timestamp together with a boolean result.
 */
package csdk.glumarketing.eventbus;

import java.sql.Timestamp;

class InstallCache {
    Timestamp allowCheck;
    boolean result;
}
