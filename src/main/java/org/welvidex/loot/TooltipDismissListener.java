/*
 * Closes a tooltip whenever the actor carrying this listener is clicked, by calling dismiss with
 * true.
 */
package org.welvidex.loot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class TooltipDismissListener extends ClickListener {
	final Tooltip tooltip;

	TooltipDismissListener(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public void clicked(final InputEvent event, final float x, final float y) {
		tooltip.dismiss(true);
	}
}
