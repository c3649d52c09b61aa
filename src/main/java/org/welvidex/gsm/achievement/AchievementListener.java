package org.welvidex.gsm.achievement;

/**
 * Defines a listener able to receive state update events on an achievement manager.
 */
public interface AchievementListener {

	/**
	 * An achievement has been unlocked.
	 *
	 * @param achievement the achievement
	 * @param alreadyConsumed true if a previous listener has already handled the event
	 * @return True if a consumer has handled the event, False otherwise
	 */
	boolean onUnlocked(Achievement achievement, boolean alreadyConsumed);

	/**
	 * The progress of an achievement has changed.
	 *
	 * @param achievement the achievement whose progress has changed
	 * @return True if a consumer has handled the event, False otherwise
	 */
	boolean onProgressUpdated(Achievement achievement);

}
