// Stand-in for Google Play services' ClientSettings: the settings handed to a client builder; the project reads none of them.
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
