package org.welvidex.gsm.achievement;

/**
 * Defines the possible states of achievements.
 */
public enum AchievementState {

    /** The player do not know that the achievement exists */
    HIDDEN,

    /** The player knows the achievement exists */
    REVEALED,

    /** The player has unlocked the achievement */
    UNLOCKED

}
