/*
 * Shows the player's unlocked achievements as a horizontally scrolling strip of icons, with a bar
 * below giving the fraction unlocked. Clicking an icon opens a dialog that lists every achievement
 * that is not hidden, scrolled near the clicked one. The group registers with the manager as a
 * listener while it has a parent and unregisters when removed. Any unlock event re-reads the
 * unlocked list, rebuilds the icons and updates the bar. Layout sets the scale and resizes the
 * strip, the first draw centres the scroll, and act can snap the scroll position once it has been
 * idle.
 */
package org.welvidex.loot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import org.welvidex.gsm.achievement.Achievement;
import org.welvidex.gsm.achievement.AchievementListener;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.achievement.AchievementState;
import org.welvidex.gsm.util.SplitRegionActor;

public final class AchievementList extends WidgetGroup implements AchievementListener
{
	/**
	 * Scrollable content widget: its icons are spaced evenly, and they fade and grow toward the
	 * visible edges.
	 */
	final class IconStrip extends Widget
	{
		private Array<TextureAtlas.AtlasRegion> icons;
		private float stripWidth;
		private float stripHeight;
		private float spacing;

		IconStrip() {
			rebuildIcons();

			addListener(new ClickListener() {
				@Override
				public final void clicked(InputEvent event, float x, float y) {
					getStage().cancelTouchFocus();
					// The strip is padded so icon k's centre sits at off + (k + 0.5) * s. For
					// example, width 400 and s 40 give off 180, and x 250 gives i = 70 / 40 = 1.
					float off = 0.5f * (AchievementList.this.getWidth() - scale * spacing);
					int i = (int)((x - off) / (scale * spacing));

					if (i >= 0 && i < icons.size) {
						Dialog dialog = new Dialog(bundle.get("achTitle"), skin);
						Table content = new Table(skin);
						content.defaults().space(4f).maxWidth(getStage().getWidth() * 0.8f);
						int offset = 0;
						float w = getStage().getWidth();
						float size = 0.125f * w;
						// i counts down over unlocked entries, and offset counts the rows passed
						// until the clicked unlocked entry is reached. Example: with i 1 and
						// states U, R, U, offset ends at 2, the row of the second unlocked entry.
						for (Achievement achievement : manager.getAchievements()) {
							AchievementState state = achievement.getState();
							if (state == AchievementState.HIDDEN)
								continue;
							Table t = new Table(skin);
							t.add(bundle.get(achievement.titleKey)).expandX().top().left().row();
							String desc = bundle.get(achievement.descriptionKey);
							Label lbl = new Label(desc, skin);
							lbl.setColor(Color.LIGHT_GRAY);
							lbl.setWrap(true);
							t.add(lbl).width(w * 0.7f - size).top().left().row();

							// Add the sprite + progress bar
							ItemProgressActor a = new ItemProgressActor(skin, achievement);
							content.add(a).width(size).height(size).center().left();
							content.add(t).expandX().fill();
							content.row();

							// Count down the unlocked entries to reach the clicked one
							if (state == AchievementState.UNLOCKED)
								i--;

							if (i >= 0)
								offset++;
						}

						content.pack();
						ScrollPane scroll = new ScrollPane(content, skin);
						scroll.setScrollingDisabled(false, false);
						dialog.getContentTable().add(scroll).height(getStage().getHeight() * 0.8f).maxWidth(w * 0.9f);
						dialog.button(bundle.get("ok"));
						dialog.show(getStage());
						// Scene2d y grows upward, so the target row's distance from the bottom is
						// the number of rows after it times the row pitch: icon size plus 4 of
						// spacing.
						scroll.scrollTo(0f, (manager.getAchievements().length - 1 - offset) * (size + 4f), 1f, 1f, false, true);
					}
				}
			});
		}

		/**
		 * Every icon gets one spacing, taken from each region in turn, so the last region's width
		 * wins. With no unlocked achievements, spacing stays 0.
		 */
		public final void rebuildIcons() {
			icons = new Array<>(unlockedAchievements.size);
			spacing = 0f;

			for (Achievement achievement : unlockedAchievements) {
				TextureAtlas.AtlasRegion region = skin.getAtlas().findRegion(achievement.iconName);
				icons.add(region);
				spacing = region.originalWidth * 0.445f;
			}
			invalidateHierarchy();
		}

		@Override
		public final float getPrefWidth() {
			return stripWidth;
		}

		@Override
		public final float getPrefHeight() {
			return stripHeight;
		}

		@Override
		public final void layout() {
			float s = scale * spacing;
			// The extra list width minus one icon lets both the first and last icon scroll to the
			// centre. Example: 5 icons, s 40 and width 400 give 200 + 360 = 560.
			stripWidth = icons.size * s + AchievementList.this.getWidth() - s;
			stripHeight = s;
		}

		@Override
		public final void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			float w = AchievementList.this.getWidth();
			Color color = batch.getColor();
			float a = color.a * parentAlpha;
			color.a = a;
			batch.setColor(color);

			float s = spacing * scale;
			float stripX = getX(), stripY = getY() + s * 0.4f;
			// This reduces to getX() plus half the list width, the centre of the first icon as
			// seen in the list. getX() shifts as the pane scrolls.
			float startX = getX() + (AchievementList.this.getWidth() - s) * 0.5f + s * 0.5f;
			int i = 0;

			float mx = startX / s;
			for (Achievement ignored : unlockedAchievements) {
				// Only icons whose centre lies inside the list's width are drawn.
				if (startX >= 0.0f && startX <= w) {
					TextureAtlas.AtlasRegion o = icons.get(i);
					float l = w * 0.5f;
					// n is the offset from the list centre in half-widths, from -1 to 1. Beyond
					// ±0.6 the alpha falls linearly to 0: n = -0.8 gives 0.2 / 0.4 = half alpha.
					float n = (startX - l) / l;

					if (n < -0.6f)
						color.a = a * (1.0f + n) / 0.4f;
					else if (n > 0.6f)
						color.a = a * (1.0f - n) / 0.4f;
					else
						color.a = a;

					batch.setColor(color);
					// The icon grows with distance from the centre: s at the centre, 1.4 * s at
					// the edge, and 1.1 * s at n = 0.5. The y term keeps its vertical centre fixed
					// while it grows.
					float size = s * (1.0f + 0.4f * (n * n));
					// The x expression simplifies to startX - size / 2, so the icon is centred on
					// startX.
					batch.draw(o, stripX + scale * ((mx - stripX / s) * spacing) - 0.5f * size, stripY - 0.5f * (size - s), size, size);
				}
				startX += s;
				mx += 1.0f;
				++i;
			}
		}
	}

	Skin skin;
	AchievementManager manager;
	I18NBundle bundle;
	private Array<Achievement> unlockedAchievements;
	private IconStrip strip;
	private ScrollPane scrollPane;
	private SplitRegionActor progressBar;
	private float scale;
	private float idleTime;
	private boolean needsCenter = true;
	private float lastScroll = 0.0f;
	private boolean snapEnabled = false;

	AchievementList(AchievementManager manager, I18NBundle bundle, Skin skin) {
		this.skin = skin;
		this.manager = manager;
		this.bundle = bundle;
		this.unlockedAchievements = manager.getUnlockedAchievements();

		strip = new IconStrip();
		scrollPane = new ScrollPane(strip);
		// Only horizontal scrolling is allowed.
		scrollPane.setScrollingDisabled(false, true);
		addActor(scrollPane);

		progressBar = new SplitRegionActor(skin.getAtlas(), "progress-empty", "progress-blue-full");
		// Fraction of all achievements unlocked, for example 3 of 12 gives 0.25.
		progressBar.setProgress(unlockedAchievements.size / (float)manager.getAchievements().length);
		addActor(progressBar);
	}

	@Override
	public final void setParent(Group parent) {
		super.setParent(parent);

		// Being detached stops events. Being attached subscribes and refreshes, so unlocks made
		// while detached are picked up.
		if(parent == null) {
			manager.removeListener(this);
		} else {
			manager.addListener(this);
			refresh();
		}
	}

	private void refresh() {
		unlockedAchievements = manager.getUnlockedAchievements();
		strip.rebuildIcons();
		progressBar.setProgress(unlockedAchievements.size / (float)manager.getAchievements().length);
	}

	@Override
	public final void layout() {
		float w = getWidth(), h = getHeight();

		scale = 1f;

		scrollPane.setBounds(0, 0, w, h);

		// The bar spans the middle 80% of the width and extends slightly below the group's bottom
		// edge.
		progressBar.setBounds(0.1f * w, -0.05f * h, 0.8f * w, 0.2f * h);

		// The strip's preferred size depends on this group's width and the scale, so it is re-laid
		// out before the pane validates.
		strip.invalidate();
		strip.validate();
		scrollPane.validate();
	}

	@Override
	public final void act(float delta) {
		super.act(delta);

		float scrollX = scrollPane.getScrollX();

		idleTime += delta;
		// Any scroll movement restarts the idle timer.
		if (lastScroll != scrollX)
			idleTime = 0;
		else if (idleTime > 0.25f & snapEnabled) {
			scrollX = scrollPane.getScrollX();
			float correctX = scale * strip.spacing * 0.5f;
			// Snaps to the nearest multiple of half an icon spacing. Example: s 40 gives a step of
			// 20, so scroll 47 snaps to 40.
			float tx = correctX * Math.round(scrollX / correctX);
			scrollPane.setScrollX(tx);
		}

		lastScroll = scrollX;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		// Center horizontally
		if (needsCenter) {
			// Runs once only, centring the strip the first time it is drawn.
			scrollPane.setScrollPercentX(0.5f);
			needsCenter = false;
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public final boolean onUnlocked(Achievement achievement, boolean alreadyConsumed) {
		refresh();
		return false;
	}

	@Override
	public final boolean onProgressUpdated(Achievement achievement) {
		return false;
	}
}
