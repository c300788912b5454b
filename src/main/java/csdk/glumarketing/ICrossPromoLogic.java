/*
 * Actions for a single cross-promo placement: building its dynamic link, handling a click and
 * logging an impression.
 */
package csdk.glumarketing;

public interface ICrossPromoLogic {
    String dynamicLink(String customData);

    void handleClick(String customData);

    void logImpression();
}
