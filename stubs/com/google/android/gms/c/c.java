// Stand-in for Google Play services' task success listener (obfuscated c.c): a(result) hears the result.
package com.google.android.gms.c;

public interface c {
    void a(Object result);
}
