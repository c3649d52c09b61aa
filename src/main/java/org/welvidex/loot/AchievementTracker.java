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
	private final AchievementManager manager;
	private final TurnController controller;
	private final int[] soloExits = new int[4];
	private final int[] recruits = new int[4];
	private final int[] cartMoves = new int[4];
	/**
	 * Per seat: moves starting from a non-empty tile, minus one for each recruit by a human. Blitz
	 * requires 20 or fewer at the end.
	 */
	private final int[] hits = new int[4];
	private final int[] progress = new int[4];
	/**
	 * Seat of the last human whose cart was captured, or -1. It is reset when options change.
	 */
	private int lastCart = -1;

	private boolean[] robots = new boolean[4];
	private boolean tutorial;


	public AchievementTracker(AchievementManager manager, TurnController controller, ActionSelector[] selectors, boolean tutorial) {
		this.manager = manager;
		manager.addListener(this);

		this.controller = controller;
		for(int i = 0; i < selectors.length; i++)
			robots[i] = selectors[i] != null;

		this.tutorial = tutorial;
		checkMasterLooter();
	}

	@Override
	public final void onOptionsChanged() {
		lastCart = -1;
	}

	@Override
	public final void onPawnMoved(Pawn pawn, int fromX, int fromY, boolean jumped) {
		if(controller.board.getTile(fromX, fromY).type != Terrain.EMPTY)
			hits[pawn.owner.seat]++;
	}

	@Override
	public final void onPawnCaptured(Pawn captured, Pawn captor, int score) {
		// Add bonus score to achievement progression
		addProgress(score);
		boolean captorRobot = (captor != null) && robots[captor.owner.seat];
		boolean capturedRobot = robots[captured.owner.seat];

		// Backfire: the human who just lost a cart captures a robot's pawn. The else means that
		// capture does not update lastCart.
		if(captor != null && captor.owner.seat == lastCart && capturedRobot)
			manager.setState(Achievements.backfire, UNLOCKED);
		else if(!capturedRobot && (captured.type == PawnType.CART))
			lastCart = captured.owner.seat;

		if(captor != null && !captorRobot) {
			if(!tutorial)
				manager.setState(Achievements.firstFight, UNLOCKED);

			// Only counts a human capturing a robot's cart. The thresholds 1, 3 and 5 unlock the
			// bronze, silver and gold tiers.
			if(captured.type == PawnType.CART && robots[captured.owner.seat]) {
				cartMoves[captor.owner.seat]++;
				if(cartMoves[captor.owner.seat] > 0)
					manager.setState(Achievements.bronzeThief, UNLOCKED);

				if(cartMoves[captor.owner.seat] >= 3)
					manager.setState(Achievements.silverThief, UNLOCKED);

				if(cartMoves[captor.owner.seat] >= 5)
					manager.setState(Achievements.goldThief, UNLOCKED);

				if(score > 0 && captured.owner.rank == 0)
					manager.setState(Achievements.greedy, UNLOCKED);
			}
		}
		// A capture with no captor counts against the captured owner's seat, and five of these
		// unlock lightsOff for a human.
		if(captor == null) {
			soloExits[captured.owner.seat]++;
			if(soloExits[captured.owner.seat] >= 5 && !robots[captured.owner.seat])
				manager.setState(Achievements.lightsOff, UNLOCKED);
		}
	}

	@Override
	public final void onScoreGained(int x, int y, int score) {
		addProgress(score);
		if(!robots[controller.currentPlayer])
			manager.addProgress(Achievements.treasure, score);
	}

	private void addProgress(int score) {
		// Score is credited to the seat whose turn it is, not the captor's. Jackpot unlocks when a
		// human's running total reaches the board's target score.
		progress[controller.currentPlayer] += score;
		if(!robots[controller.currentPlayer] && progress[controller.currentPlayer] >= controller.board.getTargetScore())
			manager.setState(Achievements.jackpot, UNLOCKED);
	}

	@Override
	public final void onPawnAdded(Pawn pawn) {
		// The owner of the pawn decides whether the recruit counts, but the counters updated are
		// those of the current player's seat.
		if(!robots[pawn.owner.seat]) {
			recruits[controller.currentPlayer]++;
			if(recruits[controller.currentPlayer] >= 5)
				manager.setState(Achievements.commander, UNLOCKED);

			hits[controller.currentPlayer]--;
		}
	}

	@Override
	public final void onLeaderChosen(int index) {
		int robotCount = 0, humanCount = 0;
		for(int i = 0; i < controller.board.players.length; i++) {
			if(controller.board.players[i] == null)
				continue;
			if(robots[i])
				robotCount++;
			else
				humanCount++;
		}

		// A tutorial game awards only rookie and skips every other end-of-game check.
		if(tutorial) {
			manager.setState(Achievements.rookie, UNLOCKED);
			return;
		}

		// Requires a game of exactly one human against at least one robot, won by that human; a
		// negative index skips this. All four looter tiers advance together, and the robot count
		// picks robot1, robot2 or robot3.
		if(humanCount == 1 && robotCount > 0 && index >= 0 && !robots[index]) {
			manager.incrementProgress(Achievements.bronzeLooter);
			manager.incrementProgress(Achievements.silverLooter);
			manager.incrementProgress(Achievements.goldLooter);
			manager.incrementProgress(Achievements.diamondLooter);

			if(hits[index] <= 20)
				manager.setState(Achievements.blitz, UNLOCKED);

			if(robotCount == 1)
				manager.setState(Achievements.robot1, UNLOCKED);
			if(robotCount == 2)
				manager.setState(Achievements.robot2, UNLOCKED);
			if(robotCount == 3)
				manager.setState(Achievements.robot3, UNLOCKED);
		}
	}

	private void checkMasterLooter() {
		// Fires when every achievement except one is unlocked, the remaining one being this award
		// itself.
		if(manager.getUnlockedCount() == manager.getAchievements().length - 1)
			manager.setState(Achievements.masterLooter, UNLOCKED);
	}

	@Override
	public final boolean onUnlocked(Achievement achievement, boolean alreadyConsumed) {
		checkMasterLooter();
		return false;
	}

	@Override
	public final boolean onProgressUpdated(Achievement achievement) {
		return false;
	}

	@Override
	public final void onKeyTaken() {

	}
}
