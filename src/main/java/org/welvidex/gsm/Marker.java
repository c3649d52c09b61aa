package org.welvidex.gsm;

/**
 * Marker interface.
 */
public interface Marker {
}
