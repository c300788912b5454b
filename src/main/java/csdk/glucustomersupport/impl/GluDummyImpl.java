/*
 * Implements IGluCustomerSupport with every method body left empty, so each call is accepted and
 * ignored, no state is kept and no listener callback is ever made.
 */
package csdk.glucustomersupport.impl;

import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.IGluCustomerSupportListener;
import csdk.glucustomersupport.eventbus.GluEventHandler;

import java.util.List;
import java.util.Map;

/**
 * Can be used wherever an IGluCustomerSupport is needed but no support backend should run;
 * queryNotificationCount here never produces a count event.
 */
public class GluDummyImpl implements IGluCustomerSupport {
    @Override
    public void init(GluEventHandler eventHandler) {

    }

    @Override
    public void setListener(IGluCustomerSupportListener listener) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void login(Map<String, Object> info) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void queryNotificationCount() {

    }

    @Override
    public void show(String type, Map<String, Object> options) {

    }

    @Override
    public void close() {

    }

    @Override
    public void setMetadata(Map<String, Object> metadata, List<Object> tags,
                            Map<String, Object> fields) {

    }

    @Override
    public void setLanguageCode(String code) {

    }

    @Override
    public void setPushToken(String token) {

    }

    @Override
    public void setConsentFlags(Map<String, ?> consentFlags) {

    }
}
