/*
 * Immutable set of seven privacy flags. The factory builds its initial instance from two debug
 * settings. The Singular privacy action reads every flag to decide whether to stop tracking and
 * whether to limit data sharing.
 */
package csdk.gluapptracking;

/**
 * Holds the user's privacy status flags.
 */
public class PrivacyStatus {
  public final boolean gdprApplies;
  public final boolean hasConsent;
  public final boolean ccpaApplies;
  public final boolean ccpaOptOut;
  public final boolean underAgeUser;
  public final boolean teen;
  public final boolean eaTargetedMarketing;

  /**
   * All parameters are booleans, so only their order tells them apart. The factory passes
   * gdprApplies, hasConsent, then five false values.
   */
  public PrivacyStatus(final boolean gdprApplies,
                       final boolean hasConsent,
                       final boolean ccpaApplies,
                       final boolean ccpaOptOut,
                       final boolean underAgeUser,
                       final boolean teen,
                       final boolean eaTargetedMarketing
                       ) {
    this.gdprApplies = gdprApplies;
    this.hasConsent = hasConsent;
    this.ccpaApplies = ccpaApplies;
    this.ccpaOptOut = ccpaOptOut;
    this.underAgeUser = underAgeUser;
    this.teen = teen;
    this.eaTargetedMarketing = eaTargetedMarketing;
  }
}
