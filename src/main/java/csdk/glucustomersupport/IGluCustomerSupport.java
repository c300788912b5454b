/*
 * Customer support entry points: init takes the event handler, login and logout carry the user
 * session, show and close handle the support screen, and the setters pass metadata, language, push
 * token and consent flags.
 */
package csdk.glucustomersupport;

import csdk.glucustomersupport.eventbus.GluEventHandler;

import java.util.List;
import java.util.Map;

/**
 * Customer support as the game calls it, from Java, Unity or the native bridge.
 */
public interface IGluCustomerSupport {
  void init(GluEventHandler eventHandler);

  void setListener(IGluCustomerSupportListener listener);

  void destroy();

  void login(Map<String, Object> loginInfo);

  void logout();

  void queryNotificationCount();

  void show(String type, Map<String, Object> options);

  void close();

  void setMetadata(Map<String, Object> metadata, List<Object> tags, Map<String, Object> fields);

  void setLanguageCode(String languageCode);

  void setPushToken(String pushToken);

  void setConsentFlags(Map<String, ?> consentFlags);
}
