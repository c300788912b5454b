// Stand-in for the Singular attribution SDK's link callback (see Singular).
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
