package org.welvidex.gsm.achievement;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

/**
 * Manages achievements. Handles player progress toward them, unlocks them, etc.
 */
public final class AchievementManager {

	private final Array<AchievementListener> listeners = new Array<>(0);
	protected String prefsName;
	protected Achievement[] achievements;
	private String logTag;
	private final Array<Achievement> unlockedCache = new Array<>();

	public AchievementManager(String prefsName, Achievement... achievements) {
		this.prefsName = prefsName;
		this.logTag = prefsName;
		this.achievements = achievements;
		this.loadState();
		Gdx.app.log(logTag, "Achievements setup with 20 achievements defined.");
	}

	/**
	 * Sets a new state for a given achievement.
	 *
	 * @param a     the achievement whose state has to change
	 * @param state the state to apply
	 */
	public final void setState(Achievement a, AchievementState state) {
		if (a.state == state) return;
		a.state = state;
		Gdx.app.log(logTag, "Achievement " + a.titleKey + " state changed to " + a.state);
		if (state == AchievementState.UNLOCKED) {
			boolean consumed = false;
			for (int i = 0; i < listeners.size; i++) {
				consumed |= listeners.get(i).onUnlocked(a,consumed);
			}
		}
		// stockage de la persistance
		Preferences prefs = Gdx.app.getPreferences(prefsName);
		prefs.putInteger("achievement.state." + a.titleKey, a.state.ordinal());
		prefs.flush();
	}

	/**
	 * Sets the progress of a given achievement.
	 *
	 * @param a        a given achievement
	 * @param progress the progress
	 */
	public final void setProgress(Achievement a, int progress) {
		if (!a.hasProgress()) throw new RuntimeException("Updating progress on an achievement without progress !");
		if (a.progress == progress) return;
		a.progress = progress;
		Gdx.app.log(logTag, "Achievement " + a.titleKey + " progress updated to " + a.progress);
		for (int i = 0; i < listeners.size; i++)
			listeners.get(i).onProgressUpdated(a);

		Preferences prefs = Gdx.app.getPreferences(prefsName);
		prefs.putInteger("achievement.progress." + a.titleKey, a.progress);
		prefs.flush();
		if (a.progress >= a.requiredProgress) {
			setState(a, AchievementState.UNLOCKED);
		}
	}

	/**
	 * Increments the progress of a given achievement.
	 *
	 * @param a the achievement to increment its progress
	 */
	public final void incrementProgress(Achievement a) {
		addProgress(a, 1);
	}

	/**
	 * Adds a progress to a given achievement.
	 *
	 * @param a   the achievement to increase its progress
	 * @param inc the increment count
	 */
	public final void addProgress(Achievement a, int inc) {
		if (!a.hasProgress()) throw new RuntimeException("Updating progress on an achievement without progress !");

		setProgress(a, a.progress + inc);
		if (a.progress >= a.requiredProgress)
			setState(a, AchievementState.UNLOCKED);
	}

	/**
	 * Returns the achievements managed.
	 *
	 * @return the achievements
	 */
	public final Achievement[] getAchievements() {
		return achievements;
	}

	/**
	 * Retourne la liste des achievements déverrouillés (le cache est vidé à chaque appel)
	 *
	 * @return la liste des achievements déverrouillés
	 */
	public final Array<Achievement> getUnlockedAchievements() {
		unlockedCache.clear();
		for (final Achievement a : achievements) {
			if (a.state == AchievementState.UNLOCKED) {
				unlockedCache.add(a);
			}
		}
		return unlockedCache;
	}

	/**
	 * Récupère le nombre d'achievements déverrouillés
	 *
	 * @return le nombre d'achievements déverrouillés
	 */
	public final int getUnlockedCount() {
		int count = 0;
		for (final Achievement a : achievements) {
			if (a.state == AchievementState.UNLOCKED) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Loads the state of the different achievements.
	 */
	private void loadState() {
		try {
			Preferences prefs = Gdx.app.getPreferences(prefsName);
			int state;
			int progress;
			for (Achievement a : achievements) {
				state = prefs.getInteger("achievement.state." + a.titleKey, -1);
				if (state != -1) a.state = AchievementState.values()[state];
				progress = prefs.getInteger("achievement.progress." + a.titleKey, -1);
				if (progress != -1) a.progress = progress;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the achievement with the specified id or null if it is not found.
	 *
	 * @param id The achievement's id
	 */
	@SuppressWarnings("null")
	public final Achievement findById(String id) {
		if (id == null) return null;

		for (int i = 0; i < achievements.length; i++) {
			Achievement a = achievements[i];
			if (id.equals(a.id)) return a;
		}
		return null;
	}

	public final void addListener(AchievementListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(AchievementListener listener) {
		listeners.removeValue(listener, true);
	}

}
