/*
 * Declares a fixed set of Achievement constants that other code reads by field name; they are
 * created once when the class is first loaded, and the final fields are never reassigned. Each
 * entry has the same five-part shape: a key, the same key with "Text" appended, a hyphenated
 * identifier, an opaque string that differs per entry, and an integer. The integer is -1 for most
 * entries and positive only for treasure and the four looter tiers. The class holds no instance
 * state, only these static values.
 */
package org.welvidex.loot;

import org.welvidex.gsm.achievement.Achievement;

public final class Achievements {

    public static final Achievement rookie = new Achievement(
            "achRookie",
            "achRookieText",
            "achievement-rookie",
            "CgkIypLDhu0dEAIQFA",
            -1);

    public static final Achievement firstFight = new Achievement(
            "achFirstFight",
            "achFirstFightText",
            "achievement-first-fight",
            "CgkIypLDhu0dEAIQFQ",
            -1);

    /**
     * Treasure is the only entry outside the looter tiers whose final argument is positive, at
     * 1000 instead of -1.
     */
    public static final Achievement treasure = new Achievement(
            "achTreasure",
            "achTreasureText",
            "achievement-treasure",
            "CgkIypLDhu0dEAIQCg",
            1000);

    /**
     * The four looter tiers pass 10, 25, 50 and 100, and each value matches the count written into
     * its hyphenated identifier, for example 25 with "achievement-25-victories"; changing one
     * without the other leaves the two out of step.
     */
    public static final Achievement bronzeLooter = new Achievement(
            "achBronzeLooter",
            "achBronzeLooterText",
            "achievement-10-victories",
            "CgkIypLDhu0dEAIQBA",
            10);

    public static final Achievement silverLooter = new Achievement(
            "achSilverLooter",
            "achSilverLooterText",
            "achievement-25-victories",
            "CgkIypLDhu0dEAIQBQ",
            25);

    public static final Achievement goldLooter = new Achievement(
            "achGoldLooter",
            "achGoldLooterText",
            "achievement-50-victories",
            "CgkIypLDhu0dEAIQBg",
            50);

    public static final Achievement diamondLooter = new Achievement(
            "achDiamondLooter",
            "achDiamondLooterText",
            "achievement-100-victories",
            "CgkIypLDhu0dEAIQBw",
            100);

    /**
     * The three robot entries differ only in the digit shared by key and identifier, and all of
     * them pass -1.
     */
    public static final Achievement robot1 = new Achievement(
            "achRobot1",
            "achRobot1Text",
            "achievement-1-robot",
            "CgkIypLDhu0dEAIQEQ",
            -1);

    public static final Achievement robot2 = new Achievement(
            "achRobot2",
            "achRobot2Text",
            "achievement-2-robot",
            "CgkIypLDhu0dEAIQEg",
            -1);

    public static final Achievement robot3 = new Achievement(
            "achRobot3",
            "achRobot3Text",
            "achievement-3-robot",
            "CgkIypLDhu0dEAIQEw",
            -1);

    /**
     * Bronze, silver and gold thief are tiered like the looters but carry no count, passing -1
     * each.
     */
    public static final Achievement bronzeThief = new Achievement(
            "achBronzeThief",
            "achBronzeThiefText",
            "achievement-bronze-thief",
            "CgkIypLDhu0dEAIQCw",
            -1);

    public static final Achievement silverThief = new Achievement(
            "achSilverThief",
            "achSilverThiefText",
            "achievement-silver-thief",
            "CgkIypLDhu0dEAIQDA",
            -1);

    public static final Achievement goldThief = new Achievement(
            "achGoldThief",
            "achGoldThiefText",
            "achievement-gold-thief",
            "CgkIypLDhu0dEAIQDQ",
            -1);

    public static final Achievement backfire = new Achievement(
            "achBackfire",
            "achBackfireText",
            "achievement-backfire",
            "CgkIypLDhu0dEAIQCQ",
            -1);

    public static final Achievement blitz = new Achievement(
            "achBlitz",
            "achBlitzText",
            "achievement-blitz",
            "CgkIypLDhu0dEAIQAw",
            -1);

    public static final Achievement commander = new Achievement(
            "achCommander",
            "achCommanderText",
            "achievement-commander",
            "CgkIypLDhu0dEAIQEA",
            -1);

    public static final Achievement greedy = new Achievement(
            "achGreedy",
            "achGreedyText",
            "achievement-greedy",
            "CgkIypLDhu0dEAIQCA",
            -1);

    public static final Achievement jackpot = new Achievement(
            "achJackpot",
            "achJackpotText",
            "achievement-jackpot",
            "CgkIypLDhu0dEAIQDw",
            -1);

    public static final Achievement lightsOff = new Achievement(
            "achLightsOff",
            "achLightsOffText",
            "achievement-lights-off",
            "CgkIypLDhu0dEAIQDg",
            -1);

    public static final Achievement masterLooter = new Achievement(
            "achMasterLooter",
            "achMasterLooterText",
            "achievement-master-looter",
            "CgkIypLDhu0dEAIQAg",
            -1);
}
