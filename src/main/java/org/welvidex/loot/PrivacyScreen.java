/*
 * Builds a one-off consent screen that shows localized rich-text explanations and, for the lite
 * build, three mutually exclusive ad-preference check boxes, then records the choice in
 * game.stats. The constructor wires everything: the OK and cancel listeners both end in the shared
 * finishAction Runnable. That Runnable marks privacy as processed, saves, disposes the HtmlLabels,
 * and fades into a new MenuScreen. The screen also serves as HtmlLabel.Resources, so the labels
 * take fonts and drawables from the context skin. Link URLs go through load, which can show a
 * popup with the ad provider list from context.ads.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import org.welvidex.gsm.GameListener.ItemListener;
import org.welvidex.gsm.GameListener.StringPair;
import org.welvidex.gsm.font.PixelSnapLabel;
import org.welvidex.gsm.html.HtmlLabel;
import org.welvidex.gsm.loading.AbstractScreen;
import org.welvidex.gsm.util.SetScreenAction;

public final class PrivacyScreen extends AbstractScreen<LootContext> implements HtmlLabel.Resources {


	/**
	 * All layout and listeners are set up here, and root is added to the stage at the end, so
	 * nothing is visible until the screen is shown.
	 */
	PrivacyScreen(final LootContext context) {
		super(context, "org.welvidex.loot.PrivacyScreen");

		final LootGame game = (LootGame) context.game;
		final Table root = new Table(context.skin);

		final HtmlLabel baseText = new HtmlLabel(this);
		baseText.setFont(context.skin.getFont("default-font"));
		baseText.setText(context.bundle.get("privacy.base"));
		final HtmlLabel defaultText = new HtmlLabel(this);
		defaultText.setFont(context.skin.getFont("default-font"));
		defaultText.setText(context.bundle.get("privacy.default"));
		// The ad texts exist only in the lite build. They stay null otherwise, which is why
		// finishAction null-checks them before disposing and why baseTable adds them only in the
		// lite branch.
		final HtmlLabel adsTextRef, adsResetTextRef;
		if (game.gameSave.isLite()) {
			adsTextRef = new HtmlLabel(this);
			adsTextRef.setFont(context.skin.getFont("default-font"));
			adsTextRef.setText(context.bundle.get("privacy.ads"));
			adsResetTextRef = new HtmlLabel(this);
			adsResetTextRef.setFont(context.skin.getFont("default-font"));
			adsResetTextRef.setText(context.bundle.get("privacy.ads.reset"));
		} else {
			adsTextRef = null;
			adsResetTextRef = null;
		}

		final CheckBox personalizedBox = new CheckBox(context.bundle.get("privacy.checkbox.personalized"), context.skin);
		final CheckBox notPersonalizedBox = new CheckBox(context.bundle.get("privacy.checkbox.not.personalized"), context.skin);
		final CheckBox adFreeBox = new CheckBox(context.bundle.get("privacy.checkbox.ad.free"), context.skin);
		final ButtonGroup<CheckBox> checkGroup = new ButtonGroup<>(personalizedBox, notPersonalizedBox, adFreeBox);
		// With a minimum of zero and a maximum of one, at most one box can be checked and all may
		// be unchecked. Checking notPersonalizedBox while personalizedBox is checked unchecks the
		// latter. An empty selection is what sends the OK handler to the fill-form popup.
		checkGroup.setMinCheckCount(0);
		checkGroup.setMaxCheckCount(1);

		// On a revisit, the stored targetedAds flag preselects one of the two consent boxes.
		// adFreeBox is never preselected.
		if (game.stats.privacyProcessed) {
			personalizedBox.setChecked(game.stats.targetedAds);
			notPersonalizedBox.setChecked(!game.stats.targetedAds);
		}

		final ImageCheckBox cancelImage = new ImageCheckBox(context.skin, "icon-back"), okImage = new ImageCheckBox(context.skin, "icon-next");
		final Label cancelLabel = new Label(context.bundle.get("cancel"), context.skin), okLabel = new Label(context.bundle.get("ok"), context.skin);
		cancelImage.useSuperHit = true;
		okImage.useSuperHit = true;
		final VerticalGroup cancelGroup = new VerticalGroup();
		cancelGroup.addActor(cancelImage);
		cancelGroup.addActor(cancelLabel);
		final VerticalGroup okGroup = new VerticalGroup();
		okGroup.addActor(okImage);
		okGroup.addActor(okLabel);

		// Empty expanding cells act as spacers, so the visible groups sit evenly across the width.
		// The cancel button appears only when consent was already given once in the lite build. In
		// every other case OK is the only way out.
		final Table buttons = new Table();
		if (game.stats.privacyProcessed && game.gameSave.isLite()) {
			buttons.add().expand();
			buttons.add(cancelGroup).center().expand();
			buttons.add().expand();
			buttons.add(okGroup).center().expand();
			buttons.add().expand();
		} else {
			buttons.add().expand();
			buttons.add(okGroup).center().expand();
			buttons.add().expand();
		}

		// Shared exit path for both buttons and for the purchase dialog. It flags analytics,
		// persists privacyProcessed so the choice is remembered, and frees the HtmlLabels. The
		// screen switch waits for root's half-second fade-out.
		final Runnable finishAction = new Runnable() {
			@Override
			public void run() {
				context.analytics.onFlag(true);
				game.stats.privacyProcessed = true;
				game.stats.save();
				baseText.dispose();
				defaultText.dispose();
				if (adsTextRef != null) adsTextRef.dispose();
				if (adsResetTextRef != null) adsResetTextRef.dispose();
				final SequenceAction seqAction = Actions.sequence(Actions.fadeOut(.5f), new SetScreenAction(context.game, new MenuScreen(context)));
				root.addAction(seqAction);
			}
		};
		cancelGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				context.audio.playClick();
				// Once consent exists, cancel leaves without touching targetedAds. Otherwise it
				// only explains that refusing is not possible and stays on this screen.
				if (game.stats.privacyProcessed) {
					finishAction.run();
				} else {
					// The override plays the click sound for whichever dialog button is pressed.
					// The dialog then closes through the library's default behaviour.
					final Dialog refusePopup = new Dialog(context.bundle.get("privacy.refuse.title"), context.skin) {
						@Override
						public void result(final Object result) {
							context.audio.playClick();
						}
					};
					final PixelSnapLabel text = new PixelSnapLabel(context.bundle.get("privacy.refuse.content"), context.skin);
					text.setAlignment(Align.center);
					text.setWrap(true);
					// The wrapped text is fixed at 80% of the stage width, for example 640 on an
					// 800-wide stage, and spans the dialog's two button columns.
					refusePopup.getContentTable().add(text).width(stage.getWidth() * 0.8f).expand().colspan(2).row();
					refusePopup.button(context.bundle.get("ok"));
					refusePopup.show(stage);
				}
			}
		});
		// The lite build branches on the checked box, tested in this order: ad-free, not
		// personalized, personalized, none. The max-one group guarantees that only one can match.
		// The full build skips the choice and reports false to onMusicToggled before finishing.
		okGroup.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				context.audio.playClick();
				if (game.gameSave.isLite()) {
					// Choosing ad-free defers finishing: finishAction is handed to the
					// PurchaseDialog and the early return stops it running here.
					if (adFreeBox.isChecked()) {
						context.analytics.onEventWithValues("privacy", "propose_full", "", 0L);
						context.analytics.onFlag(false);
						// The purchase key depends on remaining lives: lifePurchase when
						// gameSave.lives is 0, fullPurchase otherwise.
						final PurchaseDialog popup = new PurchaseDialog(
								(LootGame) context.game,
								stage,
								((LootGame) context.game).gameSave.lives == 0 ? "lifePurchase" : "fullPurchase",
								finishAction, context.bundle, context.skin);
						// The dialog is driven directly with purchaseTag instead of being shown
						// first.
						popup.result(PurchaseDialog.purchaseTag);
						return;
					} else if (notPersonalizedBox.isChecked()) {
						context.analytics.onEventWithValues("privacy", "disabled", "", 0L);
						game.stats.targetedAds = false;
					} else if (personalizedBox.isChecked()) {
						context.analytics.onEventWithValues("privacy", "enabled", "", 0L);
						game.stats.targetedAds = true;
					} else {
						// With no box checked, nothing is stored and the screen stays open behind
						// a popup asking the user to fill in the form.
						context.analytics.onFlag(false);
						final Dialog fillPopup = new Dialog(context.bundle.get("privacy.fillform.title"), context.skin) {
							@Override
							public void result(final Object result) {
								context.audio.playClick();
							}
						};
						final PixelSnapLabel text = new PixelSnapLabel(context.bundle.get("privacy.fillform.content"), context.skin);
						text.setAlignment(Align.center);
						text.setWrap(true);
						fillPopup.getContentTable().add(text).width(stage.getWidth() * 0.8f).expand().colspan(2).row();
						fillPopup.button(context.bundle.get("ok"));
						fillPopup.show(stage);
						return;
					}
					// Reached only after a consent box set targetedAds. The stored flag is passed
					// to onSoundToggled, and onMusicToggled receives true.
					context.ads.onSoundToggled(game.stats.targetedAds);
					context.ads.onMusicToggled(true);
				} else {
					context.ads.onMusicToggled(false);
				}
				finishAction.run();
			}
		});

		// Scrollable body. The lite build stacks the ad texts, the check boxes and the reset text
		// between the base and default texts. The full build shows only the two base texts.
		final Table baseTable = new Table(context.skin);
		if (game.gameSave.isLite()) {
			final VerticalGroup checkBoxes = new VerticalGroup();
			checkBoxes.align(Align.left);
			checkBoxes.columnAlign(Align.left);
			checkBoxes.addActor(personalizedBox);
			checkBoxes.addActor(notPersonalizedBox);
			checkBoxes.addActor(adFreeBox);
			baseTable.add(baseText).pad(32, 32, 0, 32).expandX().fill().row();
			baseTable.add(adsTextRef).pad(0, 32, 0, 32).expandX().fill().row();
			baseTable.add(checkBoxes).pad(0, 32, 0, 32).expandX().fill().row();
			baseTable.add(adsResetTextRef).pad(0, 32, 0, 32).expandX().fill().row();
			baseTable.add(defaultText).pad(32, 32, 0, 32).expandX().fill().row();
		} else {
			baseTable.add(baseText).pad(32, 32, 0, 32).expandX().fill().row();
			baseTable.add(defaultText).pad(32, 32, 0, 32).expandX().fill().row();
		}
		// The trailing expanding cell absorbs the extra height, so the rows stay at the top when
		// the content is shorter than the pane.
		baseTable.add().expand();

		final ScrollPane scrollPane = new ScrollPane(baseTable, context.skin, "invisible");
		// Only vertical scrolling is allowed, so the wrapped labels keep the pane's width. The
		// scroll bar stays visible instead of fading.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(false);
		root.setFillParent(true);
		root.add(scrollPane).expand().fill().row();
		// A one-pixel white separator between the scroll pane and the button row.
		root.add(new Image(context.skin.getDrawable("white"))).expandX().height(1f).fill().colspan(3).row();
		root.add(buttons).pad(32).expandX().fill().row();

		// Root starts fully transparent and fades in over half a second, matching the fade-out in
		// finishAction.
		root.getColor().a = 0f;
		root.addAction(Actions.fadeIn(.5f));
		stage.addActor(root);
	}

	/**
	 * Receives URLs from the HtmlLabels. The value showProviders opens a dialog listing the ad
	 * network's providers, and any other URL goes to the system browser.
	 */
	@Override
	public void load(final String url) {
		if ("showProviders".equals(url)) {
			Gdx.app.log("Privacy", "Requesting provider list from ad network");
			final Dialog popup = new Dialog(context.bundle.get("privacy.providers.title"), context.skin);
			// Placeholder text while waiting. The listener below replaces it by clearing the
			// content table once the ad layer answers.
			popup.getContentTable().add("Downloading list...");
			context.ads.setItemListener(new ItemListener() {
				@Override
				public void onItemsLoaded(final StringPair[] items) {
					popup.getContentTable().clear();
					// An empty list is treated the same as a failure and shows the error message
					// through onCleared.
					if (items.length <= 0) {
						onCleared();
					} else {
						final PixelSnapLabel text = new PixelSnapLabel(context.bundle.format("privacy.providers.content", items.length), context.skin);
						text.setAlignment(Align.center);
						text.setWrap(true);
						popup.getContentTable().add(text).minWidth(360).pad(4f).center().row();
						final Table link = new Table();
						// One row per provider: its key on the left and a localized link label on
						// the right that opens that provider's value as a URI.
						for (final StringPair provider : items) {
							link.add(new PixelSnapLabel(provider.key, context.skin)).expandX().left().pad(2);
							link.add(new PixelSnapLabel(context.bundle.get("privacy.title"), context.skin)).expandX().right().pad(2).getActor().addListener(new ClickListener() {
								@Override
								public void clicked(final InputEvent event, final float x, final float y) {
									context.audio.playClick();
									Gdx.net.openURI(provider.value);
								}
							});
							link.row();
						}
						final ScrollPane scrollPane = new ScrollPane(link, context.skin);
						scrollPane.setScrollingDisabled(true, false);
						// The list scrolls vertically once it would exceed 70% of the stage
						// height. For example, on a 600-high stage it is capped at 420.
						popup.getContentTable().add(scrollPane).minWidth(360).maxHeight(stage.getHeight() * .7f).pad(4f).center().row();
						final Label okLabel = new Label(context.bundle.get("ok"), context.skin);
						final ImageCheckBox okImage = new ImageCheckBox(context.skin, "icon-next");
						okImage.useSuperHit = true;
						final VerticalGroup okGroup = new VerticalGroup();
						okGroup.addActor(okImage);
						okGroup.addActor(okLabel);
						okGroup.addListener(new ClickListener() {
							@Override
							public void clicked(final InputEvent event, final float x, final float y) {
								context.audio.playClick();
								popup.hide();
							}
						});
						popup.getContentTable().add(okGroup).center();
						popup.show(getStage());
					}
				}

				@Override
				public void onCleared() {
					// Replaces the placeholder with an error message and an OK button. The popup
					// was already shown by load, so it only needs new content.
					popup.getContentTable().clear();
					final Label text = new Label(context.bundle.get("privacy.providers.error.content"), context.skin);
					popup.getContentTable().add(text).row();
					final Label okLabel = new Label(context.bundle.get("ok"), context.skin);
					final ImageCheckBox okImage = new ImageCheckBox(context.skin, "icon-next");
					okImage.useSuperHit = true;
					final VerticalGroup okGroup = new VerticalGroup();
					okGroup.addActor(okImage);
					okGroup.addActor(okLabel);
					okGroup.addListener(new ClickListener() {
						@Override
						public void clicked(final InputEvent event, final float x, final float y) {
							context.audio.playClick();
							popup.hide();
						}
					});
					popup.getContentTable().add(okGroup).center();
				}
			});
			// The popup is shown right away with the placeholder. Both listener callbacks later
			// rebuild its content in place.
			popup.show(getStage());
		} else {
			Gdx.net.openURI(url);
		}

	}

	/**
	 * HtmlLabel.Resources lookups resolve names directly against the context skin.
	 */
	@Override
	public Drawable getDrawable(final String name) {
		return context.skin.getDrawable(name);
	}

	@Override
	public BitmapFont getFont(final String name) {
		return context.skin.getFont(name);
	}

	@Override
	public void show() {
		super.show();
		// While this screen is shown, the back key is caught and input goes to the stage. hide
		// undoes both, so no other screen inherits them.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
		super.hide();
		Gdx.input.setCatchBackKey(false);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void render(final float delta) {
		super.render(delta);
		// Each frame clears to opaque black, then advances actions such as the fades before
		// drawing the stage.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}
}
