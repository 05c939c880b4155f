/*
 * Stand-in for the TapTap SDK's access token (com.taptap.sdk.login), which is not served: a MAC
 * token as TapTap's sign-in issues it.
 */
package com.taptap.sdk.login;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private final String kid;
    private final String macKey;
    private final Set<String> scopes;

    AccessToken(String kid, String macKey, Set<String> scopes) {
        this.kid = kid;
        this.macKey = macKey;
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
    }

    public String getKid() {
        return kid;
    }

    public String getTokenType() {
        return "mac";
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return "hmac-sha-1";
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
