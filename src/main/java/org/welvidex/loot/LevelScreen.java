/*
 * One match on a tiled board. The constructor builds the board from the map size and level, seats
 * the requested players with seat 0 left to a person and an AI selector for each other seat, and
 * sets up the board actors and HUD. TurnController lists the legal actions; animationDone asks the
 * seat's selector or shows options, apply runs the choice, and the controller reports its effects
 * back through the TurnListener methods, which queue animations and sounds. After those animations
 * play, the loop continues or the end dialog opens. Each frame draws a half-size light map, then
 * the tile map and the stage.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import org.welvidex.gsm.GameListener;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.achievement.AchievementTooltip;
import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.gsm.util.SetScreenAction;
import org.welvidex.loot.ai.Action;
import org.welvidex.loot.ai.ActionSelector;
import org.welvidex.loot.ai.MoveAction;
import org.welvidex.loot.ai.RecruitAction;
import org.welvidex.loot.ai.TurnController;
import org.welvidex.loot.ai.TurnListener;
import org.welvidex.loot.board.Board;
import org.welvidex.loot.board.BoardSettings;
import org.welvidex.loot.board.Pawn;
import org.welvidex.loot.board.PawnType;
import org.welvidex.loot.board.Player;
import org.welvidex.loot.board.SettingsList;
import org.welvidex.loot.board.Terrain;

public final class LevelScreen extends AbstractScreen<LootContext> implements TurnListener
{
    /**
     * World units per board cell; pawns, items and highlights are all one cell big.
     */
    private static final float TILE = 64f;
    /**
     * Seat colours for the HUD and turn label, indexed by seat.
     */
    private static final Color[] colors = { new Color(.4f, .6f, 1f, 1f), new Color(1f, .4f, .4f, 1f), new Color(.4f, 1f, .4f, 1f), new Color(1f, .9f, .3f, 1f) };

    final BoardSettings level;
    final int players;
    final TiledMap map;
    final Board board;
    final TurnController controller;
    /**
     * Null for seat 0 and for absent seats, which marks a seat a person plays.
     */
    final ActionSelector[] selectors;
    int moveCount;

    private final TiledLightRenderer renderer;
    private final TextureRegion[] itemRegions = new TextureRegion[Terrain.values().length];
    private final TextureRegion light, highlightMove, highlightPawn;
    private final Group boardGroup = new Group();
    private final ObjectMap<Pawn, Actor> pawnActors = new ObjectMap<>();
    private final Table hudTable = new Table();
    private final Label[] hudLabels;
    private final Label turnLabel;
    private final ImageCheckBox pauseButton;
    private final Matrix4 mapMatrix = new Matrix4();
    private final I18NBundle bundle;
    private FrameBuffer lightMap;
    private AchievementTracker tracker;
    private AchievementTooltip achievementTooltip;
    private Tooltip tooltip;
    private Dialog recruitDialog;
    private MoveAction lastMove;
    private Pawn selected;
    /**
     * Each of busy, paused, over and a non-null recruitDialog stops animationDone; awaiting means
     * the person's moves are on offer.
     */
    private boolean awaiting, busy, paused, over;
    /**
     * tooltipMove is the move count at which the last tutorial tooltip appeared, so at most one
     * shows per move; leader is the winning seat, below 0 for a draw.
     */
    private int tooltipMove = -1, leader;
    /**
     * timeline sums the animation time queued during one apply; playTime counts seconds until the
     * game is over.
     */
    private float timeline, playTime;

    /** Goes on after each animation, tooltip or dialog: an AI seat moves, or the person's options are shown. */
    final Runnable animationDone = new Runnable()
    {
        @Override
        public void run()
        {
            // Returns while the game has not begun, an animation or dialog is pending, a tooltip
            // is open, or the controller offers no action.
            if (tracker == null || busy || paused || over || (tooltip != null && tooltip.actors.size > 0) || (recruitDialog != null) || controller.actions.size == 0)
                return;
            final ActionSelector selector = selectors[controller.currentPlayer];
            if (selector != null)
                apply(selector.selectAction(controller));
            else
                showOptions();
        }
    };

    LevelScreen(final LootContext context, final BoardSettings level, final int players)
    {
        super(context, "org.welvidex.loot.LevelScreen");
        this.level = level;
        this.players = players;
        bundle = context.bundle;
        map = context.assets.get(level.file, TiledMap.class);
        final MapProperties properties = map.getProperties();
        // The map's width and height properties give the board size in cells.
        board = new Board(properties.get("width", Integer.class), properties.get("height", Integer.class), level);
        selectors = new ActionSelector[board.players.length];
        // Only seats below players take part; seat 0 never gets a selector.
        for (int seat = 0; seat < players; ++seat)
        {
            board.setPlayerPresent(seat, true);
            if (seat > 0)
                selectors[seat] = new ActionSelector(board, seat);
        }
        // Lay the items out again now that the pawns stand
        board.generateLayout();
        controller = new TurnController(board);
        // SpriteCache also sets u_proj and u_trans, which the light shader does not declare
        ShaderProgram.pedantic = false;
        renderer = new TiledLightRenderer();
        renderer.buildCache(map);

        final TextureAtlas atlas = context.skin.getAtlas();
        for (final Terrain type : Terrain.values())
            if (type != Terrain.EMPTY)
                itemRegions[type.ordinal()] = atlas.findRegion("item-" + type.name().toLowerCase().replace('_', '-'));
        light = atlas.findRegion("light");
        highlightMove = atlas.findRegion("highlight-move");
        highlightPawn = atlas.findRegion("highlight-pawn");

        // In board-local units: a 10 by 8 board is 640 by 512.
        boardGroup.setSize(board.width * TILE, board.height * TILE);
        boardGroup.setTouchable(Touchable.enabled);
        final Actor items = new Actor()
        {
            @Override
            public void draw(final Batch batch, final float parentAlpha)
            {
                batch.setColor(1, 1, 1, parentAlpha);
                // Cell index to position: on a board 10 wide, cell 23 is column 3, row 2, drawn at
                // (192, 128).
                for (int cell = 0; cell < board.tiles.length; ++cell)
                {
                    final TextureRegion region = itemRegions[board.tiles[cell].type.ordinal()];
                    if (region != null)
                        batch.draw(region, cell % board.width * TILE, cell / board.width * TILE, TILE, TILE);
                }
                if (!awaiting)
                    return;
                // Every action is cast to MoveAction; awaiting is only set after showOptions has
                // ruled out a recruit choice.
                for (final Action action : controller.actions)
                {
                    final MoveAction move = (MoveAction) action;
                    // With a pawn chosen, its target cells light up; with none chosen, every pawn
                    // that can move does.
                    if (move.pawn == selected)
                        batch.draw(highlightMove, move.x * TILE, move.y * TILE, TILE, TILE);
                    else if (selected == null)
                        batch.draw(highlightPawn, move.pawn.x * TILE, move.pawn.y * TILE, TILE, TILE);
                }
            }
        };
        // Items and pawn images take no touches, so clicks reach the group's listener below.
        items.setTouchable(Touchable.disabled);
        boardGroup.addActor(items);
        for (final Player player : board.players)
            if (player != null)
                for (final Pawn pawn : player.pawns)
                    addPawnActor(pawn);
        boardGroup.addListener(new ClickListener()
        {
            @Override
            public void clicked(final InputEvent event, final float x, final float y)
            {
                // Click coordinates arrive in the group's own units, so the scale set in resize
                // doesn't matter: x = 130 falls in cell 2.
                onCellClicked(MathUtils.floor(x / TILE), MathUtils.floor(y / TILE));
            }
        });
        stage.addActor(boardGroup);

        // One slot per board seat, null where the seat is empty.
        hudLabels = new Label[board.players.length];
        hudTable.setFillParent(true);
        hudTable.top();
        for (int seat = 0; seat < hudLabels.length; ++seat)
        {
            if (board.players[seat] == null)
                continue;
            hudLabels[seat] = new Label("", context.skin);
            hudLabels[seat].setColor(colors[seat]);
            hudTable.add(hudLabels[seat]).pad(8).expandX();
        }
        turnLabel = new Label("", context.skin);
        hudTable.add(turnLabel).pad(8).expandX();
        pauseButton = new ImageCheckBox(atlas, "icon-pause");
        pauseButton.useSuperHit = true;
        pauseButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(final InputEvent event, final float x, final float y)
            {
                openPause();
            }
        });
        hudTable.add(pauseButton).pad(8).right();
        stage.addActor(hudTable);
        stage.addListener(new InputListener()
        {
            @Override
            public boolean keyUp(final InputEvent event, final int keycode)
            {
                // Back and Escape both open the pause dialog; returning true marks the key
                // handled.
                if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE)
                    return false;
                openPause();
                return true;
            }
        });
        updateHud();
    }

    /** Starts the game; with tutorial, the tutorial's tiles and tooltips. */
    void beginTurn(final boolean tutorial)
    {
        // Runs once: a tracker already present means the game has begun.
        if (tracker != null)
            return;
        final AchievementManager achievementManager = ((LootGame) context.game).achievementManager;
        tracker = new AchievementTracker(achievementManager, controller, selectors, tutorial);
        // The tracker is registered before this screen, so it hears each controller event first.
        controller.addListener(tracker);
        controller.addListener(this);
        achievementTooltip = new AchievementTooltip(stage, context.skin, bundle);
        achievementManager.addListener(achievementTooltip);
        if (tutorial)
            tooltip = new Tooltip(stage, context.skin, this, map, controller, bundle);
        // Starts the loop: the first seat moves or the options are shown.
        animationDone.run();
    }

    /** The same level anew. */
    void restartLevel()
    {
        // Setting paused stops the loop and clicks during the fade; the new screen is built now
        // from the same level and player count.
        paused = true;
        stage.addAction(Actions.sequence(Actions.fadeOut(.5f), new SetScreenAction(context.game, new LevelScreen(context, level, players))));
    }

    /** Leaves for the screen; in the lite version, past minMoves moves, an interstitial first. */
    void leaveFor(final Screen screen, final int minMoves)
    {
        paused = true;
        final Runnable leave = new Runnable()
        {
            @Override
            public void run()
            {
                stage.addAction(Actions.sequence(Actions.fadeOut(.5f), new SetScreenAction(context.game, screen)));
            }
        };
        // Example: showEnd passes 6, so in the lite version a game of 7 or more moves leaves only
        // when the ads report onExit; otherwise leaving starts at once.
        if (moveCount > minMoves && ((LootGame) context.game).gameSave.isLite())
        {
            context.ads.setStateListener(new GameListener.StateListener()
            {
                @Override
                public void onEnter()
                {
                }

                @Override
                public void onExit()
                {
                    // Posted, so the fade begins on the render thread after the ads' callback
                    // returns.
                    Gdx.app.postRunnable(leave);
                }
            });
        }
        else
            leave.run();
    }

    private void apply(final Action action)
    {
        awaiting = false;
        selected = null;
        lastMove = action instanceof MoveAction ? (MoveAction) action : null;
        // The timeline restarts at 0 before the action runs, so the listener callbacks it triggers
        // queue their animations from now.
        timeline = 0;
        // Counts every action applied, by people or AI, ending turns included.
        ++moveCount;
        action.apply(controller);
        updateHud();
        busy = true;
        // Waits for the queued animations plus 0.2 s: a jump then a step gives 0.4 + 0.25 + 0.2 =
        // 0.85 s before the next turn or the end dialog.
        stage.addAction(Actions.delay(timeline + .2f, Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                busy = false;
                if (over)
                    showEnd();
                else
                    animationDone.run();
            }
        })));
    }

    private void showOptions()
    {
        // The tutorial shows up to three tooltips, one per move; the count is raised first, so the
        // keys run tutorial1 to tutorial3. Options wait until the tooltip is dismissed.
        if (tooltip != null && tooltip.count < 3 && tooltipMove != moveCount)
        {
            tooltipMove = moveCount;
            final int step = ++tooltip.count;
            final Table table = tooltip.createTooltip(bundle.get("tutorial" + step + ".title"), bundle.get("tutorial" + step));
            table.setTouchable(Touchable.enabled);
            table.addListener(new TooltipDismissListener(tooltip));
            tooltip.actors.add(table);
            return;
        }
        // A recruit turn offers exactly two choices: the first action recruits, the second ends
        // the turn.
        if (controller.actions.first() instanceof RecruitAction)
        {
            recruitDialog = new Dialog(bundle.get("level.recruitTitle"), context.skin)
            {
                @Override
                protected void result(final Object object)
                {
                    context.audio.playClick();
                    // Cleared before apply, since a pending dialog would keep animationDone from
                    // continuing.
                    recruitDialog = null;
                    apply((Action) object);
                }
            };
            recruitDialog.button(bundle.get("level.recruit"), controller.actions.get(0));
            recruitDialog.button(bundle.get("level.endTurn"), controller.actions.get(1));
            recruitDialog.show(stage);
            return;
        }
        // A single pawn to move (extra move, recruit) is chosen already
        selected = ((MoveAction) controller.actions.first()).pawn;
        // The pawn stays preselected only if every move belongs to it; one other pawn's move
        // clears it.
        for (final Action action : controller.actions)
            if (((MoveAction) action).pawn != selected)
                selected = null;
        awaiting = true;
    }

    private void onCellClicked(final int x, final int y)
    {
        if (!awaiting || paused)
            return;
        // A click on a target of the selected pawn moves it; otherwise a click on any movable pawn
        // selects it, and any other cell changes nothing.
        for (final Action action : controller.actions)
        {
            final MoveAction move = (MoveAction) action;
            if (move.pawn == selected && move.x == x && move.y == y)
            {
                apply(move);
                return;
            }
        }
        for (final Action action : controller.actions)
        {
            final Pawn pawn = ((MoveAction) action).pawn;
            if (pawn.x == x && pawn.y == y)
            {
                context.audio.playClick();
                selected = pawn;
                return;
            }
        }
    }

    private void openPause()
    {
        // One pause dialog at a time, and none once the game is over.
        if (paused || over)
            return;
        paused = true;
        context.audio.playClick();
        final Dialog dialog = new Dialog(bundle.get("level.pause"), context.skin)
        {
            // Any way the dialog closes clears paused.
            @Override
            public void hide()
            {
                paused = false;
                super.hide();
            }
        };
        final TextButton resume = new TextButton(bundle.get("level.continue"), context.skin);
        resume.addListener(new DismissListener(this, dialog));
        final TextButton restart = new TextButton(bundle.get("level.restart"), context.skin);
        restart.addListener(new ConfirmExitListener(this, dialog));
        final TextButton menu = new TextButton(bundle.get("level.menu"), context.skin);
        menu.addListener(new ConfirmRestartListener(this, dialog));
        final TextButton privacy = new TextButton(bundle.get("privacy.settings"), context.skin);
        privacy.addListener(new NextScreenListener(this));
        // The label follows the sign-in state at the moment the dialog opens.
        final TextButton signIn = new TextButton(bundle.get(((LootGame) context.game).gameServices.isSignedIn() ? "gplus.signout" : "gplus.signin"), context.skin);
        signIn.addListener(new ToggleSoundDismissListener(this, dialog));
        for (final TextButton button : new TextButton[] { resume, restart, menu, privacy, signIn })
            dialog.getContentTable().add(button).fillX().pad(4).row();
        dialog.show(stage);
    }

    private void showEnd()
    {
        final Dialog dialog = new Dialog(bundle.get("level.end"), context.skin)
        {
            @Override
            protected void result(final Object object)
            {
                context.audio.playClick();
                // The replay button carries true, the menu button false.
                if (Boolean.TRUE.equals(object))
                    restartLevel();
                else
                    leaveFor(new MenuScreen(context), 6);
            }
        };
        // A draw text when no leader was chosen, otherwise the winner's name and gold.
        dialog.text(leader < 0 ? bundle.get("level.draw") : bundle.format("level.winner", bundle.get("level.player" + leader), board.players[leader].gold));
        dialog.button(bundle.get("level.replay"), true);
        dialog.button(bundle.get("level.menu"), false);
        dialog.show(stage);
    }

    private void addPawnActor(final Pawn pawn)
    {
        // An ADVENTURER owned by seat 1 uses "pawn-adventurer-1".
        final Image image = new Image(context.skin.getAtlas().findRegion("pawn-" + pawn.type.name().toLowerCase() + "-" + pawn.owner.seat));
        image.setBounds(pawn.x * TILE, pawn.y * TILE, TILE, TILE);
        image.setTouchable(Touchable.disabled);
        boardGroup.addActor(image);
        // The map lets later moves and captures find the pawn's image.
        pawnActors.put(pawn, image);
    }

    private void updateHud()
    {
        for (int seat = 0; seat < hudLabels.length; ++seat)
        {
            final Player player = board.players[seat];
            // Each present seat shows its name, person or robot, its gold, and a key marker once
            // it holds the exit key.
            if (player != null)
                hudLabels[seat].setText(bundle.format("level.hud", bundle.get("level.player" + seat), bundle.get(selectors[seat] == null ? "level.you" : "level.robot"),
                        player.gold) + (player.hasExitKey ? bundle.get("level.key") : ""));
        }
        turnLabel.setText(bundle.format("level.turn", bundle.get("level.player" + controller.currentPlayer)));
        turnLabel.setColor(colors[controller.currentPlayer]);
    }

    /** Rank 0 for the player with the most gold, 1 for the next... */
    private void updateRanks()
    {
        for (final Player player : board.players)
        {
            if (player == null)
                continue;
            // Rank counts players with strictly more gold, so ties share a rank: gold 10, 7 and 7
            // gives ranks 0, 1 and 1.
            player.rank = 0;
            for (final Player other : board.players)
                if (other != null && other.gold > player.gold)
                    ++player.rank;
        }
    }

    @Override
    public void onKeyTaken()
    {
        context.audio.playSound("sound-key.ogg");
    }

    @Override
    public void onOptionsChanged()
    {
        // The door sound plays when the last move ended on an extra-move tile and its pawn is
        // still there; clearing lastMove keeps it to once.
        if (lastMove != null && board.getTile(lastMove.x, lastMove.y).type == Terrain.EXTRA_MOVE && lastMove.pawn.x == lastMove.x && lastMove.pawn.y == lastMove.y)
            context.audio.playSound("sound-door.ogg");
        lastMove = null;
        updateHud();
    }

    @Override
    public void onPawnAdded(final Pawn pawn)
    {
        context.audio.playSound("sound-adventurer.ogg");
        addPawnActor(pawn);
        updateRanks();
    }

    @Override
    public void onPawnCaptured(final Pawn captured, final Pawn captor, final int stolenGold)
    {
        // No captor gives the death sound; otherwise eat if gold was stolen, else attack, each in
        // variant 1 or 2 at random.
        if (captor == null)
            context.audio.playSound("sound-death.ogg");
        else
            context.audio.playSound((stolenGold > 0 ? "sound-eat-" : "sound-attack-") + MathUtils.random(1, 2) + ".ogg");
        // Only adventurers lose their image, faded once the animations queued before it have
        // played.
        if (captured.type == PawnType.ADVENTURER)
        {
            final Actor actor = pawnActors.remove(captured);
            actor.addAction(Actions.delay(timeline, Actions.sequence(Actions.fadeOut(.25f), Actions.removeActor())));
        }
        updateRanks();
    }

    @Override
    public void onPawnMoved(final Pawn pawn, final int fromX, final int fromY, final boolean jumped)
    {
        final float duration = jumped ? .4f : .25f;
        // Each move starts where the queued ones end: a jump then a step runs from 0 to 0.4 s and
        // from 0.4 to 0.65 s.
        pawnActors.get(pawn).addAction(Actions.delay(timeline, Actions.moveTo(pawn.x * TILE, pawn.y * TILE, duration, Interpolation.smooth)));
        timeline += duration;
    }

    @Override
    public void onLeaderChosen(final int seat)
    {
        // Over stops playTime and the loop; the end dialog opens when apply's delay runs out.
        over = true;
        leader = seat;
        context.audio.playSound("sound-exit.ogg");
        final GameStats stats = ((LootGame) context.game).stats;
        stats.gamesPlayed++;
        stats.setTime(stats.totalTime + playTime);
        // A win by an AI seat counts as an AI victory; a win by the person counts against the AI
        // only with more than one player.
        if (seat >= 0 && selectors[seat] != null)
            stats.aiVictories++;
        else if (seat >= 0 && board.countPlayers() > 1)
        {
            stats.winsAgainstAi++;
            // The level's 1-based place in the level list, found by identity; a level not in the
            // list gives 0 and leaves the record as it was.
            stats.levelsWonAgainstAi = Math.max(stats.levelsWonAgainstAi, context.assets.get("levels.lvl", SettingsList.class).items.indexOf(level, true) + 1);
            // A stored 0 means no fastest win yet.
            if (stats.fastestWinAgainstAi == 0 || playTime < stats.fastestWinAgainstAi)
                stats.fastestWinAgainstAi = playTime;
        }
        stats.save();
        // Finishing the tutorial game clears the first-game flag in the preferences.
        if (tooltip != null)
        {
            final Preferences prefs = Gdx.app.getPreferences("org.welvidex.loot");
            prefs.putBoolean("firstGame", false);
            prefs.flush();
        }
    }

    @Override
    public void onScoreGained(final int x, final int y, final int amount)
    {
        context.audio.playSound(amount >= 5 ? "sound-diamond.ogg" : "sound-coin.ogg");
        updateRanks();
    }

    @Override
    public void show()
    {
        super.show();
        // Catching the back key lets it reach the pause listener instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        context.audio.setMusic("music-level.ogg");
    }

    @Override
    public void hide()
    {
        super.hide();
        Gdx.input.setCatchBackKey(false);
        if (tracker != null)
        {
            ((LootGame) context.game).achievementManager.removeListener(tracker);
            ((LootGame) context.game).achievementManager.removeListener(achievementTooltip);
        }
        // A level screen left is not shown again
        Gdx.app.postRunnable(this::dispose);
    }

    @Override
    public void resize(final int width, final int height)
    {
        super.resize(width, height);
        // A zero size, as when the window is minimised, keeps the old layout and light map.
        if (width == 0 || height == 0)
            return;
        final float hudHeight = Math.max(hudTable.getPrefHeight(), pauseButton.getPrefHeight() + 16);
        // The board is scaled to fit the space under the HUD: stage 1280 by 720, HUD 80 and board
        // 640 by 512 give min(2, 1.25) = 1.25, placed at (240, 0).
        final float scale = Math.min(stage.getWidth() / boardGroup.getWidth(), (stage.getHeight() - hudHeight) / boardGroup.getHeight());
        boardGroup.setScale(scale);
        boardGroup.setPosition((stage.getWidth() - boardGroup.getWidth() * scale) / 2, (stage.getHeight() - hudHeight - boardGroup.getHeight() * scale) / 2);
        if (lightMap != null)
            lightMap.dispose();
        // The light map is half the window size, at least 1 by 1; the old one is freed before a
        // new one is made.
        lightMap = new FrameBuffer(Pixmap.Format.RGBA8888, Math.max(1, width / 2), Math.max(1, height / 2), false);
    }

    @Override
    public void render(final float delta)
    {
        super.render(delta);
        // Starts a normal game on the first frame if nothing began it before.
        if (tracker == null)
            beginTurn(false);
        if (!over)
            playTime += delta;
        stage.act(delta);

        // The light map: a light shape where each pawn stands
        mapMatrix.set(stage.getCamera().combined).translate(boardGroup.getX(), boardGroup.getY(), 0).scale(boardGroup.getScaleX(), boardGroup.getScaleY(), 1);
        final Batch batch = stage.getBatch();
        lightMap.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(mapMatrix);
        batch.begin();
        batch.setColor(.3f, .25f, .15f, .8f);
        for (final Actor actor : pawnActors.values())
            batch.draw(light, actor.getX() - TILE, actor.getY() - TILE, 3 * TILE, 3 * TILE);
        batch.end();
        // Resets the tint so the stage is not drawn in the light colour.
        batch.setColor(Color.WHITE);
        lightMap.end();

        stage.getViewport().apply();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        lightMap.getColorBufferTexture().bind(1);
        // The light map stays bound to unit 1 for the map renderer, and unit 0 is made active
        // again for the usual texture binds.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        renderer.setProjectionMatrix(mapMatrix);
        renderer.render(false);
        renderer.render(true);
        stage.draw();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        renderer.dispose();
        // The light map is null if resize never ran.
        if (lightMap != null)
            lightMap.dispose();
    }
}
