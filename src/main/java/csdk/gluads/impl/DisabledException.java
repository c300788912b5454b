package csdk.gluads.impl;

/**
 * The failure of an SDK's start-up future when the config disables that SDK.
 */
public class DisabledException extends Exception {
}
