package org.welvidex.loot;

import static org.welvidex.gsm.achievement.AchievementState.UNLOCKED;

import org.welvidex.gsm.achievement.Achievement;
import org.welvidex.gsm.achievement.AchievementListener;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.loot.ai.ActionSelector;
import org.welvidex.loot.ai.TurnController;
import org.welvidex.loot.ai.TurnListener;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.PawnType;
import org.welvidex.loot.board.Terrain;

public final class AchievementTracker implements AchievementListener, TurnListener
{
	private final AchievementManager game;
	private final TurnController view;
	private final int[] soloExits = new int[4];
	private final int[] removals = new int[4];
	private final int[] cartMoves = new int[4];
	private final int[] hits = new int[4];
	private final int[] progress = new int[4];
	private int lastCart = -1;

	private boolean[] unlocked = new boolean[4];
	private boolean preUnlocked;


	public AchievementTracker(AchievementManager game, TurnController view, ActionSelector[] selectors, boolean preUnlocked) {
		this.game = game;
		game.addListener(this);

		this.view = view;
		for(int i = 0; i < selectors.length; i++)
			unlocked[i] = selectors[i] != null;

		this.preUnlocked = preUnlocked;
		checkLastLevel();
	}

	@Override
	public final void onOptionsChanged() {
		lastCart = -1;
	}

	@Override
	public final void onPawnMoved(Pawn pawn, int prev, int next, boolean idle) {
		if(view.board.getTile(prev, next).type != Terrain.EMPTY)
			hits[pawn.owner.seat]++;
	}

	@Override
	public final void onPawnCaptured(Pawn src, Pawn dst, int score) {
		// Add bonus score to achievement progression
		addProgress(score);
		boolean dstUnlocked = (dst != null) && unlocked[dst.owner.seat];
		boolean srcUnlocked = unlocked[src.owner.seat];

		if(dst != null && dst.owner.seat == lastCart && srcUnlocked)
			game.setState(Achievements.backfire, UNLOCKED);
		else if(!srcUnlocked && (src.type == PawnType.CART))
			lastCart = src.owner.seat;

		if(dst != null && !dstUnlocked) {
			if(!preUnlocked)
				game.setState(Achievements.firstFight, UNLOCKED);

			if(src.type == PawnType.CART && unlocked[src.owner.seat]) {
				cartMoves[dst.owner.seat]++;
				if(cartMoves[dst.owner.seat] > 0)
					game.setState(Achievements.bronzeThief, UNLOCKED);

				if(cartMoves[dst.owner.seat] >= 3)
					game.setState(Achievements.silverThief, UNLOCKED);

				if(cartMoves[dst.owner.seat] >= 5)
					game.setState(Achievements.goldThief, UNLOCKED);

				if(score > 0 && src.owner.rank == 0)
					game.setState(Achievements.greedy, UNLOCKED);
			}
		}
		if(dst == null) {
			soloExits[src.owner.seat]++;
			if(soloExits[src.owner.seat] >= 5 && !unlocked[src.owner.seat])
				game.setState(Achievements.lightsOff, UNLOCKED);
		}
	}

	@Override
	public final void onScoreGained(int prev, int next, int score) {
		addProgress(score);
		if(!unlocked[view.currentPlayer])
			game.addProgress(Achievements.treasure, score);
	}

	private void addProgress(int score) {
		progress[view.currentPlayer] += score;
		if(!unlocked[view.currentPlayer] && progress[view.currentPlayer] >= view.board.getTargetScore())
			game.setState(Achievements.jackpot, UNLOCKED);
	}

	@Override
	public final void onPawnAdded(Pawn pawn) {
		if(!unlocked[pawn.owner.seat]) {
			removals[view.currentPlayer]++;
			if(removals[view.currentPlayer] >= 5)
				game.setState(Achievements.commander, UNLOCKED);

			hits[view.currentPlayer]--;
		}
	}

	@Override
	public final void onLeaderChosen(int index) {
		int unlockedCount = 0, lockedCount = 0;
		for(int i = 0; i < view.board.players.length; i++) {
			if(view.board.players[i] == null)
				continue;
			if(unlocked[i])
				unlockedCount++;
			else
				lockedCount++;
		}

		if(preUnlocked) {
			game.setState(Achievements.rookie, UNLOCKED);
			return;
		}

		if(lockedCount == 1 && unlockedCount > 0 && index >= 0 && !unlocked[index]) {
			game.incrementProgress(Achievements.bronzeLooter);
			game.incrementProgress(Achievements.silverLooter);
			game.incrementProgress(Achievements.goldLooter);
			game.incrementProgress(Achievements.diamondLooter);

			if(hits[index] <= 20)
				game.setState(Achievements.blitz, UNLOCKED);

			if(unlockedCount == 1)
				game.setState(Achievements.robot1, UNLOCKED);
			if(unlockedCount == 2)
				game.setState(Achievements.robot2, UNLOCKED);
			if(unlockedCount == 3)
				game.setState(Achievements.robot3, UNLOCKED);
		}
	}

	private void checkLastLevel() {
		if(game.getUnlockedCount() == game.getAchievements().length - 1)
			game.setState(Achievements.masterLooter, UNLOCKED);
	}

	@Override
	public final boolean onUnlocked(Achievement level, boolean save) {
		checkLastLevel();
		return false;
	}

	@Override
	public final boolean onProgressUpdated(Achievement level) {
		return false;
	}

	@Override
	public final void onKeyTaken() {

	}
}
