/*
 * Immutable snapshot of five privacy flags. The event handler builds it from consent update event
 * data and passes it to the advertising layer.
 */
package csdk.gluads;

/**
* Class represents current privacy status
*/
public class PrivacyStatus {

  /**
   * Keys under which the flags arrive in event data; the handler reads any missing key as false.
   */
  public static final String  GDPR_APPLIES                = "gdprApplies";
  public static final String  HAS_CONSENT                 = "hasConsent";
  public static final String  CCPA_APPLIES                = "ccpaApplies";
  public static final String  CCPA_OPT_OUT                = "ccpaOptOut";
  public static final String  UNDER_AGE_USER              = "underAgeUser";

  public final boolean gdprApplies;
  public final boolean hasConsent;
  public final boolean ccpaApplies;
  public final boolean ccpaOptOut;
  public final boolean underAgeUser;

  public PrivacyStatus(boolean gdprApplies,
                       boolean hasConsent,
                       boolean ccpaApplies,
                       boolean ccpaOptOut,
                       boolean underAgeUser) {
    this.gdprApplies    = gdprApplies;
    this.hasConsent     = hasConsent;
    this.ccpaApplies    = ccpaApplies;
    this.ccpaOptOut     = ccpaOptOut;
    this.underAgeUser   = underAgeUser;
  }

}
