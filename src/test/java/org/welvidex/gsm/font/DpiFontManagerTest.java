/*
 * Builds a TrueType font through DpiFontManager on the GL thread and checks that it takes the
 * place of a placeholder font. The new font replaces it in the skin, in the label and text button
 * styles, and, through updateActorFonts, in actors of a group that includes an HtmlLabel.
 * Rebuilding at an unchanged scale, or at scale 100, keeps the font, while scale 0.5 makes a new
 * one linked from the old through parent. The whole test runs in one onGl call because frame
 * buffers and font textures need the GL context.
 */
package org.welvidex.gsm.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;
import org.welvidex.gsm.html.HtmlLabel;

public class DpiFontManagerTest {
    @BeforeClass
    public static void gl() throws Exception {
        // The window supplies the GL context that the frame buffer and the generated font textures
        // need.
        GdxTest.window();
    }

    /** Counts the pixels the text covers when drawn at the origin of a small frame buffer. */
    private static int inked(final BitmapFont font, final String text) {
        final FrameBuffer fb = new FrameBuffer(Pixmap.Format.RGBA8888, 64, 32, false);
        final SpriteBatch batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 64, 32);
        fb.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        // Clearing to alpha 0 means only pixels the text touches end up with a nonzero alpha.
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        batch.begin();
        font.draw(batch, text, 2, 30);
        batch.end();
        // Read while the frame buffer is still bound, before fb.end, so the pixels come from it
        // and not from the window.
        final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, 64, 32, false);
        fb.end();
        batch.dispose();
        fb.dispose();
        int n = 0;
        // Bytes come in RGBA order, so starting at 3 and stepping by 4 visits the alpha of each of
        // the 64 by 32 pixels.
        for (int i = 3; i < pixels.length; i += 4) {
            if (pixels[i] != 0) n++;
        }
        return n;
    }

    @Test
    public void makesTheDefaultFontAndSwapsStylesToIt() throws Exception {
        GdxTest.onGl(() -> {
            // Styles and actors hold the placeholder before the rebuild; afterwards its parent
            // field points to the generated font.
            final DpiBitmapFont placeholder = new DpiBitmapFont();
            final Skin skin = new Skin();
            skin.add("default-font", placeholder, BitmapFont.class);
            final Label.LabelStyle labelStyle = new Label.LabelStyle(placeholder, Color.WHITE);
            skin.add("default", labelStyle);
            skin.add("default", new TextButton.TextButtonStyle(null, null, null, placeholder));
            final Label label = new Label("Hello", labelStyle);
            final TextButton button = new TextButton("Ok", skin);
            final HtmlLabel html = new HtmlLabel(new HtmlLabel.Resources() {
                @Override
                public void load(String url) {
                }

                @Override
                public BitmapFont getFont(String id) {
                    return null;
                }

                @Override
                public Drawable getDrawable(String id) {
                    return new BaseDrawable();
                }
            });
            html.setFont(placeholder);
            html.setText("<html>Hello</html>");
            html.setWidth(200);
            final Group root = new Group();
            root.addActor(label);
            root.addActor(button);
            root.addActor(html);

            final DpiFontManager manager = new DpiFontManager(new FontDataGeneratorFactory(), skin);
            manager.disableMipMaps();
            // Only the characters of "HeloOk" are asked for, which is why 'H' has a glyph and 'x'
            // has none.
            manager.addFont(new FontSpec("default-font", Gdx.files.internal("DroidSans.ttf"), 17.0f, 0.0f, "HeloOk", 1.0f, 1.0f, 1.0f));
            manager.resetSizeHint();
            manager.disableDebug();
            // Scale 1 makes the first real font and stores it in the skin under default-font.
            manager.rebuildForScale(1f);

            final DpiBitmapFont font = (DpiBitmapFont) skin.getFont("default-font");
            assertSame(font, placeholder.parent);
            assertNull(font.parent);
            assertSame(font, skin.get(Label.LabelStyle.class).font);
            assertSame(font, skin.get(TextButton.TextButtonStyle.class).font);
            assertNotNull(font.getData().getGlyph('H'));
            assertNull(font.getData().getGlyph('x'));
            // At scale 1 the 17.0 font has a cap height within 1 of 13.5, and "Hello" inks more
            // than 40 of the 2048 pixels.
            assertEquals(13.5f, font.getCapHeight(), 1f);
            assertTrue(inked(font, "Hello") > 40);

            // updateActorFonts walks the group and puts the new font into the label's style, the
            // button's style and the HtmlLabel's font.
            manager.updateActorFonts(root);
            assertSame(font, label.getStyle().font);
            assertSame(font, button.getStyle().font);
            assertSame(font, html.font);
            html.validate();
            assertTrue(HtmlLabel.RenderState.getCaches(html.renderState).containsKey(font));

            manager.rebuildForScale(1f);
            manager.rebuildForScale(100f);
            assertSame(font, skin.getFont("default-font"));

            // At scale 0.5 the font is rebuilt and the old font's parent points to the new one.
            // The new font's cap height stays within 1 of the old, but its 'H' glyph bitmap is
            // about twice as tall (ratio 2 within 0.2), so its glyphs are made at double
            // resolution and drawn at half scale.
            manager.rebuildForScale(0.5f);
            final DpiBitmapFont hd = (DpiBitmapFont) skin.getFont("default-font");
            assertSame(hd, font.parent);
            assertEquals(0.5f, hd.scale, 0f);
            assertEquals(font.getCapHeight(), hd.getCapHeight(), 1f);
            assertEquals(2f, hd.getData().getGlyph('H').height / (float) font.getData().getGlyph('H').height, 0.2f);
            manager.updateActorFonts(root);
            assertSame(hd, label.getStyle().font);
            manager.dispose();

            // A skin with button styles but no label styles
            final Skin buttonsOnly = new Skin();
            buttonsOnly.add("default-font", placeholder, BitmapFont.class);
            buttonsOnly.add("default", new TextButton.TextButtonStyle(null, null, null, placeholder));
            // Only a TextButtonStyle refers to the placeholder here, and the rebuild still puts
            // the new font into it.
            final DpiFontManager buttonFonts = new DpiFontManager(new FontDataGeneratorFactory(), buttonsOnly);
            buttonFonts.addFont(new FontSpec("default-font", Gdx.files.internal("DroidSans.ttf"), 17.0f, 0.0f, "Ok", 1.0f, 1.0f, 1.0f));
            buttonFonts.disableDebug();
            buttonFonts.rebuildForScale(1f);
            assertSame(buttonsOnly.getFont("default-font"), buttonsOnly.get(TextButton.TextButtonStyle.class).font);
            buttonFonts.dispose();
            return null;
        });
    }
}
