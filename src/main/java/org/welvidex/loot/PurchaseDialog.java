/*
 * Shows a purchase offer for the game, filling in the price once the billing service reports one,
 * and follows the purchase through to success or failure. While the status is still unknown it
 * shows an animated "..." placeholder and a cancel button, and registers for the service's ready
 * callback to rebuild itself. Button presses arrive in result as tag objects; pressing purchase
 * swaps in a progress message and registers the dialog to receive onResult, which offers a restart
 * on success or a retry on failure.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

public final class PurchaseDialog extends Dialog implements BillingService.ResultListener {

    /**
     * Tags are compared by reference in result, so each button must be given one of these exact
     * objects.
     */
    private static final Object androidTag = "android";
    static final Object purchaseTag = "purchase";
    private static final Object hideTag = "hide";
    private static final Object restartTag = "restart";
    private static final Object discardTag = "discard";
    private Label statusLabel = null;
    private float dotTimer = 0;
    private final I18NBundle bundle;
    /**
     * Set when the dialog is dismissed, so a late ready callback does not rebuild it.
     */
    private boolean closed;
    private Runnable restartAction;
    private final LootGame owner;

    PurchaseDialog(LootGame game, Stage stage, final String errorId, Runnable restartAction, I18NBundle bundle, Skin skin) {
        super(bundle.get("purchaseTitle"), skin);
        this.bundle = bundle;
        this.restartAction = restartAction;
        this.owner = game;

        if (game.sceneHost.getStatus() != null) {
            showState(errorId);
        } else {
            game.sceneHost.setStateListener(new BillingService.SetupListener() {
                @Override
                public void onReady() {
                    if (closed) return;
                    // The rebuild is posted to the render thread, where scene2d changes are made.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showState(errorId);
                        }
                    });
                }
            });
            // The text must end in the four characters "... " because act rotates exactly the last
            // four.
            statusLabel = new Label(bundle.get(errorId) + "\n\n" + bundle.get("purchasePrice") + "... ", skin);
            text(statusLabel);
            button(bundle.get("cancel"), discardTag);
        }
        show(stage);
    }

    private void showState(String errorId) {
        final String status = owner.sceneHost.getStatus();
        getContentTable().clearChildren();
        getButtonTable().clearChildren();
        // A price string gives a purchase button; null or "failed" leaves only a notice and an ok
        // button.
        if (status != null && !status.equals("failed")) {
            text(bundle.get(errorId) + "\n\n" + bundle.get("purchasePrice") + status);
            button(bundle.get("cancel"), discardTag);
            button(bundle.get("purchase"), purchaseTag);
        } else {
            text(bundle.get(errorId) + "\n\n" + bundle.get("iapServiceNotAvailable"));
            button(bundle.get("ok"), discardTag);
        }
        pack();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (statusLabel != null) {
            dotTimer += delta;
            final float DOT_ANIM_STEP = 0.25f;
            // Each 0.25 s step rotates the last four characters from "... " to " ...", ". ..", "..
            // ." and back; the loop catches up when one frame spans several steps.
            while (dotTimer > DOT_ANIM_STEP) {
                String txt = statusLabel.getText().toString();
                String ls = txt.substring(txt.length() - 4, txt.length());
                txt = txt.substring(0, txt.length() - 4);
                ls = ls.charAt(0) == ' ' ? ". .." : (ls.charAt(1) == ' ' ? ".. ." : (ls.charAt(2) == ' ' ? "... " : " ..."));
                statusLabel.setText(txt + ls);

                dotTimer -= DOT_ANIM_STEP;
            }
        }
    }


    @Override
    public void result(Object result) {
        if (result == purchaseTag) {
            // cancel keeps the dialog from hiding after this result, and the rebuild waits for the
            // dialog's next act.
            cancel();
            addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    getContentTable().clearChildren();
                    getButtonTable().clearChildren();
                    text(bundle.get("purchaseInProgress"));
                    owner.sceneHost.addResultListener(PurchaseDialog.this);
                }
            }));
        } else if (result == androidTag) {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=org.welvidex.loot");
        } else if (result == hideTag) {
            hide();
        } else if (result == restartTag) {
            hide();
            restartAction.run();
        } else {
            // Discard and any unknown tag mark the dialog closed and let it hide.
            closed = true;
        }
        Gdx.app.debug("IAPFull", "Dialog.Result");
    }

    @Override
    public void onResult(boolean success, String msg) {
        getContentTable().clearChildren();
        if (success) {
            text(bundle.get("purchaseSuccess"));
            button(bundle.get("ok"), restartTag);
        } else {
            // A message beginning "User cancel" shows only the failure text; msg must be non-null
            // here since it is dereferenced.
            if (msg.startsWith("User cancel")) {
                text(bundle.get("purchaseFailure"));
            } else {
                text(bundle.get("purchaseFailure") + "\n\n" + bundle.get("purchaseFailureMsg") + "\n" + msg);
            }
            button(bundle.get("cancel"), hideTag);
            button(bundle.get("retry"), purchaseTag);
        }
        pack();
    }
}
