package org.welvidex.gsm.achievement;

public final class Achievement {

	/**
	 * Title for displaying. Will be automatically translated with bundle.
	 */
	public final String titleKey;

	/**
	 * Description for displaying. Will be automatically translated with bundle.
	 */
	public final String descriptionKey;

	public final String iconName;

	/** Identifier used to look up the achievement */
	protected String id;

	/** Required progress to unlock the achievement */
	public final int requiredProgress;

	protected int progress = 0;

	protected AchievementState state = AchievementState.REVEALED;

	public Achievement(String titleKey, String descriptionKey, String iconName, String id, int requiredProgress) {
		this.titleKey = titleKey;
		this.descriptionKey = descriptionKey;
		this.iconName = iconName;
		this.id = id;
		this.requiredProgress = requiredProgress;
	}

	public final String getId() {
		return id;
	}

	public final AchievementState getState() {
		return state;
	}

	public final int getProgress() {
		return progress;
	}

	public final boolean hasProgress() {
		return requiredProgress > 0;
	}

}
