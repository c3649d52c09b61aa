/*
 * Runs a queue of weighted tasks a few steps per frame behind a loading screen, then hands over to
 * a listener. The constructor cuts the shield, logo, progress, spinner, text and dot images from
 * one texture and lays them out. Each render advances the current task, turns finished weight plus
 * the running task's partial share into a fraction of the total, and eases the progress image's
 * crop toward it. Once the index passes the last task, the bar and spinner go, an optional fade
 * runs, and a posted runnable calls onFinished and then dispose.
 */
package org.welvidex.gsm.loading;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.welvidex.gsm.AssetDescriptor;
import org.welvidex.gsm.ui.SnappedRotationImage;

public final class TaskLoadingScreen extends ScreenAdapter {
	private final Stage stage;
	private final Array<Task> tasks;
	private final Texture texture;
	private final TextureRegion progressRegion;
	private final Image[] dotImages;
	private final Image progressImage;
	private final FinishListener listener;
	private final Table spinnerTable;
	private final SnappedRotationImage spinner;
	private final Image logoImage, loadingTextImage;
	/**
	 * Index of the running task; every task before it has already reported 1 or more.
	 */
	private int taskIndex = 0;
	/**
	 * Share of the total weight done, from 0 to 1, rebuilt from scratch every frame.
	 */
	private float progress;
	/**
	 * startTime times the whole load for the final log line, taskStartTime each single task.
	 */
	private long startTime, taskStartTime;
	private boolean logging = true;
	/**
	 * Set once every task has run; after that render only animates and draws.
	 */
	private boolean finished = false;
	/**
	 * Null means no fade: the finish runnable is posted at once.
	 */
	private Color fadeColor = null;

	public TaskLoadingScreen(Viewport viewport, FinishListener listener) {
		super();

		this.progress = 0f;

		this.listener = listener;

		stage = new Stage(viewport);
		tasks = new Array<Task>();

		startTime = taskStartTime = TimeUtils.millis();

		// Load loading.png or fallback to libgdx asset
		FileHandle fh = Gdx.files.classpath("org/welvidex/gsm/res/loading.png");
		// The fallback keeps the texture loadable when the screen's own image is absent; the
		// regions below are cut from whichever file was found.
		if (!fh.exists())
			fh = Gdx.files.classpath("com/badlogic/gdx/utils/arial-15.png");
		texture = new Texture(fh);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Root
		Table t = new Table();
		t.setFillParent(true);

		// Build layout

		// -------------------
		// Build loading bar

		TextureRegion r = new TextureRegion(texture, 0, 0, 0.5f, 0.5f);
		// Float coordinates are texture fractions (u, v, u2, v2): the shield is the top-left
		// quarter, the logo the top-right one, and the progress image the bottom-left one.
		Image shieldImage = new Image(new TextureRegionDrawable(r), Scaling.fit);
		shieldImage.setAlign(Align.right | Align.top);

		r = new TextureRegion(texture, 0.5f, 0, 1f, 0.5f);
		logoImage = new Image(new TextureRegionDrawable(r), Scaling.fit);
		logoImage.setAlign(Align.left | Align.top);

		Stack stack = new Stack();
		stack.add(shieldImage);
		progressRegion = new TextureRegion(texture, 0, 0.5f, 0.5f, 1);
		// With Scaling.none and top-right alignment the progress image keeps its region's size
		// pinned to the shield's top-right corner, so lowering the region's V2 in render trims
		// rows off its bottom.
		progressImage = new Image(new TextureRegionDrawable(progressRegion), Scaling.none, Align.right | Align.top);
		stack.add(progressImage);

		Table logoTable = new Table();
		// Zero padding between stack and logo makes the two images meet edge to edge.
		logoTable.add(stack).pad(20f).padRight(0);
		logoTable.add(logoImage).pad(20f).padLeft(0);

		// -------------------
		// Spinner

		r = new TextureRegion(texture, 224, 224, 32, 32);
		// Integer coordinates are pixels (x, y, width, height); the spinner is 32 by 32, so origin
		// 16,16 is its centre and it turns in place.
		spinner = new SnappedRotationImage(new TextureRegionDrawable(r), Scaling.none);
		spinner.rotationStep = 30.0f;
		spinner.setOrigin(16, 16);

		r = new TextureRegion(texture, 128, 128, 102, 32);
		loadingTextImage = new Image(new TextureRegionDrawable(r), Scaling.none);

		// Loading...

		r = new TextureRegion(texture, 232, 128, 8, 32);
		// All three dots share one region; only their timing differs.
		dotImages = new Image[3];
		dotImages[0] = new Image(new TextureRegionDrawable(r), Scaling.none);
		dotImages[1] = new Image(new TextureRegionDrawable(r), Scaling.none);
		dotImages[2] = new Image(new TextureRegionDrawable(r), Scaling.none);

		// Hide dots
		for (int i = 0; i < dotImages.length; i++)
			dotImages[i].setVisible(false);

		// Each dot loops every 0.8 s: the first shows from 0 to 0.6 s, the second from 0.2 to 0.6
		// s, the third from 0.4 to 0.6 s, then all are hidden until 0.8 s, so they appear one by
		// one and vanish together. They start hidden so none shows before its delay.
		dotImages[0].addAction(forever(sequence(Actions.show(), delay(0.6f), Actions.hide(), delay(0.2f))));
		dotImages[1].addAction(
				delay(0.2f, forever(sequence(Actions.show(), delay(0.4f), Actions.hide(), delay(0.4f)))));
		dotImages[2].addAction(
				delay(0.4f, forever(sequence(Actions.show(), delay(0.2f), Actions.hide(), delay(0.6f)))));

		// -------------------
		// Spinner table

		spinnerTable = new Table();
		spinnerTable.reset();
		spinnerTable.add(spinner);
		spinnerTable.add(loadingTextImage);
		for (int i = 0; i < dotImages.length; i++)
			spinnerTable.add(dotImages[i]);

		// -------------------
		// Add actors to stage

		t.add().height(spinnerTable.getPrefHeight()).row();
		// The empty row above, as tall as the spinner row below, keeps the logo table in the
		// vertical middle of the screen.
		t.add(logoTable).expandX().center().row();
		t.add(spinnerTable).expandX().center().row();
		stage.addActor(t);

		// The root colour is read back as the clear colour in render, so the first colour is the
		// background.
		setColors(Color.WHITE, Color.BLACK);
		stage.setKeyboardFocus(stage.getRoot());
	}

	@Override
	public final void dispose() {
		// Called from the finish runnable right after onFinished; the texture backs every image,
		// so it goes along with the stage.
		super.dispose();
		stage.dispose();
		texture.dispose();
	}

	public final Stage getStage() {
		return stage;
	}

	public final void disableLogging() {
		logging = false;
	}

	/**
	 * Tasks run in the order added; if none are queued when render first runs, loading finishes on
	 * that frame.
	 */
	public final void addTask(Task task) {
		tasks.add(task);
	}

	public final void setColors(Color backgroundColor, Color frontColor) {
		stage.getRoot().setColor(backgroundColor);
		spinner.setColor(frontColor);
		loadingTextImage.setColor(frontColor);
		logoImage.setColor(frontColor);
		for (int i = 0; i < dotImages.length; i++)
			dotImages[i].setColor(frontColor);
	}

	public final void setFadeColor(Color c) {
		this.fadeColor = c;
	}

	@Override
	public final void show() {
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public final void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public final void render(float dt) {
		// Asks for the next frame, so loading keeps advancing when the backend only renders on
		// request.
		Gdx.graphics.requestRendering();

		super.render(dt);

		if (!finished) {
			// Spin
			spinner.rotateBy(-dt * 360f);

			// Measure progress
			progress = 0f;
			// Starts from the weights of the tasks already done and the sum of all weights; the
			// running task's share is added after the update loop.
			float weightSum = 0f;
			for (int i = 0; i < tasks.size; i++) {
				if (i < taskIndex)
					progress += tasks.get(i).getWeight();
				weightSum += tasks.get(i).getWeight();
			}

			// Current task time
			long time = TimeUtils.millis();

			// Update tasks, at most 4 steps within 7.5 ms
			float subProgress = 0f;
			// At most four update calls, and only while the frame's work stays under 7.5 ms;
			// timeSinceMillis is whole milliseconds, so up to 7 ms passes the check.
			for (int i = 0; TimeUtils.timeSinceMillis(time) < 7.5f && taskIndex < tasks.size && i < 4; i++) {
				Task task = tasks.get(taskIndex);

				// Update task
				subProgress = task.update();

				// A result of 1 or more means done: its whole weight is counted and the next task
				// starts with the following call.
				if (subProgress >= 1f) {
					if (logging)
						Gdx.app.log("LoadingScreen", "Task '" + task.toString()
								+ "' finished in " + TimeUtils.timeSinceMillis(taskStartTime) + "ms");

					// Reset time
					taskStartTime = TimeUtils.millis();

					// Increment progress
					progress += task.getWeight();

					// Next task
					taskIndex++;
					// Cleared so a task finished in the last loop pass adds no partial share to
					// the next task.
					subProgress = 0f;
				}
			}

			if (taskIndex < tasks.size) {
				// Sub progress
				progress += subProgress * tasks.get(taskIndex).getWeight();
				// Example with weights 860, 520 and 80 (sum 1460): first task done and the second
				// at 0.5 gives (860 + 260) / 1460, about 0.77.
				progress /= weightSum;
			}

			// Update progress
			if (taskIndex < tasks.size) {
				// A raw frame time above 18 ms is logged along with the running task and the
				// overall percentage.
				if (logging && Gdx.graphics.getRawDeltaTime() > 0.018f)
					Gdx.app.log("LoadingScreen", "Stuttering of "
							+ (int) (Gdx.graphics.getRawDeltaTime() * 1000) + " ms" + " [Active task is '"
							+ tasks.get(taskIndex) + "', overall progress is " + (int) (progress * 100) + "%]");

				// The target V2 runs linearly from x1 at progress 0 to x2 at progress 1; each
				// frame closes min(1, dt * 8) of the gap, about 13% at 60 fps, so the bar glides
				// rather than jumps. The first frames ease down from the region's initial V2 of 1.
				float x1 = 0.90625f;
				float x2 = 0.56640625f;

				progressRegion.setV2(progressRegion.getV2()
						+ (x1 + progress * (x2 - x1) - progressRegion.getV2())
						* Math.min(1, dt * 8));

				((TextureRegionDrawable) progressImage.getDrawable())
						.setRegion(progressRegion);
				// setRegion refreshes the drawable's minimum size from the cropped region;
				// invalidating makes the layout pick up the new size.
				progressImage.invalidateHierarchy();

			} else {
				progress = 1.0f;
				// Keeps this branch from running again in later frames while the finish runnable
				// is pending.
				finished = true;

				// Remove progress bar
				progressImage.remove();

				// Hide spinner
				spinner.setVisible(false);

				if (logging)
					Gdx.app.log("LoadingScreen",
							"Loading finished in " + TimeUtils.timeSinceMillis(startTime) + "ms");

				// The listener runs before dispose, so it can still read the stage or screen
				// during the handover.
				final Runnable finishRunnable = new Runnable() {
					@Override
					public final void run() {
						listener.onFinished();
						dispose();
					}
				};
				if (fadeColor != null) {
					// stage.addAction acts on the root, so the colour action changes the root
					// colour that render uses as clear colour: the background fades over 0.25 s
					// before the handover.
					stage.addAction(sequence(
							Actions.color(fadeColor, 0.25f, Interpolation.pow2Out),
							Actions.run(new Runnable() {
								@Override
								public final void run() {
									// Posting defers the handover until after the current frame,
									// rather than inside the stage's act.
									Gdx.app.postRunnable(finishRunnable);// later
								}
							}))
					);
				} else {
					Gdx.app.postRunnable(finishRunnable);
				}
			}
		}

		// Runs every frame, finished or not, so the dots, the spinner and the fade keep going.
		stage.act();

		Gdx.gl.glClearColor(stage.getRoot().getColor().r, stage.getRoot().getColor().g,
				stage.getRoot().getColor().b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

	public static interface FinishListener {
		public void onFinished();
	}

	public static interface Task {
		/**
		 * getWeight is the task's share of the bar; update does one step and returns its progress,
		 * where 1 or more means finished.
		 */
		public float getWeight();

		public float update();
	}

	/**
	 * Fixed weight of 80; the name is what toString gives for the log lines.
	 */
	public static abstract class NamedTask implements TaskLoadingScreen.Task {
		private final float weight;
		private final String name;

		public NamedTask(String name) {
			this.name = name;
			weight = 80f;
		}

		@Override
		public final float getWeight() {
			return weight;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final class AssetLoadingTask implements TaskLoadingScreen.Task {
		private final AssetManager assets;
		private final float weight;

		public AssetLoadingTask(AssetManager assets) {
			this.assets = assets;
			weight = 860f;
		}

		@Override
		public final float getWeight() {
			return weight;
		}

		@Override
		public final float update() {
			// Loads for up to about 10 ms per call; the manager's progress reaches 1 once all
			// queued assets are in, which ends the task.
			assets.update(10);
			return assets.getProgress();
		}

		@Override
		public final String toString() {
			return "LoadAssets";
		}
	}

	public static final class CallbackTask implements TaskLoadingScreen.Task {
		private final float weight;
		private final ScreenContext context;
		private final Callback callback;

		public CallbackTask(ScreenContext context, Callback callback) {
			this.context = context;
			this.callback = callback;
			weight = 80f;
		}

		@Override
		public final float getWeight() {
			return weight;
		}

		@Override
		public final float update() {
			// Finished in one call: the callback runs once and the task reports 1 straight away.
			callback.execute(context);
			return 1.0f;
		}

		public interface Callback {
			void execute(ScreenContext context);
		}
	}

	public static final class SkinLoadingTask implements TaskLoadingScreen.Task {
		protected final AssetManager assetManager;
		private final float weight;
		private final AssetDescriptor<TextureAtlas> atlasRef;
		private final AssetDescriptor<Skin> skinRef;
		private final String[] skinNames;
		private final ObjectMap<String, Object> resources;

		public SkinLoadingTask(AssetManager assetManager, AssetDescriptor<Skin> skinRef, AssetDescriptor<TextureAtlas> atlasRef, String... skinNames) {
			this.assetManager = assetManager;
			this.weight = 520f;
			this.atlasRef = atlasRef;
			this.skinRef = skinRef;
			this.skinNames = skinNames;
			this.resources = new ObjectMap<String, Object>();
		}

		public final ObjectMap<String, Object> getResources() {
			return resources;
		}

		@Override
		public final float getWeight() {
			return weight;
		}

		@Override
		public final float update() {
			// Every skin name maps to a region covering the atlas's first texture, and the map is
			// given to the skin loader as resources, so those names resolve when the skin file is
			// parsed.
			TextureAtlas atlas = atlasRef.load(assetManager);
			TextureRegion firstRegion = new TextureRegion(atlas.getTextures().first());
			for (int i = 0; i < skinNames.length; i++)
				resources.put(skinNames[i], firstRegion);
			SkinLoader.SkinParameter parameter = new SkinLoader.SkinParameter(atlasRef.path, resources);
			AssetDescriptor<Skin> skinDescriptor = new AssetDescriptor<Skin>(skinRef.path, skinRef.assetType, parameter);
			assetManager.load(skinDescriptor.path, skinDescriptor.assetType, skinDescriptor.parameters);
			// Blocks until everything queued in the manager is loaded, skin included, so this task
			// always completes in a single step.
			assetManager.finishLoading();
			skinDescriptor.load(assetManager);
			return 1.0f;
		}

		@Override
		public final String toString() {
			return "LoadSkinTask";
		}
	}
}
