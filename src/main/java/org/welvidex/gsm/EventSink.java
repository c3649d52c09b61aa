/*
 * Receives plain events, categorized events with a value, screen names and boolean flags.
 */
package org.welvidex.gsm;

public interface EventSink {

	void onEvent(String event);

	void onEventWithValues(String category, String action, String label,Long value);

	void onScreen(String screenName);

	void onFlag(boolean on);

}
