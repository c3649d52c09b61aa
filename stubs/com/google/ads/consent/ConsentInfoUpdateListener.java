// Stand-in for Google's consent SDK update listener: a() on success, a(error) on failure.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void a();

    void a(String error);
}
