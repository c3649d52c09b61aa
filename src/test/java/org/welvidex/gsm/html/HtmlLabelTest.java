/*
 * Lays out HtmlLabel markup in the GL window and checks its click areas, draw items and text
 * caches. Expected area strings are built from GlyphLayout widths and line heights of the same
 * fonts, so they follow the font in use. click fires a touch at an area and reports the URLs that
 * reached Resources.load. The tests cover block alignment and wrapping, styles from a style tag, a
 * linked file and inline attributes, images, lists, hidden and absolute blocks, markup without an
 * html root, and a label left without a font.
 */
package org.welvidex.gsm.html;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;

public class HtmlLabelTest {
    /**
     * big is the same default font scaled by 2, and getFont hands it out only for the id "big".
     */
    private static BitmapFont font, big;
    private static final Array<String> loaded = new Array<>();
    private static final HtmlLabel.Resources resources = new HtmlLabel.Resources() {
        @Override
        public void load(String url) {
            loaded.add(url);
        }

        @Override
        public BitmapFont getFont(String id) {
            return "big".equals(id) ? big : null;
        }

        @Override
        public Drawable getDrawable(String id) {
            final BaseDrawable d = new BaseDrawable();
            // Every drawable has a minimum of 4 by 6, but the img tag's width and height of 20 and
            // 10 set the size of its draw item.
            d.setMinWidth(4);
            d.setMinHeight(6);
            return d;
        }
    };

    @BeforeClass
    public static void gl() throws Exception {
        GdxTest.window();
        GdxTest.onGl(() -> {
            font = new BitmapFont();
            big = new BitmapFont();
            big.getData().setScale(2);
            return null;
        });
    }

    private static HtmlLabel label(final String html, final float width) throws Exception {
        return GdxTest.onGl(() -> {
            final HtmlLabel l = new HtmlLabel(resources);
            l.setFont(font);
            l.setText(html);
            l.setSize(width, 200);
            l.validate();
            return l;
        });
    }

    private static float width(final BitmapFont f, final String text) {
        return new GlyphLayout(f, text).width;
    }

    /** The link areas as "href x y width" in whole units, top down. */
    private static String areas(final HtmlLabel l) {
        final StringBuilder sb = new StringBuilder();
        for (HtmlLabel.ClickArea a : l.renderState.clickAreas) {
            // Bounds measure y up from the bottom, so 200 - y - height is the distance from the
            // top; an area lh high at the very top has y = 200 - lh and reports 0.
            sb.append(sb.length() == 0 ? "" : ", ").append(a.text).append(' ').append(Math.round(a.bounds.x)).append(' ')
                .append(Math.round(200 - a.bounds.y - a.bounds.height)).append(' ').append(Math.round(a.bounds.width));
        }
        return sb.toString();
    }

    @Test
    public void blocksWrapAlignAndLink() throws Exception {
        // Two units wider than "aaa bbb", so the first link wraps after bbb and gives two areas,
        // with ccc on the second line.
        final float w = width(font, "aaa bbb") + 2;
        final int lh = Math.round(font.getLineHeight());
        final HtmlLabel l = label("<html><style>.r { text-align: right } p.c { text-align: center }</style>"
            + "<a href='w'>aaa bbb ccc</a><p class='r'><a href='r'>x</a></p><p class='c'><a href='c'>x</a><br/><a href='d'>yy</a></p>"
            + "<div><a href='e'>z</a> <a href='f'>z</a></div></html>", w);
        final int x = Math.round(width(font, "x")), y = Math.round(width(font, "yy")), z = Math.round(width(font, "z"));
        // r is right aligned at w minus the width of x. c, and d after the br, are centred at half
        // the spare width. e and f share the sixth line, with f expected at the rounded width of
        // "z".
        assertEquals("w 0 0 " + Math.round(width(font, "aaa bbb")) + ", w 0 " + lh + " " + Math.round(width(font, "ccc"))
            + ", r " + Math.round(w - width(font, "x")) + " " + 2 * lh + " " + x + ", c " + Math.round((w - x) / 2) + " " + 3 * lh + " " + x
            + ", d " + Math.round((w - y) / 2) + " " + 4 * lh + " " + y + ", e 0 " + 5 * lh + " " + z + ", f " + z + " " + 5 * lh + " " + z, areas(l));
        assertEquals(6 * font.getLineHeight(), l.getPrefHeight(), 0.01f);

        assertEquals("[d]", click(l, l.renderState.clickAreas.get(4)));
    }

    /** Clicks inside the area and gives the links loaded. */
    private static String click(final HtmlLabel l, final HtmlLabel.ClickArea area) throws Exception {
        loaded.clear();
        GdxTest.onGl(() -> {
            // A down and an up are fired at the same point, one unit inside the area's lower left
            // corner.
            for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
                final InputEvent e = new InputEvent();
                e.setType(type);
                e.setTouchFocus(false);
                e.setStageX(area.bounds.x + 1);
                e.setStageY(area.bounds.y + 1);
                l.fire(e);
            }
            return null;
        });
        return loaded.toString();
    }

    @Test
    public void stylesImagesVisibilityAndLists() throws Exception {
        final java.io.File css = java.io.File.createTempFile("html", ".css");
        css.deleteOnExit();
        // The underline class comes only from this linked file, which is loaded by its absolute
        // path.
        java.nio.file.Files.write(css.toPath(), ".u { text-decoration: underline }".getBytes());
        final HtmlLabel l = label("<html><link rel='stylesheet' href='" + css.getAbsolutePath() + "'/><style>#b { font: big; color: #ff0000 }</style>"
            + "<p id='b'><a href='b'>B</a></p><p style='visibility: hidden'><a href='h'>H</a></p>"
            + "<img src='icon' width='20' height='10'/><a href='u' class='u'>u</a>"
            + "<ul><li><a href='l'>i</a></li></ul>"
            + "<p style='position: absolute; left: 50; top: 100'><a href='p'>p</a></p></html>", 300);
        final int blh = Math.round(big.getLineHeight()), lh = Math.round(font.getLineHeight());
        // The #b rule sets the big font and the red colour, so the cache for big holds red text.
        assertEquals(Color.RED, HtmlLabel.RenderState.getCaches(l.renderState).get(big).first().getColor());
        // The hidden paragraph has no area, but its line still counts: u sits after the 20 wide
        // image at blh + lh. The list item is indented by the width of "- " one line lower, and
        // the absolute p sits at its left and top of 50 and 100.
        assertEquals("b 0 0 " + Math.round(width(big, "B")) + ", u 20 " + (blh + lh) + " " + Math.round(width(font, "u"))
            + ", l " + Math.round(width(font, "- ")) + " " + (blh + 2 * lh) + " " + Math.round(width(font, "i"))
            + ", p 50 100 " + Math.round(width(font, "p")), areas(l));
        final Array<HtmlLabel.DrawItem> items = l.renderState.drawItems;
        // The two draw items are the 20 by 10 image and one as wide as the underlined "u".
        assertEquals(2, items.size);
        assertEquals("20 10", Math.round(items.get(0).width) + " " + Math.round(items.get(0).height));
        assertEquals(Math.round(width(font, "u")), Math.round(items.get(1).width));

        final HtmlLabel invalid = label("<p>no html</p>", 300);
        assertEquals(0, invalid.renderState.clickAreas.size);
        assertEquals(1, HtmlLabel.RenderState.getCaches(invalid.renderState).get(font).size);
        // Its links still answer once it is given valid text
        GdxTest.onGl(() -> {
            invalid.setText("<html><a href='v'>v</a></html>");
            invalid.validate();
            return null;
        });
        assertEquals("[v]", click(invalid, invalid.renderState.clickAreas.first()));

        // The window is landscape, whatever the size of the text
        final HtmlLabel oriented = label("<html><p style='visibility: portrait'><a href='o'>i</a></p>"
            + "<p style='visibility: landscape'><a href='w'>wide words</a></p></html>", 300);
        // The portrait paragraph gets no area, yet the landscape one still starts on the second
        // line.
        assertEquals("w 0 " + lh + " " + Math.round(width(font, "wide words")), areas(oriented));
    }

    @Test
    public void withoutAFontTheDefaultFontLaysOutTheText() throws Exception {
        final HtmlLabel l = GdxTest.onGl(() -> {
            final HtmlLabel label = new HtmlLabel(resources);
            label.setText("<html><a href='n'>n</a></html>");
            label.setSize(300, 200);
            label.validate();
            return label;
        });
        // With no setFont call the label's font field is still filled, and widths measured with it
        // match the layout.
        assertEquals("n 0 0 " + Math.round(width(l.font, "n")), areas(l));
    }
}
