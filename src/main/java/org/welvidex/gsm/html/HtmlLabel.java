/*
 * Renders a small HTML subset as a scene2d widget group. setText feeds the markup to an
 * XmlReader-based parser whose open, attribute, text and close callbacks build a tree of Cells;
 * each Cell carries inherited font, color, link and visibility plus parsed CSS-like style fields.
 * On layout, the root Cell lays itself into nested LineBoxes, which wrap text, place images and
 * actors, and produce a flat list of positioned Runs. Each Run renders into the shared
 * RenderState, filling per-font BitmapFontCaches, drawable items, link click areas and child
 * actors. draw then offsets and pixel-snaps that cached output, and a click listener matches
 * clicks against the stored areas.
 */
package org.welvidex.gsm.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import org.welvidex.gsm.util.StringUtils;

import java.util.Iterator;

/**
 * Widget to draw Html formatted text.
 * The supported tags are : html, link, style, div, p, br, a, ul, li, img, widget.
 * The img tag supports the following attributes : src, width, height.
 * The a tag supports the following attributes : href.
 * The link tag supports the following attributes : rel, href.
 * Only the display, margin*, position, left, top, right, bottom, width, height, visibility,
 * text-align, text-decoration, font and color style properties are supported,
 * together with id and class selectors.
 */
public final class HtmlLabel extends WidgetGroup implements Disposable
{
    /**
     * Shared scratch layout that every label uses only to find how many characters of a text line
     * fit the remaining width; its runs are read right after setText, before anything else reuses
     * it.
     */
    private static final GlyphLayout layout = new GlyphLayout();

    /**
     * Fallback font for cells without their own font, and the source of the base line height in
     * layout; when it is null during text wrapping, a default BitmapFont is created and stored
     * here if the built-in arial-15 file is on the classpath.
     */
    public BitmapFont font;
    /**
     * Last markup passed to setText; the constructor sets it to "<html/>" without parsing, so
     * passing exactly that string to setText returns early and root stays null until other content
     * arrives.
     */
    public String text;

    /**
     * Handles required resources
     */
    public interface Resources
    {
        /**
         * Called by the click listener with the href of the first click area containing the click
         * point.
         */
        void load(String url);

        /**
         * Looked up with the value of a "font" style property; a null result leaves the cell's
         * font unchanged.
         */
        BitmapFont getFont(String id);

        /**
         * Looked up with an img src value, and once in the constructor with "white" for the
         * underline drawable.
         */
        Drawable getDrawable(String id);
    }

    /**
     * CSS-like length where unit 0 is an absolute value, 1 a fraction of a reference size and 2
     * "auto". Suffixes are tested in order: trailing digit, "px", "pct", "%", "auto"; any other
     * text keeps the field defaults, unit 0 and value 0. Examples: "12" and "12px" give unit 0,
     * value 12; "50%" gives unit 1, value 0.5. A malformed number throws NumberFormatException
     * from Float.parseFloat.
     */
    static final class Length
    {
        public int unit;
        public float value;

        public Length(String arg)
        {
            // An empty string counts as zero pixels.
            if (arg.length() == 0)
            {
                unit = 0;
                value = 0;
            }
            else if (Character.isDigit(arg.charAt(arg.length() - 1)))
            {
                // A string ending in a digit is a plain number of pixels; this test runs before
                // the suffix tests, so "12" never reaches them.
                unit = 0;
                value = Float.parseFloat(arg);
            }
            else if (arg.endsWith("px"))
            {
                unit = 0;
                value = Float.parseFloat(arg.substring(0, arg.length() - 2));
            }
            else if (arg.endsWith("pct"))
            {
                unit = 1;
                // Percentages are stored as fractions, so "25pct" and "25%" both become 0.25.
                value = Float.parseFloat(arg.substring(0, arg.length() - 3)) / 100;
            }
            else if (arg.endsWith("%"))
            {
                unit = 1;
                value = Float.parseFloat(arg.substring(0, arg.length() - 1)) / 100;
            }
            else if (arg.equals("auto"))
            {
                // The value is unused for auto; resolve rejects this unit.
                unit = 2;
                value = 0;
            }
        }

        /**
         * Turns the length into a size against ref, which is the containing box's width or height.
         * Unit 0 returns the value as is, and unit 1 multiplies it, so 0.5 with ref 200 gives 100.
         * "auto" throws GdxRuntimeException, and no caller in layoutInto or layout catches it.
         */
        public float resolve(float ref)
        {
            switch (unit)
            {
                case 0:
                    return value;
                case 1:
                    return value * ref;
                default:
                    throw new GdxRuntimeException("Unsupported unit");
            }
        }
    }

    /**
     * Supplies fonts, drawables and link loading; used by the parser for font and img lookups and
     * by the click listener.
     */
    private Resources resources;

    /**
     * Replaces the markup, rebuilds the Cell tree and invalidates the hierarchy so layout runs
     * again. string must be non-null because equals is called on it, and an unchanged string
     * returns before any work. After dispose the parser is null, so only the text field is stored.
     */
    public void setText(String string)
    {
        if (string.equals(text))
        {
            return;
        }
        text = string;
        if (this.parser != null)
        {
            // reset disposes the old Cell tree and restores the default tag styles before the new
            // parse.
            parser.reset();
            try
            {
                // XmlReader.parse drives HtmlParser's open, attribute, text and close callbacks,
                // which build a new root.
                parser.parse(text);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Any parse failure lands here, including content that does not start with an html
                // tag. clearChildren removes actors already added to this group, the reset
                // discards the partial tree, and a fixed error page is parsed so the label shows a
                // message instead of half-built content.
                clearChildren();
                parser.reset();
                parser.parse("<html>Failed to parse input (see log for details)</html>");
            }
        }
        // Invalidating the whole hierarchy lets parents re-query the preferred height for the new
        // content.
        invalidateHierarchy();
    }

    /**
     * Link hit box in the label's local layout coordinates, the same space in which ClickListener
     * reports x and y; TextRun.render adds one per linked text line and the listener tests them in
     * that order.
     */
    static final class ClickArea
    {
        /**
         * The rectangle's bottom is the run's top minus its height, matching scene2d's y-up
         * coordinates.
         */
        public Rectangle bounds;
        public String    text;

        public ClickArea(float x, float y, float width, float height, String text)
        {
            this.bounds = new Rectangle(x, y, width, height);
            this.text = text;
        }

    }

    /**
     * Node of the parsed document, with one per opened tag, text chunk, list bullet or line break.
     * It holds the inherited styling and its own layout properties, and it lays itself and its
     * children into LineBoxes.
     */
    final class Cell
    {
        /**
         * Debug dump showing the text, a BR marker, and children indented two spaces per level.
         */
        @Override
        public String toString()
        {
            String txt = "[Cell";
            if (this.text != null)
            {
                txt = "[Cell '" + this.text + "'";
            }
            if (this.lineBreak)
            {
                txt += " BR";
            }
            if (this.children != null && this.children.size > 0)
            {
                for (Cell c : this.children)
                {
                    txt += "\n  " + c.toString().replaceAll("\n", "\n  ");
                }
            }
            return txt + "]";
        }

        /**
         * Disposes every Disposable widget in this subtree; HtmlParser.reset calls it on the root,
         * so the whole old tree is released before a new parse.
         */
        public void dispose()
        {
            if (widget != null && widget instanceof Disposable)
            {
                ((Disposable) widget).dispose();
            }
            if (children != null)
            {
                for (Cell c : children)
                {
                    c.dispose();
                }
            }
        }


        /**
         * Copies href, font, color, underline, text alignment and visibility from the parent at
         * construction. Attributes of a tag are applied before its text children are created, so
         * text inside an a tag carries the link. Display, position and lengths are not inherited
         * and start as inline and static. Appending to the parent here makes document order the
         * layout order.
         */
        public Cell(Cell p)
        {
            this.parent = p;
            this.position = POSITION_STATIC;
            this.display = DISPLAY_INLINE;
            this.textAlign = Align.left;
            this.visibility = VISIBILITY_VISIBLE;

            if (p != null)
            {
                this.href = p.href;
                this.font = p.font;
                this.color = p.color;
                this.underline = p.underline;
                this.textAlign = p.textAlign;
                this.visibility = p.visibility;
                if (p.children == null)
                {
                    p.children = new Array<Cell>();
                }
                p.children.add(this);
            }
        }

        /**
         * These lengths stay null unless a style or img attribute sets them; null means there is
         * no override.
         */
        public Length top;
        public Length bottom;
        public Length left;
        public Length right;
        public Length width;
        public Length height;
        public Length marginLeft;
        public Length marginRight;
        public Length marginTop;
        public Length marginBottom;
        /**
         * One of the POSITION_ codes; layoutInto gives special handling only to absolute.
         */
        public int position;
        /**
         * One of the DISPLAY_ codes, chosen by the default tag styles or a display property.
         */
        public int display;
        /**
         * Align flags applied to the LineBox this cell lays its children into.
         */
        public int textAlign;
        /**
         * VISIBILITY_ code copied into every Run made from this cell and checked when the Run
         * renders.
         */
        public int visibility;

        /**
         * class and id attribute values, used as keys in applyStyles lookups.
         */
        public String cssClass;
        public String id;

        /**
         * Set only on cells created by HtmlParser.text and on list bullets.
         */
        public String text;
        public Cell parent;
        public Array<Cell> children;

        public BitmapFont font;
        public Color color;
        public String href;
        public Drawable background;
        /**
         * Drawable for the underline; text-decoration: underline sets it to the label's white
         * drawable.
         */
        public Drawable underline;
        /**
         * A line-break cell must carry no widget, drawable or text; layoutInto throws if it does.
         */
        public boolean lineBreak;
        /**
         * Actor placed inline as an ActorRun; closing a widget tag sets it to null.
         */
        public Actor widget;

        /**
         * Lays this cell into target. Absolute, block and inline-block cells open a fresh sub-box,
         * while inline cells write into target directly. Children go in first, then this cell's
         * own widget, image, text or line break, tested in that order so only one is used. Finally
         * the sub-box is folded back into target according to the same mode.
         */
        public void layoutInto(LineBox target)
        {
            LineBox subBox = target;

            if (this.position == POSITION_ABSOLUTE)
            {
                // The absolute box starts its cursor at target.height, the top of the target, not
                // at the current cursor, so top offsets are measured from the target's top edge.
                subBox = new LineBox(target.maxWidth, target.height, target.lineHeight);
            }
            else if (display == DISPLAY_BLOCK)
            {
                // Closing any partly filled line first means the block starts on a fresh line and
                // target.usedWidth is 0 afterwards.
                target.newLine(false); // current goes after previous
                // Starting the block's cursor at the target's current cursor gives its runs final
                // y values, so mergeLine can copy them unchanged.
                subBox = new LineBox(target.maxWidth, target.cursorY, target.lineHeight);
            }
            else if (display == DISPLAY_INLINE_BLOCK)
            {
                // An inline-block may use only what remains of the current line; for example a
                // 300-wide box with 120 used leaves 180.
                subBox = new LineBox(target.maxWidth - target.usedWidth, target.cursorY, target.lineHeight);
            }

            // For an inline cell subBox is target itself, so this overwrites the enclosing box's
            // alignment for the lines that follow.
            subBox.alignFlags = textAlign;

            if (children != null)
            {
                for (Cell c : children)
                {
                    // Each child may add runs, open new lines or fold its own box into this one
                    // before the next child runs.
                    c.layoutInto(subBox);
                }
            }

            if (widget != null)
            {
                if (lineBreak)
                {
                    throw new GdxRuntimeException("Exclusive flag set");
                }
                // The run starts at the actor's current size. A width style resolves against the
                // sub-box width, so 50% of 400 gives 200, and it is also pushed to the actor so
                // the actor lays out at that size.
                ActorRun r = new ActorRun(widget, visibility, href);
                if (width != null)
                {
                    r.width = width.resolve(subBox.maxWidth);
                    r.actor.setWidth(r.width);
                }
                subBox.addRun(r);
            }
            else if (background != null)
            {
                if (lineBreak)
                {
                    throw new GdxRuntimeException("Exclusive flag set");
                }
                // The run starts at the drawable's minimum size; width resolves against the
                // sub-box width and height against the sub-box height.
                DrawableRun r = new DrawableRun(background, visibility, href);
                if (width != null)
                {
                    r.width = width.resolve(subBox.maxWidth);
                }
                if (height != null)
                {
                    r.height = height.resolve(subBox.height);
                }
                subBox.addRun(r);
            }
            else if (text != null)
            {
                if (lineBreak)
                {
                    throw new GdxRuntimeException("Exclusive flag set");
                }

                // Text is wrapped to the remaining width of the line box

                BitmapFont f = font;
                // The font falls back from the cell to the label font.
                if (f == null)
                {
                    if (HtmlLabel.this.font == null)
                    {
                        // The default font is built only when its file exists on the classpath;
                        // otherwise f stays null and no text runs are produced.
                        if (Gdx.files.classpath("com/badlogic/gdx/utils/arial-15.fnt").exists())
                        {
                            HtmlLabel.this.font = new BitmapFont();
                        }
                    }
                    f = HtmlLabel.this.font;
                }

                String text = this.text;
                int len = text.length();

                int lineStart = 0;
                int lineWrap;
                int lineEnd;
                int nextLineStart;

                // Each pass emits one line [lineStart, lineEnd) and moves on to nextLineStart.
                // Example: "hello world" where six glyphs fit gives lineWrap 6 at 'w'. The back
                // scan stops at the space at 5, lineEnd stays 5, "hello" is added and a new line
                // is forced. The next pass skips the space and "world" fits, which ends the loop.
                while (lineStart < len)
                {
                    // start of a new line
                    float lineMaxWidth = subBox.remainingWidth;

                    // skip leading whitespace
                    while (lineStart < len && StringUtils.isWhitespace(text.charAt(lineStart)))
                    {
                        ++lineStart;
                    }

                    // find index of first character which does not fit on line
                    layout.reset();
                    // With no font the layout stays empty, lineWrap equals lineStart, and each
                    // pass advances one character without adding a run.
                    if (f != null)
                    {
                        layout.setText(f, text, lineStart, len, f.getColor(), lineMaxWidth, Align.left, true, null);
                    }
                    // The glyph count of the first wrapped run is taken as the number of
                    // characters that fit; it is 0 when nothing was laid out.
                    lineWrap = lineStart + (layout.runs.size == 0 ? 0 : layout.runs.first().glyphs.size);
                    // One past the first character that does not fit; this is the cut position
                    // when no blank is found.
                    lineEnd = lineWrap + 1;

                    // lineWrap inside the text means the remainder does not fit on this line.
                    if (lineWrap < len)
                    {
                        // have a break
                        // find last blank character before break
                        while (lineWrap > lineStart)
                        {
                            char c = text.charAt(lineWrap);
                            if (StringUtils.isWhitespace(c))
                            {
                                break;
                            }
                            --lineWrap;
                        }
                        if (lineWrap == lineStart)
                        {
                            // couldn't find a break, cut in the middle ...
                            // (at least one character stays on the line to prevent an infinite loop)
                            if (lineEnd > lineStart + 1)
                            {
                                // Example: "abcdefgh" with three glyphs fitting gives lineWrap 3
                                // and lineEnd 4. No blank is found, so lineEnd drops to 3 and
                                // "abc" is emitted. With zero glyphs fitting, lineEnd stays at
                                // lineStart + 1 and exactly one character is taken.
                                --lineEnd;
                            }
                            nextLineStart = lineEnd;
                        }
                        else
                        {
                            // skip trailing whitespace before this blank
                            lineEnd = lineWrap;
                            // This walks back over blanks before the break so the emitted line has
                            // no trailing whitespace.
                            while (lineEnd > lineStart)
                            {
                                char c = text.charAt(lineEnd - 1);
                                if (!StringUtils.isWhitespace(c))
                                {
                                    break;
                                }
                                --lineEnd;
                            }
                            // start of next line will be at this blank
                            nextLineStart = lineWrap;
                        }
                    }
                    else
                    {
                        // Everything left fits. The line ends at lineWrap, and the next start is
                        // set past it so the outer loop stops.
                        nextLineStart = lineEnd;
                        lineEnd = lineWrap;
                    }

                    // add line if it's not empty
                    if (lineEnd > lineStart && f != null)
                    {
                        // TextRun measures its own substring, so its width can differ slightly
                        // from the wrapping measurement.
                        subBox.addRun(new TextRun(f, color, underline, text, lineStart, lineEnd, visibility, href));
                        // if more text follows : force new line
                        if (lineEnd < len)
                        {
                            // Breaks happen only between emitted lines. The last line stays open
                            // so following inline content continues on it.
                            subBox.newLine(true);
                        }
                    }
                    lineStart = nextLineStart;
                }
            }
            else if (lineBreak)
            {
                // A br forces a new line even when the current line is empty, so consecutive
                // breaks each add a blank line of the box's base lineHeight.
                subBox.newLine(true);
            }

            if (this.position == POSITION_ABSOLUTE)
            {
                // Closing the absolute box's last line gives its runs final positions; appendLine
                // then inserts them without moving the target's cursor or used width.
                subBox.newLine(false);
                target.appendLine(subBox, top, left, right);
            }
            else if (display == DISPLAY_BLOCK)
            {
                // Closing the last line leaves the block's cursor below its content, and mergeLine
                // hands that cursor to target.
                subBox.newLine(false);  // cursor goes on a new line after
                target.mergeLine(subBox);
            }
            else if (display == DISPLAY_INLINE_BLOCK)
            {
                // The whole inline-block box becomes a single GroupRun on the target's current
                // line.
                target.addGroup(subBox);
            }
        }
    }

    /**
     * Positioned piece of layout output. x and y are the top-left corner in layout coordinates,
     * where y starts at the box height and decreases downward. width and height feed line
     * measuring and vertical alignment.
     */
    static abstract class Run
    {
        public float x, y;
        public float width, height;
        /**
         * Runs built in this file keep top alignment; newLine also supports bottom and centered
         * values.
         */
        public int valign = Align.top;
        /**
         * VISIBILITY_ code checked at render time.
         */
        public int condition;
        /**
         * Link target; only TextRun turns it into a click area.
         */
        public String link;

        public abstract void render(RenderState out);

        /**
         * Evaluated on every render, that is on every layout pass, so portrait and landscape runs
         * follow the screen size at that moment; unknown codes count as visible.
         */
        protected final boolean checkCondition()
        {
            switch (this.condition)
            {
                case VISIBILITY_VISIBLE:
                    return true;
                case VISIBILITY_HIDDEN:
                    return false;
                case VISIBILITY_PORTRAIT:
                    // A square screen counts as portrait.
                    return Gdx.graphics.getHeight() >= Gdx.graphics.getWidth();
                case VISIBILITY_LANDSCAPE:
                    return Gdx.graphics.getHeight() < Gdx.graphics.getWidth();
            }
            return true;
        }
    }

    /**
     * Line-filling layout box. Runs are appended left to right at usedWidth on the line whose top
     * is cursorY. newLine aligns the pending runs from lineStart onward and moves cursorY down by
     * the tallest one. lineHeight is the minimum line height, so an empty forced line still
     * advances.
     */
    static final class LineBox
    {
        /**
         * Width that lines wrap to.
         */
        float maxWidth;
        /**
         * Top of the current line; starts at height and only decreases.
         */
        float cursorY;
        /**
         * usedWidth plus remainingWidth equals maxWidth; addRun, addGroup and newLine update the
         * two together.
         */
        float usedWidth;
        float remainingWidth;
        float lineHeight;
        /**
         * Reference for percentage heights and for getLayoutHeight.
         */
        float height;
        /**
         * Tallest run on the current line, never below lineHeight.
         */
        private float lineMaxHeight;
        /**
         * Index in runs of the first run of the current line; newLine realigns only runs from here
         * on.
         */
        private int lineStart;
        int alignFlags;
        Array<Run> runs;

        /**
         * Horizontal extent from the leftmost x to the rightmost edge; runs spanning 10..60 and
         * 70..100 give 90, and an empty box gives 0.
         */
        private float measureWidth()
        {
            if (runs.size == 0)
            {
                return 0;
            }
            else
            {
                float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
                for (int i = 0; i < runs.size; ++i)
                {
                    Run r = runs.get(i);
                    if (r.x < min)
                    {
                        min = r.x;
                    }
                    if (r.x + r.width > max)
                    {
                        max = r.x + r.width;
                    }
                }
                return max - min;
            }
        }

        /**
         * Height consumed from the top down to the cursor, plus the open line's height when
         * anything is on it. Example: height 100 with two closed 20-high lines leaves cursorY 60
         * and gives 40; a run still on an open 20-high line makes it 60. An empty box gives 0.
         */
        public final float getLayoutHeight()
        {
            return runs.size == 0 ? 0 : (this.height - cursorY + (usedWidth != 0 ? lineMaxHeight : 0));
        }

        public LineBox(float maxWidth, float height, float lineHeight)
        {
            this.lineHeight = lineHeight;
            this.maxWidth = maxWidth;
            this.height = height;
            this.usedWidth = 0;
            this.cursorY = height;
            this.remainingWidth = maxWidth;
            this.lineMaxHeight = lineHeight;
            this.runs = new Array<Run>();
            this.lineStart = 0;
            this.alignFlags = Align.left;
        }

        private void shiftRuns(float dx, float dy)
        {
            for (int i = 0; i < runs.size; ++i)
            {
                Run r = runs.get(i);
                r.x += dx;
                r.y += dy;
            }
        }

        /**
         * Places an absolutely positioned sub-box, where right takes precedence over left. With
         * right, dx = maxWidth - width - right, so 400 - 100 - 20 = 280; top shifts down by top
         * resolved against height. The runs are inserted at lineStart and lineStart moves past
         * them, so the current line's runs still realign alone and flow content is not displaced.
         */
        public final void appendLine(LineBox sub, Length top, Length left, Length right)
        {
            if (right != null)
            {
                float dx = maxWidth - sub.measureWidth() - right.resolve(maxWidth);
                sub.shiftRuns(dx, 0);
            }
            else if (left != null)
            {
                float dx = left.resolve(maxWidth);
                sub.shiftRuns(dx, 0);
            }
            if (top != null)
            {
                float dy = -top.resolve(height);
                sub.shiftRuns(0, dy);
            }
            // insert runs at current line start
            for (int i = 0; i < sub.runs.size; ++i)
            {
                runs.insert(lineStart, sub.runs.get(i));
                lineStart++;
            }
        }

        /**
         * The run sits at the end of the current line, with y provisionally at the line top until
         * newLine aligns it.
         */
        public final void addRun(Run r)
        {
            r.x = usedWidth;
            r.y = cursorY;
            this.usedWidth += r.width;
            lineMaxHeight = Math.max(lineMaxHeight, r.height);
            this.remainingWidth -= r.width;
            this.runs.add(r);
        }

        /**
         * Appends a block's already positioned runs. The usedWidth shift applies to this box's own
         * runs, and in layoutInto's block path usedWidth is already 0. Taking the block's cursor
         * continues flow below it, and moving lineStart past the new runs keeps the next newLine
         * from realigning them.
         */
        public final void mergeLine(LineBox line)
        {
            if (usedWidth != 0)
            {
                for (Run r : runs)
                {
                    r.x += usedWidth;
                }
            }
            this.runs.addAll(line.runs);
            this.cursorY = line.cursorY;
            this.lineStart = this.runs.size;
        }

        /**
         * Wraps an inline-block box as one run; its measured width and layout height advance the
         * current line like an ordinary run.
         */
        public final void addGroup(LineBox line)
        {
            GroupRun r = new GroupRun(line);
            r.x = usedWidth;
            r.y = cursorY;
            float w = line.measureWidth();
            float h = line.getLayoutHeight();
            usedWidth += w;
            lineMaxHeight = Math.max(lineMaxHeight, h);
            remainingWidth -= w;
            runs.add(r);
        }

        /**
         * Ends the current line when forced or when it is not empty. Right alignment shifts runs
         * by remainingWidth and center by half, so a 400-wide line with 300 used shifts by 50.
         * Vertically, top runs sit at cursorY, and bottom runs drop by lineMaxHeight - height, so
         * a 20-high run on a 30-high line drops 10. The cursor then moves down and the line state
         * resets.
         */
        public final void newLine(boolean force)
        {
            if (force || usedWidth != 0)
            {
                float dx = 0;
                if ((alignFlags & Align.right) != 0)
                {
                    dx = remainingWidth;
                }
                else if ((alignFlags & Align.center) != 0)
                {
                    dx = remainingWidth * 0.5f;
                }
                for (int i = lineStart; i < runs.size; ++i)
                {
                    Run r = runs.get(i);
                    if ((r.valign & Align.top) != 0)
                    {
                        r.y = cursorY;
                    }
                    else if ((r.valign & Align.bottom) != 0)
                    {
                        r.y = cursorY - (lineMaxHeight - r.height);
                    }
                    else
                    {
                        r.y = cursorY - (lineMaxHeight - r.height) * 0.5f;
                    }
                    r.x += dx;
                }
                cursorY -= lineMaxHeight;
                usedWidth = 0;
                lineMaxHeight = lineHeight;
                remainingWidth = maxWidth;
                lineStart = runs.size;
            }
        }
    }

    /**
     * Deferred drawable draw collected during render. y is the top edge; draw moves the item when
     * the label moves.
     */
    static final class DrawItem
    {
        float x, y;
        float width, height;
        Color color;
        Drawable drawable;

        public DrawItem(float x, float y, float width, float height, Color color, Drawable drawable)
        {
            this.drawable = drawable;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    /**
     * Places an existing actor inline, sized from the actor at layout time unless a width style
     * overrides it.
     */
    static final class ActorRun extends Run
    {
        Actor actor;

        public ActorRun(Actor actor, int condition, String href)
        {
            this.condition = condition;
            this.link = href;
            this.actor = actor;
            this.width = actor.getWidth();
            this.height = actor.getHeight();
        }

        @Override
        public final void render(RenderState out)
        {
            if (!checkCondition())
            {
                return;
            }
            // y is the run's top, so the bottom edge is y - height. Validating Layout actors makes
            // them lay out at the new size right away.
            actor.setBounds(x, y - height, width, height);
            if (actor instanceof Layout)
            {
                ((Layout) actor).validate();
            }
            // Tracked in actors so the next layout or dispose removes it; being a child of the
            // label lets super.draw draw it.
            out.actors.add(actor);
            out.group.addActor(actor);
        }
    }

    /**
     * Image from an img tag, drawn untinted through a DrawItem.
     */
    static final class DrawableRun extends Run
    {
        private Drawable drawable;

        public DrawableRun(Drawable drawable, int condition, String href)
        {
            this.condition = condition;
            this.link = href;
            this.drawable = drawable;
            this.width = drawable.getMinWidth();
            this.height = drawable.getMinHeight();
        }

        @Override
        public final void render(RenderState out)
        {
            if (!checkCondition())
            {
                return;
            }
            out.addDrawItem(x, y, width, height, Color.WHITE, drawable);
        }
    }

    /**
     * One line of a text cell, covering characters [start, end) of the cell's full text.
     */
    static final class TextRun extends Run
    {
        private BitmapFont font;
        private Color color;
        private String text;
        private Drawable drawable;

        private int start;
        private int end;

        public TextRun(BitmapFont font, Color color, Drawable under, String text, int start, int end, int condition, String href)
        {
            this.condition = condition;
            this.link = href;
            this.font = font;
            this.color = color;
            this.drawable = under;
            this.text = text;
            this.start = start;
            this.end = end;

            // A fresh GlyphLayout measures only this slice, and the height is the font's full line
            // height.
            final GlyphLayout lineLayout = new GlyphLayout();
            lineLayout.setText(font, text.subSequence(start, end));
            this.width = lineLayout.width;
            this.height = font.getLineHeight();
        }

        @Override
        public final void render(RenderState out)
        {
            if (!checkCondition())
            {
                return;
            }

            final BitmapFont font = this.font;
            final Color color = this.color;
            final CharSequence text = this.text;
            final float x = this.x;
            final float y = this.y;
            final int start = this.start;
            final int end = this.end;

            // Each font keeps a list of caches. A run joins the first cache whose vertex array
            // length plus four per character of the whole cell text stays below 2184; otherwise a
            // new cache is added. Caches persist across layouts and are only cleared.
            Array<BitmapFontCache> list = out.caches.get(font);
            if (list == null)
            {
                list = new Array<BitmapFontCache>();
                out.caches.put(font, list);
            }
            BitmapFontCache cache = null;
            for (int i = 0; i < list.size; ++i)
            {
                BitmapFontCache test = list.get(i);
                int v = test.getVertices().length + text.length() * 4;
                if (v < 2184)
                {
                    cache = test;
                    break;
                }
            }
            if (cache == null)
            {
                cache = new BitmapFontCache(font);
                list.add(cache);
            }
            // The color is set before addText so this run's glyphs take the run's color.
            cache.setColor(color);
            cache.addText(text.subSequence(start, end), x, y);

            if (drawable != null)
            {
                // The underline is a 1-high strip the width of the run, placed cap height plus 2
                // below the top and shifted 2 to the right.
                out.addDrawItem(x + 2, y - font.getCapHeight() - 2, width, 1, color, drawable);
            }
            if (link != null)
            {
                // Each linked line gets its own click area, so wrapped links stay clickable on
                // every line.
                out.clickAreas.add(new ClickArea(x, y - height, width, height, link));
            }
        }
    }

    /**
     * Runs of an inline-block box. Their y values are final, but x is relative to the group, so
     * render shifts each run by the group's x and then restores it, keeping repeated renders from
     * piling up offsets.
     */
    static final class GroupRun extends Run
    {
        private LineBox group;

        public GroupRun(LineBox line)
        {
            group = line;
        }

        @Override
        public final void render(RenderState out)
        {
            if (!checkCondition())
            {
                return;
            }
            Array<Run> rl = this.group.runs;
            for (int i = 0; i < rl.size; ++i)
            {
                Run r = rl.get(i);
                r.x += x;
                r.render(out);
                r.x -= x;
            }
        }
    }


    /**
     * Output of the last layout plus draw-time state. layout clears and refills it, draw offsets
     * its caches and items to the widget position, and the click listener reads clickAreas.
     */
    public static final class RenderState implements Disposable
    {
        // current draw batch offset
        float lastX, lastY;

        /**
         * True only while layout renders runs; a nested layout render throws.
         */
        boolean batching;
        /**
         * Translation kept in step with the widget position by layout and draw.
         */
        Matrix4 transform = new Matrix4();

        final Resources resources;
        Array<ClickArea> clickAreas;

        /**
         * Caches keyed by font, kept between layouts and cleared at the start of each one.
         */
        ObjectMap<BitmapFont, Array<BitmapFontCache>> caches;
        Array<DrawItem> drawItems;
        /**
         * Actors added by ActorRun, removed on the next layout and on dispose.
         */
        Array<Actor> actors;
        /**
         * Group receiving run actors; the label passes itself.
         */
        final Group     group;

        /**
         * Returns the live map held by the state.
         */
        public static ObjectMap<BitmapFont, Array<BitmapFontCache>> getCaches(RenderState state)
        {
            return state.caches;
        }

        public RenderState(Resources resources, Group group)
        {
            this.resources = resources;
            this.clickAreas = new Array<ClickArea>();
            this.drawItems   = new Array<DrawItem>();
            this.caches     = new ObjectMap<BitmapFont, Array<BitmapFontCache>>();
            this.actors     = new Array<Actor>();
            this.group = group;
        }

        public void addDrawItem(float x, float y, float width, float height, Color color, Drawable drawable)
        {
            drawItems.add(new DrawItem(x, y, width, height, color, drawable));
        }

        /**
         * Only removes run actors from the group; caches, draw items and click areas are left as
         * they are.
         */
        @Override
        public void dispose()
        {
            for (int i = 0, k = actors.size; i < k; i++)
            {
                actors.get(i).remove();
            }
            actors.clear();
        }

        /**
         * Shared scratch vector for pixel snapping in draw.
         */
        static final Vector2 tmp = new Vector2();
    }

    /**
     * Callback-driven builder on top of XmlReader. current is the open Cell: open pushes a Tag and
     * a child Cell, attribute and text decorate it or add children, and close pops both. styles
     * maps selectors such as "p", ".x", "#id" and "p.x" to declaration strings, which style tags
     * and linked files fill and reset seeds with display rules.
     */
    final class HtmlParser extends XmlReader
    {
        /**
         * Cell of the html tag; layout starts from it.
         */
        private Cell root;
        private Cell current;

        private ObjectMap<String, String> styles;
        /**
         * Tags of the open elements; its top decides how attributes and text are handled.
         */
        private Array<Tag> tagStack;

        public HtmlParser()
        {
            styles = new ObjectMap<String, String>();
            tagStack = new Array<Tag>();
        }

        /**
         * Must run before each parse, or styles and open tags from the previous content would
         * carry over. It seeds div, p and ul as blocks and li as inline-block.
         */
        public void reset()
        {
            if (root != null)
            {
                root.dispose();
            }
            root = null;
            current = null;
            styles.clear();
            styles.put("div", "display: block;");
            styles.put("p", "display: block;");
            styles.put("ul", "display: block;");
            styles.put("li", "display: inline-block;");
            tagStack.clear();
        }

        /**
         * Unsupported tags still get a Cell, so text inside them shows with the inherited style.
         * An li first adds a "- " bullet as an inline-block sibling, then the item's own cell
         * follows.
         */
        @Override
        public void open(String name)
        {
            Tag tag = Tag.fromName(name);
            tagStack.add(tag);

            if (tag == Tag.UNSUPPORTED)
            {
                Gdx.app.debug("org.welvidex.gsm", "Skipping unsupported Html Tag : '" + name + "'");
            }
            else if (tag == Tag.LI)
            {
                Cell li = new Cell(current);
                li.display = DISPLAY_INLINE_BLOCK;
                li.text = "- ";
            }

            current = new Cell(current);

            // html starts the tree with white text, no cell font so the label font is used, and
            // full visibility.
            if (tag == Tag.HTML)
            {
                root = current;
                current.color = Color.WHITE;
                current.font = null;
                current.visibility = VISIBILITY_VISIBLE;
            }
            else if (tag == Tag.BR)
            {
                current.lineBreak = true;
            }
            // The check runs after the cell is created. The exception aborts the parse, and
            // setText catches it.
            if (root == null && tag != Tag.HTML)
            {
                throw new GdxRuntimeException("Content must begin with HTML tag");
            }
            applyStyles();
        }

        /**
         * Applies matching selectors in the order tag, .class, #id, tag.class, each through
         * attribute("style"), so later matches overwrite earlier ones. Unsupported tags have no
         * name and are skipped. It runs at open and again whenever an id or class attribute
         * arrives.
         */
        private void applyStyles()
        {
            Tag tag = tagStack.peek();
            if (tag == null || tag.tagName == null)
            {
                return;
            }

            String style = styles.get(tag.tagName);
            if (style != null)
            {
                attribute("style", style);
            }

            style = styles.get("." + this.current.cssClass);
            if (style != null)
            {
                attribute("style", style);
            }

            style = styles.get("#" + this.current.id);
            if (style != null)
            {
                attribute("style", style);
            }

            style = styles.get(tag.tagName + "." + this.current.cssClass);
            if (style != null)
            {
                attribute("style", style);
            }
        }

        /**
         * Handles id, class and style for any tag, then tag-specific attributes. Style text splits
         * on ';' and each part on ':'; a part with no colon or more than one is logged and
         * skipped. Recognized key and value pairs set fields and continue. Anything else falls
         * through to the final log line.
         */
        @Override
        public void attribute(final String name, String value)
        {
            Tag tag = tagStack.peek();
            if ("id".equals(name))
            {
                current.id = value;
                applyStyles();
                return;
            }
            if ("class".equals(name))
            {
                current.cssClass = value;
                applyStyles();
                return;
            }
            if ("style".equals(name))
            {
                String[] parts = value.split(";");
                for (String str : parts)
                {
                    if (str.trim().length() != 0)
                    {
                        String[] kv = str.split(":");
                        if (kv.length != 2)
                        {
                            Gdx.app.debug("org.welvidex.gsm", "Invalid style definition : '" + str + "'");
                            continue;
                        }
                        String key = kv[0].trim();
                        String val = kv[1].trim();

                        if ("display".equals(key))
                        {
                            if ("inline".equals(val))
                            {
                                current.display = DISPLAY_INLINE;
                                continue;
                            }
                            if ("block".equals(val))
                            {
                                current.display = DISPLAY_BLOCK;
                                continue;
                            }
                            if ("inline-block".equals(val))
                            {
                                current.display = DISPLAY_INLINE_BLOCK;
                                continue;
                            }
                        }
                        else if ("position".equals(key))
                        {
                            if ("static".equals(val))
                            {
                                current.position = POSITION_STATIC;
                                continue;
                            }
                            if ("fixed".equals(val))
                            {
                                current.position = POSITION_FIXED;
                                continue;
                            }
                            if ("relative".equals(val))
                            {
                                current.position = POSITION_RELATIVE;
                                continue;
                            }
                            if ("absolute".equals(val))
                            {
                                current.position = POSITION_ABSOLUTE;
                                continue;
                            }
                        }
                        else if ("color".equals(key))
                        {
                            // The first character, normally '#', is dropped. Six hex digits get an
                            // opaque alpha, so "#ff8000" becomes "ff8000FF"; other lengths except
                            // 8 are logged and ignored.
                            String sval = val.substring(1);
                            if (sval.length() == 6)
                            {
                                sval += "FF";
                            }
                            if (sval.length() != 8)
                            {
                                Gdx.app.debug("org.welvidex.gsm", "Invalid color : '" + val + "'");
                                continue;
                            }
                            current.color = Color.valueOf(sval);
                            continue;
                        }
                        else if ("font".equals(key))
                        {
                            BitmapFont f = resources.getFont(val);
                            if (f != null)
                            {
                                current.font = f;
                            }
                            continue;
                        }
                        else if ("text-decoration".equals(key))
                        {
                            if ("underline".equals(val))
                            {
                                current.underline = whiteDrawable;
                                continue;
                            }
                            if ("none".equals(val))
                            {
                                current.underline = null;
                                continue;
                            }
                        }
                        else if ("text-align".equals(key))
                        {
                            if ("center".equals(val))
                            {
                                current.textAlign = Align.center;
                                continue;
                            }
                            if ("left".equals(val))
                            {
                                current.textAlign = Align.left;
                                continue;
                            }
                            if ("right".equals(val))
                            {
                                current.textAlign = Align.right;
                                continue;
                            }
                        }
                        else if ("margin-left".equals(key))
                        {
                            current.marginLeft = new Length(val);
                            continue;
                        }
                        else if ("margin-right".equals(key))
                        {
                            current.marginRight = new Length(val);
                            continue;
                        }
                        else if ("margin-top".equals(key))
                        {
                            current.marginTop = new Length(val);
                            continue;
                        }
                        else if ("margin-bottom".equals(key))
                        {
                            current.marginBottom = new Length(val);
                            continue;
                        }
                        else if ("margin".equals(key))
                        {
                            // Two values mean vertical then horizontal; four mean top, right,
                            // bottom, left; other counts fall through to the log.
                            String[] margins = val.split(" ");
                            if (margins.length == 2)
                            {
                                current.marginTop = current.marginBottom = new Length(margins[0]);
                                current.marginLeft = current.marginRight = new Length(margins[1]);
                                continue;
                            }
                            else if (margins.length == 4)
                            {
                                current.marginTop = new Length(margins[0]);
                                current.marginRight = new Length(margins[1]);
                                current.marginBottom = new Length(margins[2]);
                                current.marginLeft = new Length(margins[3]);
                                continue;
                            }
                        }
                        else if ("width".equals(key))
                        {
                            current.width = new Length(val);
                            continue;
                        }
                        else if ("height".equals(key))
                        {
                            current.height = new Length(val);
                            continue;
                        }
                        else if ("left".equals(key))
                        {
                            current.left = new Length(val);
                            continue;
                        }
                        else if ("right".equals(key))
                        {
                            current.right = new Length(val);
                            continue;
                        }
                        else if ("top".equals(key))
                        {
                            current.top = new Length(val);
                            continue;
                        }
                        else if ("bottom".equals(key))
                        {
                            current.bottom = new Length(val);
                            continue;
                        }
                        else if ("visibility".equals(key))
                        {
                            if ("visible".equals(val))
                            {
                                current.visibility = VISIBILITY_VISIBLE;
                                continue;
                            }
                            if ("hidden".equals(val))
                            {
                                current.visibility = VISIBILITY_HIDDEN;
                                continue;
                            }
                            if ("portrait".equals(val))
                            {
                                current.visibility = VISIBILITY_PORTRAIT;
                                continue;
                            }
                            if ("landscape".equals(val))
                            {
                                current.visibility = VISIBILITY_LANDSCAPE;
                                continue;
                            }
                        }

                        // Reached by unknown keys and by known keys with unrecognized values.
                        Gdx.app.debug("org.welvidex.gsm", "Skipping unsupported style definition : '" + str + "' / " + key + ":" + val);
                    }
                }
                return;
            }

            switch (tag)
            {
                case A:

                    if ("href".equals(name))
                    {
                        current.href = value;
                        return;
                    }
                    break;

                // Widget attributes are ignored without logging.
                case WIDGET:
                {
                    return;
                }

                case LINK:

                    if ("rel".equals(name))
                    {
                        // rel="stylesheet" is accepted with no action; other rel values are
                        // logged.
                        if ("stylesheet".equals(value))
                        {
                            return;
                        }
                    }
                    else if ("href".equals(name))
                    {
                        // the linked file is parsed as the content of a style tag
                        parser.tagStack.add(Tag.STYLE);
                        // The href names an internal file that is read right away and fed to
                        // text() with STYLE on top of the stack, so it is parsed like an inline
                        // style block; a read failure aborts the parse.
                        parser.text(Gdx.files.internal(value).readString());
                        parser.tagStack.pop();
                        return;
                    }
                    break;
                case IMG:

                    if ("src".equals(name))
                    {
                        // A null drawable leaves no image, and the cell falls back to its text or
                        // line break handling.
                        current.background = resources.getDrawable(value);
                        return;
                    }
                    else if ("height".equals(name))
                    {
                        current.height = new Length(value);
                        return;
                    }
                    else if ("width".equals(name))
                    {
                        current.width = new Length(value);
                        return;
                    }
                    break;
                default:
                    break;
            }
            Gdx.app.debug("org.welvidex.gsm", "Skipping unsupported attribute for " + tag + " : " + name + "='" + value + "'");
        }

        /**
         * Inside a style tag, the text is parsed into selector rules. Elsewhere it becomes a child
         * text cell of current, inheriting its styling; widget text is dropped.
         */
        @Override
        public void text(String text)
        {
            Tag tag = tagStack.peek();
            if (tag == Tag.STYLE)
            {
                // Example: "p { color: #f00 } .x { font: big }" splits on '{' into "p ", " color:
                // #f00 } .x " and " font: big }". The loop maps p to "color: #f00" and .x to
                // "font: big", and the last piece has no trailing selector, so mod becomes null.
                String[] decl = text.split("\\{");
                if (decl.length == 0)
                {
                    return;
                }
                String mod = decl[0].trim();
                int i = 0;
                while (mod != null && i < decl.length - 1)
                {
                    String[] content = decl[++i].split("\\}");
                    String val = content[0].trim();
                    styles.put(mod, val);
                    if (content.length < 2)
                    {
                        mod = null;
                    }
                    else
                    {
                        mod = content[1].trim();
                    }
                }
                return;
            }

            if (tag == Tag.WIDGET)
            {
                return;
            }

            Cell txt = new Cell(current);
            txt.text = text;
        }

        @Override
        public void close()
        {
            Tag closed = tagStack.pop();
            if (closed == Tag.WIDGET)
            {
                current.widget = null;
            }
            else if (closed == Tag.LI)
            {
                // After each li, a line-break sibling is appended to the list's cell so the next
                // item starts on a new line.
                Cell br = new Cell(current.parent);
                br.lineBreak = true;
            }
            // Unsupported tags also pushed a Cell, so popping one level here always matches open.
            current = current.parent;
        }
    }

    /**
     * Display codes stored in Cell.display.
     */
    final private static int DISPLAY_INLINE = 0;
    final private static int DISPLAY_BLOCK = 1;
    final private static int DISPLAY_INLINE_BLOCK = 2;

    /**
     * Position codes stored in Cell.position.
     */
    final private static int POSITION_STATIC = 0;
    final private static int POSITION_FIXED = 1;
    final private static int POSITION_RELATIVE = 2;
    final private static int POSITION_ABSOLUTE = 3;

    /**
     * Visibility codes stored in Cell.visibility and tested by Run.checkCondition.
     */
    final private static int VISIBILITY_VISIBLE = 0;
    final private static int VISIBILITY_HIDDEN = 1;
    final private static int VISIBILITY_PORTRAIT = 2;
    final private static int VISIBILITY_LANDSCAPE = 3;

    /**
     * Shared by layout, draw and the click listener.
     */
    public RenderState renderState;
    /**
     * Drawable under the resource id "white", used for underlines.
     */
    private Drawable     whiteDrawable;
    /**
     * Null after dispose; setText and layout check it before using it.
     */
    private HtmlParser   parser;
    /**
     * Content height from the last layout, returned by getPrefHeight.
     */
    private float        prefHeight;

    /**
     * UNSUPPORTED has a null name, so fromName never matches it by name and returns it only as the
     * fallback.
     */
    enum Tag
    {
        HTML("html"), LINK("link"), STYLE("style"), DIV("div"), P("p"), BR("br"), A("a"), UL("ul"), LI("li"), IMG("img"), WIDGET("widget"), UNSUPPORTED(null);

        public final String tagName;

        Tag(String tagName)
        {
            this.tagName = tagName;
        }

        /**
         * Linear search by exact, case-sensitive tag name; element must be non-null.
         */
        public static Tag fromName(String element)
        {
            Tag[] values = values();
            for (Tag v : values)
            {
                if (element.equals(v.tagName))
                {
                    return v;
                }
            }
            return UNSUPPORTED;
        }

    }

    public HtmlLabel(Resources resources)
    {
        this.resources = resources;
        this.whiteDrawable = resources.getDrawable("white");
        this.parser = new HtmlParser();
        this.renderState = new RenderState(resources, this);
        // Clicks arrive in local coordinates, and only the first click area containing the point
        // triggers a load.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // search for the links
                for (ClickArea area : renderState.clickAreas)
                {
                    if (area.bounds.contains(x, y))
                    {
                        renderState.resources.load(area.text);
                        break;
                    }
                }
            }
        });
        this.text = "<html/>";
    }

    /**
     * The call order matters: reset disposes the Cell tree, the render state removes run actors,
     * and nulling the parser makes a second dispose throw and later layouts return early.
     */
    @Override
    public void dispose()
    {
        if (this.parser == null)
        {
            throw new GdxRuntimeException("Widget already disposed");
        }
        this.parser.reset();
        this.renderState.dispose();
        this.parser = null;
    }

    /**
     * A plain invalidate is enough. The next layout uses this font for cells without one and as
     * the base line height.
     */
    public void setFont(BitmapFont font)
    {
        this.font = font;
        invalidate();
    }

    /**
     * validate runs layout when invalid, so the returned height matches the current width.
     */
    @Override
    public float getPrefHeight()
    {
        validate();
        return prefHeight;
    }

    /**
     * WidgetGroup's default invalidates the hierarchy. Layout adds and removes run actors, so the
     * empty override keeps those changes from requesting another layout pass.
     */
    @Override
    public void childrenChanged()
    {
        //do nothing, pass
    }

    /**
     * super.draw draws the run actors. After a move, caches are placed at the widget position and
     * draw items are shifted by the move. When on a stage, items are then drawn, followed by text
     * snapped to whole screen pixels.
     */
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        final RenderState out = this.renderState;

        final float x = getX(), y = getY();

        // After layout lastX and lastY are 0, so the first draw at (30, 40) shifts every item by
        // (30, 40); a later draw at (35, 40) shifts by another 5.
        if (x != out.lastX || y != out.lastY)
        {
            out.transform.setToTranslation(x, y, 0);
            Array<BitmapFontCache> fontCaches;
            for (Iterator<Array<BitmapFontCache>> it = out.caches.values(); it.hasNext();)
            {
                fontCaches = it.next();
                for (BitmapFontCache cache : fontCaches)
                {
                    cache.setPosition(x, y);
                }
            }
            for (int i = 0, k = out.drawItems.size; i < k; i++)
            {
                DrawItem di = out.drawItems.get(i);
                di.x += x - out.lastX;
                di.y += y - out.lastY;
            }

            out.lastX = x;
            out.lastY = y;
        }

        Stage stage = getStage();
        if (stage != null)
        {
            // World units per screen pixel; a world height of 480 shown on 960 screen pixels gives
            // 0.5.
            float worldPerPoint = stage.getViewport().getWorldHeight() / stage.getViewport().getScreenHeight();
            // Below 0.1, items and text are skipped and only the actors drawn by super.draw
            // appear.
            if (worldPerPoint < 0.1f)
            {
                return;
            }

            // draw rectangles (icons)
            for (int i = 0, k = out.drawItems.size; i < k; i++)
            {
                DrawItem di = out.drawItems.get(i);

                // parentAlpha scales each item's own alpha so fading the label fades its images
                // and underlines.
                batch.setColor(di.color.r, di.color.g, di.color.b, di.color.a * parentAlpha);
                di.drawable.draw(batch, di.x, di.y - di.height, di.width, di.height);
            }

            // draw text's caches (fonts), snapped to whole screen pixels

            Array<BitmapFontCache> fontCaches;
            BitmapFontCache cache;
            for (Iterator<Array<BitmapFontCache>> it = out.caches.values(); it.hasNext();)
            {
                fontCaches = it.next();
                for (int j = 0, k = fontCaches.size; j < k; j++)
                {
                    cache = fontCaches.get(j);
                    cache.setAlphas(parentAlpha);
                    float fx = cache.getX(), fy = cache.getY();
                    out.tmp.set(fx, fy);
                    localToStageCoordinates(out.tmp);
                    // Truncation snaps to a whole number of pixels: with 0.5 world units per
                    // pixel, 10.3 becomes (int) 20.6 = 20 pixels, or 10.0.
                    out.tmp.x = (int) (out.tmp.x / worldPerPoint) * worldPerPoint;
                    out.tmp.y = (int) (out.tmp.y / worldPerPoint) * worldPerPoint;
                    stageToLocalCoordinates(out.tmp);
                    cache.setPosition(out.tmp.x, out.tmp.y);
                    cache.draw(batch);
                    // Restoring the unsnapped position keeps rounding from piling up across
                    // frames.
                    cache.setPosition(fx, fy);
                }
            }
        }
    }

    /**
     * Lays the root Cell into a box of the current size, then rebuilds the render state from the
     * resulting runs. The height actually used becomes the preferred height.
     */
    @Override
    public void layout()
    {
        super.layout();

        if (parser == null || parser.root == null)
        {
            return;
        }
        // With zero width nothing is laid out, and the previous render state stays in place.
        if (getWidth() == 0)
        {
            return;
        }

        // The base line height comes from the label font, or is 0 when there is none.
        LineBox line = new LineBox(getWidth(), getHeight(), font == null ? 0 : font.getLineHeight());
        this.parser.root.layoutInto(line);

        // render it
        RenderState out = this.renderState;
        if (out.batching)
        {
            throw new GdxRuntimeException("Invalid use of begin/end");
        }
        out.batching = true;
        // Resetting to 0 makes the next draw treat the fresh caches and items as needing an offset
        // to the real position.
        out.lastX = 0;
        out.lastY = 0;
        out.transform.setToTranslation(0, 0, 0);
        out.clickAreas.clear();
        for (int i = 0, k = out.actors.size; i < k; i++)
        {
            out.actors.get(i).remove();
        }
        out.actors.clear();
        out.drawItems.clear();
        Array<BitmapFontCache> fontCaches;
        BitmapFontCache cache;
        // Caches are cleared, not discarded, so their lists and buffers are reused by the coming
        // render.
        for (Iterator<Array<BitmapFontCache>> it = out.caches.values(); it.hasNext();)
        {
            fontCaches = it.next();
            for (int j = 0, k = fontCaches.size; j < k; j++)
            {
                cache = fontCaches.get(j);
                cache.clear();
                cache.setColor(Color.WHITE);
                cache.setPosition(0, 0);
            }
        }

        // Runs render in list order, so absolutely positioned runs inserted earlier by appendLine
        // are drawn before the flow content of their line.
        for (int i = 0, k = line.runs.size; i < k; ++i)
        {
            Run r = line.runs.get(i);
            r.render(out);
        }
        out.batching = false;
        // Invalidating only on change stops layout and the parent's resulting layout pass from
        // triggering each other forever.
        if (prefHeight != line.getLayoutHeight())
        {
            prefHeight = line.getLayoutHeight();
            invalidateHierarchy();
        }
    }

}
