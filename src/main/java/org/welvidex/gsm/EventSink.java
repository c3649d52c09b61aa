package org.welvidex.gsm;

public interface EventSink {

	void onEvent(String event);

	void onEventWithValues(String title, String name, String value,Long productid);

	void onScreen(String screenName);

	void onFlag(boolean on);

}
