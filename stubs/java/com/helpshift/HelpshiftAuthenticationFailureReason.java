// Stand-in for the Helpshift SDK's reason for a failed user authentication (the type only).
package com.helpshift;

/**
 * This enum has no constants, unlike the SDK's.
 */
public enum HelpshiftAuthenticationFailureReason {
}
