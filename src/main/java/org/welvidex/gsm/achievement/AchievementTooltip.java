/*
 * Shows a popup on the stage when an achievement is unlocked, unless an earlier listener has
 * already handled the event. Each popup is a table holding the achievement icon, its localized
 * title and a wrapped description. It slides down from the top edge, stays for two seconds, then
 * slides off the bottom and is removed. A running count of visible popups places each new one
 * lower, and subclasses can hook the moments when a popup is shown and when it is hidden.
 */
package org.welvidex.gsm.achievement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

/**
 * Displays tooltips when achievements are unlocked.
 */
public class AchievementTooltip implements AchievementListener {

	private Stage stage;

	private Skin skin;

	private I18NBundle bundle;

	/**
	 * Number of popups still on screen; onUnlocked raises it and hideAction lowers it as each
	 * popup leaves.
	 */
	protected int activeCount;

	private Drawable background;

	public AchievementTooltip(Stage stage, Skin skin, I18NBundle bundle) {
		this.stage = stage;
		this.skin = skin;
		this.bundle = bundle;
		background = skin.getDrawable("ui-tooltip");
	}

	@Override
	public final boolean onUnlocked(final Achievement a, boolean consumed) {

		if (consumed) return false;//l'evenement a déjà été traîter par un autre consomer

		float width = stage.getWidth();
		float height = stage.getHeight();

		float ratio = 0.125f;
		// The icon is one eighth of the stage width, for example 100 px on an 800 px stage.
		float iconMaxSize = ratio * width;

		Table root = new Table(skin);
		root.setBackground(background);

		root.add(new Image(skin.getDrawable(a.iconName), Scaling.fit)).width(iconMaxSize).height(iconMaxSize).center().left().spaceRight(10);

		Table content = new Table(skin);
		content.add(bundle.get(a.titleKey)).expandX().top().left().row();
		Label desc = new Label(bundle.get(a.descriptionKey), skin);
		desc.setWrap(true);
		desc.setColor(Color.LIGHT_GRAY);
		// The description width leaves room for the icon inside the 0.6-width popup: on an 800 px
		// stage this is 440 - 100 = 340 px.
		content.add(desc).width(0.55f * width - iconMaxSize).top().left().row();
		content.layout();
		root.add(content).expandX().fill();

		root.setWidth(0.6f * width);// width fixe
		// The height is taken from the preferred height so the wrapped description fits inside the
		// popup.
		root.setHeight(root.getPrefHeight());
		stage.addActor(root);

		// Centred horizontally. Each active popup pushes the target y down by one popup height: on
		// a 600 px stage with an 80 px popup and none active, y = 600 - 2 * 80 = 440.
		float x = Math.round((width - root.getWidth()) / 2), y = Math.round(height - (activeCount + 2) * root.getHeight());
		root.setPosition(x, height);

		root.getColor().a = 0;

		// hideAction runs as the popup starts to leave, so activeCount drops before removeActor
		// detaches it.
		root.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.25f, Interpolation.pow2In), Actions.moveTo(x, y,
				0.25f, Interpolation.pow2In)), Actions.delay(2f), Actions.parallel(Actions.fadeOut(0.25f, Interpolation.pow2In),
				Actions.moveTo(x, -root.getHeight(), 0.25f, Interpolation.pow2In), Actions.run(hideAction)), Actions.removeActor()));
		activeCount++;

		onTooltipShown();

		return true;
	}

	@Override
	public final boolean onProgressUpdated(Achievement a) {
		return false;//pas traité dans cette classe
	}

	protected void onTooltipShown() {

	}

	protected void onTooltipHidden() {

	}

	/**
	 * One Runnable is shared by all popups; each run undoes exactly one increment made in
	 * onUnlocked.
	 */
	private final Runnable hideAction = new Runnable() {
		@Override
		public final void run() {
			activeCount--;
			onTooltipHidden();
		}
	};

}
