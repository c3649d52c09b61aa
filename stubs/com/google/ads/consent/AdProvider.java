// Stand-in for Google's consent SDK AdProvider: a provider's name and privacy policy address.
package com.google.ads.consent;

public final class AdProvider {
    public final String name;
    public final String privacyPolicyUrlString;

    public AdProvider(final String name, final String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }
}
