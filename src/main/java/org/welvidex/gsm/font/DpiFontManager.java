/*
 * Builds bitmap fonts sized for the current display scale, registers them in a scene2d Skin, and
 * moves skin styles and live actors onto them whenever the scale changes. addFont registers each
 * font as a pair in fontSpecs: a double-size oversample spec, followed by a normal-size spec that
 * names it. rebuildForScale checks whether the skin's fonts already match the scale and picks a
 * page size from the size hint and the GL texture limit. It then calls packFonts, which rasterizes
 * all specs into shared packer pages and filters oversampled glyphs through framebuffers. Each old
 * font's parent is pointed at its replacement, so updateActorFonts can later walk actor trees and
 * swap in the newest fonts and cached styles.
 */
package org.welvidex.gsm.font;

import static com.badlogic.gdx.Gdx.gl20;
import static com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT;
import static com.badlogic.gdx.graphics.GL20.GL_MAX_TEXTURE_SIZE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.PixmapPacker.Page;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Keys;
import com.badlogic.gdx.utils.SnapshotArray;

import org.welvidex.gsm.html.HtmlLabel;

import java.nio.IntBuffer;

/**
 * Owns the page textures and framebuffers behind every font it builds; they stay valid until the
 * next packFonts pass or dispose.
 */
public final class DpiFontManager implements Disposable {

	private final GeneratorFactory generatorFactory;
	private final Skin skin;
	/**
	 * Holds one region per page from the latest packFonts pass. Every DpiBitmapFont built in
	 * rebuildForScale shares this array, and its size is the page count used when resizing pages.
	 */
	private final Array<TextureRegion> textureRegions = new Array<>();
	/**
	 * Filled only in the oversampling branch; the framebuffers are kept because their color
	 * textures back the regions above.
	 */
	private final Array<FrameBuffer> frameBuffers = new Array<>();
	/**
	 * Maps a style instance that references an old font to the copy that references its
	 * replacement, so actors sharing one style end up sharing one new style.
	 */
	private final ObjectMap<LabelStyle, LabelStyle> labelStyleCache = new ObjectMap<>();
	private final ObjectMap<TextButtonStyle, TextButtonStyle> textButtonStyleCache = new ObjectMap<>();
	private final ObjectMap<CheckBoxStyle, CheckBoxStyle> checkBoxStyleCache = new ObjectMap<>();
	private final ObjectMap<TextFieldStyle, TextFieldStyle> textFieldStyleCache = new ObjectMap<>();
	private final ObjectMap<ListStyle, ListStyle> listStyleCache = new ObjectMap<>();
	private final Array<FontSpec> fontSpecs = new Array<>();
	/**
	 * Estimated glyph surface in pixels. 0 means no hint, which makes rebuildForScale log an error
	 * and start from 128x128 pages; in debug mode packFonts raises it when everything fits on one
	 * page.
	 */
	private int sizeHint = 0;
	/**
	 * Stays -1 until rebuildForScale first queries GL_MAX_TEXTURE_SIZE.
	 */
	private int maxTextureSize = -1;
	private Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
	private Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
	private boolean useMipMaps = false;
	private boolean debugEnabled = false;
	/**
	 * Current page dimensions, set by rebuildForScale and adjustPageSize and carried between the
	 * two packing passes.
	 */
	private int pageWidth;
	private int pageHeight;


	public DpiFontManager(final GeneratorFactory generatorFactory, final Skin skin) {
		super();

		this.generatorFactory = generatorFactory;
		this.skin = skin;
	}


	/* (non-Javadoc)
	 * @see com.badlogic.gdx.utils.Disposable#dispose()
	 */
	@Override
	public final void dispose() {
		// Also called at the start of each packFonts pass, so pages from the previous pass are
		// released before new ones are made; the fonts built on them are replaced later in
		// rebuildForScale.
		for (final TextureRegion region : textureRegions) {
			region.getTexture().dispose();
		}
		textureRegions.clear();
		for (final FrameBuffer frameBuffer : frameBuffers) {
			frameBuffer.dispose();
		}
		frameBuffers.clear();
	}


	public final void disableDebug() {
		debugEnabled = false;
	}


	/**
	 * Sets a fixed preset hint; rebuildForScale divides it by the square of the display scale
	 * before sizing pages.
	 */
	public final void resetSizeHint() {
		sizeHint = 76899;
	}


	public final void addFont(final FontSpec fontSpec) {
		// A placeholder DpiBitmapFont is registered under the oversample name so the skin already
		// has an entry before the first rebuild replaces it.
		skin.add(fontSpec.name + "-oversample", new DpiBitmapFont(), BitmapFont.class);
		// Size, scale, stroke and shadow offsets are all doubled, so a size 12 font is rasterized
		// at 24.
		final FontSpec oversampleSpec = new FontSpec(fontSpec.name + "-oversample",
			fontSpec.fontFile,
			fontSpec.size * 2,
			fontSpec.scale * 2,
			fontSpec.options,
			fontSpec.strokeWidth * 2,
			fontSpec.shadowX * 2,
			fontSpec.shadowY * 2);
		// The normal-size spec refers to the oversample spec by name; packFonts copies that spec's
		// glyph data and scales it by the size ratio instead of rasterizing again.
		final FontSpec parentSpec = new FontSpec(fontSpec.name, oversampleSpec.name, fontSpec.size, fontSpec.scale);
		oversampleSpec.oversample = true;
		// Order matters: packFonts looks for a named source only at earlier indices and throws if
		// it is not found there.
		fontSpecs.add(oversampleSpec);
		fontSpecs.add(parentSpec);
	}


	public final void setMinFilter(final TextureFilter minFilter) {
		this.minFilter = minFilter;
	}


	public final void setMagFilter(final TextureFilter magFilter) {
		this.magFilter = magFilter;
	}


	public final void disableMipMaps() {
		useMipMaps = false;
	}


	public final void rebuildForScale(final float displayScale) {
		// Non-positive, NaN or infinite scales are ignored, leaving the current fonts untouched.
		if (displayScale <= 0 || Float.isNaN(displayScale) || Float.isInfinite(displayScale)) {
			return;
		}
		boolean requiresRefresh = false;
		final BitmapFont[] previousFonts = new BitmapFont[fontSpecs.size];

		for (int i = 0; i < fontSpecs.size; i++) {
			previousFonts[i] = null;

			try {
				// If skin.get throws for a missing name, the slot stays null and forces a refresh.
				previousFonts[i] = skin.get(fontSpecs.get(i).name, BitmapFont.class);
			} catch (final Exception ignore) {

				// Can also happen if font is removed
			}

			// A refresh is needed if any registered font is absent, is not a DpiBitmapFont, or was
			// built for another scale; the scale check is exact float equality.
			if (previousFonts[i] != null && previousFonts[i] instanceof DpiBitmapFont) {
				if (((DpiBitmapFont) previousFonts[i]).scale != displayScale) {
					requiresRefresh = true;
				}
			} else {
				requiresRefresh = true;

				if (debugEnabled) {
					Gdx.app.error(
						"DPIBitmapFontManager",
						"Skin font with id '"
							+ fontSpecs.get(i).name
							+ "' is not initialized with a DPIBitmapFont. This can cause bug on initial rendering.");
				}
			}
		}

		if (!requiresRefresh) {
			return;
		}

		// At least one font requires a re-generation
		boolean isSizeOK = false;

		for (int i = 0; i < fontSpecs.size; i++) {
			// Every spec receives the new scale because |= does not short-circuit; the rebuild
			// continues only if at least one applyScale call returned true.
			isSizeOK |= fontSpecs.get(i).applyScale(displayScale);
		}
		if (!isSizeOK) {
			return;
		}

		// The GPU limit is read once and floored at 1024.
		if (maxTextureSize <= 0) {
			// See if there is a texture size limit
			final IntBuffer maxTextureSizeBuffer = BufferUtils.newIntBuffer(16);
			Gdx.gl.glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxTextureSizeBuffer);
			maxTextureSize = Math.max(1024, maxTextureSizeBuffer.get(0));
		}

		final Pixmap.Format format = Format.RGBA8888;

		/* If we have a useful size hint on registered fonts, we use it to perform an estimation and get closer to the
		 * best sized texture. */
		final BitmapFontData[] fontData = new BitmapFontData[fontSpecs.size];

		// With a hint, the page starts at 1x1 and grows to cover the hint divided by scale
		// squared. For example, hint 65536 at scale 2 gives 16384 = 2^14, so the page becomes
		// 128x128.
		if (sizeHint > 0) {
			// Estimation of the requires surface for given the needed texture surface
			pageHeight = pageWidth = 1;
			adjustPageSize((int) (sizeHint / (displayScale * displayScale)));
		} else {
			Gdx.app.error(
				"DPIBitmapFontManager",
				"You must provide a size hint for the manager to avoid size search (run with verbose set to true, with a scale of 100 (lowest supported dpi)/160)");
			pageHeight = pageWidth = 128;
		}

		// Start search for best texture dimensions
		packFonts(Math.min(pageWidth, maxTextureSize), Math.min(pageHeight, maxTextureSize), format, displayScale, fontData);
		// If the first pass spilled onto several pages, the page is enlarged by the page count
		// rounded up to a power of two and everything is packed again. For example, 3 pages of
		// 256x256 become one 512x512 attempt; if capping leaves the size unchanged, the multi-page
		// result is kept.
		if (textureRegions.size > 1 && adjustPageSize(textureRegions.size)) {
			// Hit of the number of textures so we need to recompute everything.
			packFonts(Math.min(pageWidth, maxTextureSize), Math.min(pageHeight, maxTextureSize), format, displayScale, fontData);
		}

		/* Before, we built all fonts. Now, we can regenerate all DPIBitmapFonts with the already built shared texture
		 * pages. */
		labelStyleCache.clear();
		// Style caches are emptied before swapStyleFonts refills them with mappings to this
		// rebuild's fonts.
		textButtonStyleCache.clear();
		checkBoxStyleCache.clear();
		textFieldStyleCache.clear();

		// For each font
		for (int i = 0; i < fontSpecs.size; i++) {
			// fontData[i] lines up with fontSpecs index i, and every new font shares the same page
			// regions.
			final DpiBitmapFont font = new DpiBitmapFont(fontData[i], textureRegions);
			font.scale = displayScale;
			font.border = fontSpecs.get(i).border;

			// The old font's parent now points to its replacement, forming a chain that
			// updateActorFonts follows to the newest font.
			if (previousFonts[i] instanceof DpiBitmapFont) {
				((DpiBitmapFont) previousFonts[i]).parent = font;
			}
			// Adding under the same name replaces the skin entry; swapStyleFonts then rewrites the
			// styles that still point at the old instance.
			skin.add(fontSpecs.get(i).name, font, BitmapFont.class);
			swapStyleFonts(previousFonts[i], font);
		}
	}


	/**
	 * Multiplies the current page by the power of two at or above the estimate, splitting the
	 * exponent between width and height, with height taking the odd bit. For example, from 1x1
	 * with 2000: 2048 = 2^11, so width grows x32 and height x64, giving 32x64. Returns true if
	 * either side changed.
	 */
	private boolean adjustPageSize(final int estimatedFontSurface) {
		final int oldWidth = pageWidth;
		final int oldHeight = pageHeight;
		final int log2 = Integer.numberOfTrailingZeros(MathUtils.nextPowerOfTwo(estimatedFontSurface));
		pageWidth = this.pageWidth * (1 << (log2 / 2));
		pageHeight = this.pageHeight * (1 << ((log2 + 1) / 2));

		// Adjust for maximum texture dimensions
		while (pageWidth > maxTextureSize && pageHeight < maxTextureSize) {
			pageWidth /= 2;
			pageHeight *= 2;
		}
		while (pageHeight > maxTextureSize && pageWidth < maxTextureSize) {
			pageHeight /= 2;
			pageWidth *= 2;
		}
		pageHeight = Math.min(pageHeight, maxTextureSize);
		pageWidth = Math.min(pageWidth, maxTextureSize);

		// Check if the size changed
		return oldWidth != pageWidth || oldHeight != pageHeight;
	}


	/**
	 * Generates glyph data for every spec into one shared PixmapPacker, reusing a generator while
	 * consecutive specs use the same font file, then turns the packer pages into textureRegions.
	 * fontData is filled in spec order and rebuildForScale reads it afterwards.
	 */
	private void packFonts(final int pageWidth,
			final int pageHeight,
			final Pixmap.Format format,
			final float displayScale,
			final BitmapFontData[] fontData) {
		// Pack fonts
		if (debugEnabled) {
			Gdx.app.log(
				"DPIBitmapFontManager",
				"Generating fonts for " + displayScale + " display scale with texture format " + format + " on a page of "
					+ pageWidth + "x" + pageHeight);
		}
		// Empties textureRegions as well, so the page count checked later reflects only this pass.
		dispose();
		// All specs write into this single packer, with 1 pixel of padding between glyphs.
		final PixmapPacker packer = new PixmapPacker(pageWidth, pageHeight, format, 1, false);
		FontGenerator lastFnt = null;
		FileHandle lastFontFile = null;
		boolean hasOversampleChild = false;
		int glyphSurfaces = 0;
		for (int f = 0; f < fontSpecs.size; f++) {
			final FontSpec fontSpec = fontSpecs.get(f);
			fontSpec.applyScale(displayScale);

			fontSpec.packer = packer;
			fontSpec.minFilter = minFilter;
			fontSpec.magFilter = magFilter;
			fontSpec.genMipMaps = useMipMaps;
			hasOversampleChild |= fontSpec.oversample;

			// Find the previously built font if a parent name has been set, else build it new
			fontData[f] = null;
			// A spec that names a source copies that source's metrics and glyph references instead
			// of rasterizing, then scales them by the size ratio. For example, source size 24 and
			// own size 12 give scaleDif 0.5.
			if (fontSpec.parentName != null) {
				for (int p = 0; p < f && fontData[f] == null; p++) {
					if (!fontSpecs.get(p).name.equals(fontSpec.parentName)) {
						continue;
					}

					final BitmapFontData originalFont = fontData[p];
					final float scaleDif = (float) fontSpecs.get(f).size / fontSpecs.get(p).size;
					fontData[f] = new BitmapFontData();
					fontData[f].imagePaths = originalFont.imagePaths;
					fontData[f].fontFile = originalFont.fontFile;
					fontData[f].flipped = originalFont.flipped;
					fontData[f].padTop = originalFont.padTop;
					fontData[f].padRight = originalFont.padRight;
					fontData[f].padBottom = originalFont.padBottom;
					fontData[f].padLeft = originalFont.padLeft;
					fontData[f].lineHeight = originalFont.lineHeight;
					fontData[f].capHeight = originalFont.capHeight;
					fontData[f].ascent = originalFont.ascent;
					fontData[f].descent = originalFont.descent;
					fontData[f].down = originalFont.down;
					fontData[f].blankLineScale = originalFont.blankLineScale;
					fontData[f].scaleX = originalFont.scaleX;
					fontData[f].scaleY = originalFont.scaleY;
					fontData[f].markupEnabled = originalFont.markupEnabled;
					fontData[f].cursorX = originalFont.cursorX;
					// arraycopy copies references, so both fonts share the same Glyph page arrays.
					System.arraycopy(originalFont.glyphs, 0, fontData[f].glyphs, 0, originalFont.glyphs.length);
					fontData[f].missingGlyph = originalFont.missingGlyph;
					fontData[f].spaceXadvance = originalFont.spaceXadvance;
					fontData[f].xHeight = originalFont.xHeight;
					fontData[f].breakChars = originalFont.breakChars;
					fontData[f].xChars = originalFont.xChars;
					fontData[f].capChars = originalFont.capChars;
					fontData[f].setScale(originalFont.scaleX * scaleDif);
					break;
				}
				if (fontData[f] == null) {
					throw new GdxRuntimeException("Invalid child font; parent was not found before it");
				}
			} else if (fontData[f] == null) {
				// A generator is created only when the font file differs from the previous spec's,
				// and the old one is disposed first; the last generator is disposed after the
				// loop.
				if (lastFnt == null || !lastFontFile.equals(fontSpec.fontFile)) {
					if (lastFnt != null) {
						lastFnt.dispose();
					}
					lastFontFile = fontSpec.fontFile;
					lastFnt = generatorFactory.createGenerator(fontSpec.fontFile);
					if (debugEnabled) {
						Gdx.app.debug("DPIBitmapFontManager", "> Creating generator for font file: " + lastFontFile);
					}
				}

				fontData[f] = lastFnt.createFontData(fontSpec);
				// Generated data is scaled by displayScale; derived specs get that scale times
				// their size ratio.
				fontData[f].setScale(displayScale);

				if (debugEnabled) {
					// Calculate estimated surface used by the font
					if (" ".equals(fontSpec.characters)) {
						Gdx.app.debug(
							"DPIBitmapFontManager",
							"> '" + fontSpec.name + "' font pixel size is too small (" + fontSpec.size + "px) => skipped");
					} else {
						Gdx.app.debug(
							"DPIBitmapFontManager",
							"> '" + fontSpec.name + "' font pixel size is " + fontSpec.size + "px / " + fontSpec.border
								+ "px border");
					}
					for (final Glyph[] page : fontData[f].glyphs) {
						// Get used space by the pixmap
						if (page == null) {
							continue;
						}
						for (final Glyph g : page) {
							if (g != null && g.height != 0 && g.width != 0) {
								// Counts padded glyph area, so a 10x12 glyph with padding 1 adds
								// 11x13 = 143. This is done only in debug mode, and the size hint
								// update below depends on it.
								glyphSurfaces += (g.width + packer.getPadding()) * (g.height + packer.getPadding());
							}
						}
					}
				}
			}
		}
		if (lastFnt != null) {
			lastFnt.dispose();
		}

		// Create textures from packer
		if (hasOversampleChild) {
			packer.updatePageTextures(this.minFilter, magFilter, useMipMaps);
			final SpriteBatch b = new SpriteBatch();

			// Averages four samples around each texel to downsample the oversampled glyphs
			final String oversamplerFragmentShader = "#ifdef GL_ES\n"
				+ "#define LOWP lowp\n"
				+ "precision mediump float;\n"
				+ "#else\n"
				+ "#define LOWP \n"
				+ "#endif\n"
				+ "varying LOWP vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "uniform sampler2D u_texture;\n"
				+ "const float dx=" + 0.5f / pageWidth + ";\n"
				+ "const float dy=" + 0.5f / pageHeight + ";\n"
				+ "void main()\n"
				+ "{\n"
				+ "  vec4 col = texture2D(u_texture, vec2(v_texCoords.x - dx, v_texCoords.y - dy))\n"
				+ "           + texture2D(u_texture, vec2(v_texCoords.x + dx, v_texCoords.y - dy))\n"
				+ "           + texture2D(u_texture, vec2(v_texCoords.x - dx, v_texCoords.y + dy))\n"
				+ "           + texture2D(u_texture, vec2(v_texCoords.x + dx, v_texCoords.y + dy));\n"
				+ "  gl_FragColor = v_color * col / 4.0;\n"
				+ "}";
			// The fragment shader's dx and dy are half a texel, for example 0.5/512 on a 512-wide
			// page, so its four taps surround each texel.
			final ShaderProgram oversamplerShader = new ShaderProgram("attribute vec4 a_position;\n"
				+ "attribute vec4 a_color;\n"
				+ "attribute vec2 a_texCoord0;\n"
				+ "uniform mat4 u_projTrans;\n"
				+ "varying vec4 v_color;\n"
				+ "varying vec2 v_texCoords;\n"
				+ "\n"
				+ "void main()\n"
				+ "{\n"
				+ "   v_color = a_color;\n"
				+ "   v_color.a = v_color.a * (255.0/254.0);\n"
				+ "   v_texCoords = a_texCoord0;\n"
				+ "   gl_Position =  u_projTrans * a_position;\n"
				+ "}\n",
				oversamplerFragmentShader);
			// If the shader fails to compile, the rebuild is aborted with the shader log.
			if (!oversamplerShader.isCompiled()) {
				throw new IllegalArgumentException("Error compiling shader: " + oversamplerShader.getLog());
			}

			// The camera is shifted so its view starts at the page's corner and world units equal
			// framebuffer pixels. Each glyph can then be drawn at its own srcX and srcY, and its
			// region coordinates stay valid.
			final OrthographicCamera camera = new OrthographicCamera(pageWidth, pageHeight);
			camera.translate(pageWidth / 2, pageHeight / 2);
			camera.update();
			b.setProjectionMatrix(camera.combined);

			for (int p = 0; p < packer.getPages().size; p++) {
				final Texture src = packer.getPages().get(p).getTexture();
				final FrameBuffer currentBuffer = new FrameBuffer(Format.RGBA8888, pageWidth, pageHeight, false);

				currentBuffer.begin();
				b.begin();
				// The framebuffer is cleared to transparent so page areas without glyphs stay
				// empty.
				gl20.glClearColor(0, 0, 0, 0);
				gl20.glClear(GL_COLOR_BUFFER_BIT);
				// Pass 0 draws specs without oversampling using the default batch shader; pass 1
				// draws oversampled specs with the averaging shader. Only glyphs on page p are
				// drawn.
				for (int shader = 0; shader < 2; shader++) {
					b.setShader(shader == 0 ? null : oversamplerShader);
					for (int i = 0; i < fontSpecs.size; i++) {
						final FontSpec fontSpec = fontSpecs.get(i);
						if (fontSpec.oversample != (shader == 1)) {
							continue;
						}

						for (final Glyph[] glyphs : fontData[i].glyphs) {
							if (glyphs == null) {
								continue;
							}
							for (final Glyph g : glyphs) {
								if (g == null) {
									continue;
								}
								if (g.height > 0 && g.width > 0 && g.page == p) {
									b.draw(src,
										g.srcX,
										g.srcY,
										g.width,
										g.height,
										g.srcX,
										g.srcY,
										g.width,
										g.height,
										false,
										true);
								}
							}
						}
					}
				}
				b.end();
				currentBuffer.end();
				// The packer page texture is no longer needed once its glyphs are in the
				// framebuffer, whose color texture takes its place.
				src.dispose();
				frameBuffers.add(currentBuffer);
				textureRegions.add(new TextureRegion(currentBuffer.getColorBufferTexture()));
			}
			b.dispose();
			oversamplerShader.dispose();
		} else {
			// No oversampling needed
			packer.updatePageTextures(this.minFilter, magFilter, useMipMaps);
			for (final Page page : packer.getPages()) {
				textureRegions.add(new TextureRegion(page.getTexture()));
			}
		}

		packer.dispose();

		if (debugEnabled) {
			// The glyph surface is multiplied by scale squared, plus one; for example, 50000 glyph
			// pixels at scale 2 give 200001.
			final int maxSize = (int) (glyphSurfaces * displayScale * displayScale + 1);

			// Update max size only if we only use one page
			if (textureRegions.size == 1 && maxSize > sizeHint) {
				sizeHint = maxSize;
			}
			Gdx.app.log("DPIBitmapFontManager",
				"> Size hint: "
					+ maxSize
					+ // Percentage of the total size that is used by real glyphs
					", with an usage ratio of "
					+ (glyphSurfaces * 100 / (pageWidth * pageHeight * textureRegions.size))
					+ "%"
					+ " on "
					+ textureRegions.size
					+ " page(s) of "
					+ pageWidth
					+ "x"
					+ pageHeight
					+ " (current size hint: "
					+ sizeHint
					+ ")");
		}
	}


	/**
	 * For each of the five style types, copies every skin style whose font is the old instance
	 * (identity comparison) and points the copy at the new font. The copy is registered under the
	 * same name, and the old-to-new pair is recorded in the matching cache for updateActorFonts.
	 */
	private void swapStyleFonts(final BitmapFont oldFont, final DpiBitmapFont newFont) {
		final ObjectMap<String, LabelStyle> allLabelStyles = skin.getAll(LabelStyle.class);
		if (allLabelStyles != null) {
			for (final ObjectMap.Entry<String, LabelStyle> entry : allLabelStyles.entries()) {
				if (entry.value.font == oldFont) {
					final LabelStyle newStyle = new LabelStyle(entry.value);
					newStyle.font = newFont;
					labelStyleCache.put(entry.value, newStyle);
					skin.add(entry.key, newStyle, LabelStyle.class);
				}
			}
		}

		final ObjectMap<String, TextButtonStyle> allTextButtonStyles = skin.getAll(TextButtonStyle.class);
		if (allTextButtonStyles != null) {
			for (final ObjectMap.Entry<String, TextButtonStyle> entry : allTextButtonStyles.entries()) {
				if (entry.value.font == oldFont) {
					final TextButtonStyle newStyle = new TextButtonStyle(entry.value);
					newStyle.font = newFont;
					textButtonStyleCache.put(entry.value, newStyle);
					skin.add(entry.key, newStyle, TextButtonStyle.class);
				}
			}
		}

		final ObjectMap<String, CheckBoxStyle> allCheckBoxStyles = skin.getAll(CheckBoxStyle.class);
		if (allCheckBoxStyles != null) {
			for (final ObjectMap.Entry<String, CheckBoxStyle> entry : allCheckBoxStyles.entries()) {
				if (entry.value.font == oldFont) {
					final CheckBoxStyle newStyle = new CheckBoxStyle(entry.value);
					newStyle.font = newFont;
					checkBoxStyleCache.put(entry.value, newStyle);
					skin.add(entry.key, newStyle, CheckBoxStyle.class);
				}
			}
		}

		final ObjectMap<String, TextFieldStyle> allTextFieldStyles = skin.getAll(TextFieldStyle.class);
		if (allTextFieldStyles != null) {
			for (final ObjectMap.Entry<String, TextFieldStyle> entry : allTextFieldStyles.entries()) {
				if (entry.value.font == oldFont) {
					final TextFieldStyle newStyle = new TextFieldStyle(entry.value);
					newStyle.font = newFont;
					textFieldStyleCache.put(entry.value, newStyle);
					skin.add(entry.key, newStyle, TextFieldStyle.class);
				}
			}
		}

		final ObjectMap<String, ListStyle> allListStyles = skin.getAll(ListStyle.class);
		if (allListStyles != null) {
			for (final ObjectMap.Entry<String, ListStyle> entry : allListStyles.entries()) {
				if (entry.value.font == oldFont) {
					final ListStyle newStyle = new ListStyle(entry.value);
					newStyle.font = newFont;
					listStyleCache.put(entry.value, newStyle);
					skin.add(entry.key, newStyle, ListStyle.class);
				}
			}
		}
	}


	/**
	 * For each actor (if group, for each children), reset their font if it required to be reset (when rebuildForScale was called)
	 */
	public final void updateActorFonts(final Actor actor) {
		// Groups, including widgets such as TextButton, are recursed into through the snapshot's
		// begin and end, then also handled by the widget checks below.
		if (actor instanceof Group) {
			final SnapshotArray<Actor> children = ((Group) actor).getChildren();
			final Actor[] begin = children.begin();
			for (int j = 0, len = children.size; j < len; j++) {
				updateActorFonts(begin[j]);
			}
			children.end();
		}
		// HTML Label
		if (actor instanceof HtmlLabel) {
			final HtmlLabel l = (HtmlLabel) actor;

			BitmapFont font = l.font;
			boolean forceRefresh = false;
			// Follows the parent chain to the newest font, which is the one with no parent.
			if (font instanceof DpiBitmapFont && ((DpiBitmapFont) font).parent != null) {
				// Default font
				while (((DpiBitmapFont) font).parent != null) {
					font = ((DpiBitmapFont) font).parent;
				}
				l.setFont(font);
				forceRefresh = true;
			}
			// Even when the main font is current, any cached font that has a replacement forces a
			// refresh.
			final Keys<BitmapFont> iterator = HtmlLabel.RenderState.getCaches(l.renderState).keys();
			while (!forceRefresh && iterator.hasNext()) {
				font = iterator.next();
				if (font instanceof DpiBitmapFont && ((DpiBitmapFont) font).parent != null) {
					forceRefresh = true;
				}
			}
			// The font caches are cleared, and the stored text is swapped out and set back through
			// setText so the label is laid out again with current fonts.
			if (forceRefresh) {
				final String text = l.text;
				HtmlLabel.RenderState.getCaches(l.renderState).clear();
				l.text = "<html/>";
				l.setText(text);
			}
		}

		// Labels
		if (actor instanceof Label) {
			final Label l = (Label) actor;
			BitmapFont font = l.getStyle().font;

			// The style is replaced one parent step at a time, using the cache filled by
			// swapStyleFonts or here so that labels sharing a style share its successor. After two
			// rebuilds, font A to B to C takes two iterations.
			if (font instanceof DpiBitmapFont) {
				DpiBitmapFont dpiFont = (DpiBitmapFont) font;
				while (dpiFont.parent != null) {
					LabelStyle s = labelStyleCache.get(l.getStyle());
					if (s == null) {
						s = new LabelStyle(l.getStyle());
						s.font = dpiFont.parent;
						labelStyleCache.put(l.getStyle(), s);
					}
					l.setStyle(s);
					font = l.getStyle().font;
					dpiFont = (DpiBitmapFont) font;
				}
			}
		}

		// TextFields
		if (actor instanceof TextField) {
			final TextField l = (TextField) actor;
			BitmapFont font = l.getStyle().font;

			// Same parent walk as for labels, through textFieldStyleCache.
			if (font instanceof DpiBitmapFont) {
				DpiBitmapFont dpiFont = (DpiBitmapFont) font;
				while (dpiFont.parent != null) {
					TextFieldStyle s = textFieldStyleCache.get(l.getStyle());
					if (s == null) {
						s = new TextFieldStyle(l.getStyle());
						s.font = dpiFont.parent;
						textFieldStyleCache.put(l.getStyle(), s);
					}
					l.setStyle(s);
					font = l.getStyle().font;
					dpiFont = (DpiBitmapFont) font;
				}
			}
		}
		// Lists
		if (actor instanceof List) {
			final List l = (List) actor;
			BitmapFont font = l.getStyle().font;

			// Same parent walk, through listStyleCache.
			if (font instanceof DpiBitmapFont) {
				DpiBitmapFont dpiFont = (DpiBitmapFont) font;
				while (dpiFont.parent != null) {
					ListStyle s = listStyleCache.get(l.getStyle());
					if (s == null) {
						s = new ListStyle(l.getStyle());
						s.font = dpiFont.parent;
						listStyleCache.put(l.getStyle(), s);
					}
					l.setStyle(s);
					font = l.getStyle().font;
					dpiFont = (DpiBitmapFont) font;
				}
			}
		}

		// CheckBoxes
		if (actor instanceof CheckBox) {
			final CheckBox l = (CheckBox) actor;
			BitmapFont font = l.getStyle().font;

			// Same parent walk, through checkBoxStyleCache.
			if (font instanceof DpiBitmapFont) {
				DpiBitmapFont dpiFont = (DpiBitmapFont) font;
				while (dpiFont.parent != null) {
					CheckBoxStyle s = checkBoxStyleCache.get(l.getStyle());
					if (s == null) {
						s = new CheckBoxStyle(l.getStyle());
						s.font = dpiFont.parent;
						checkBoxStyleCache.put(l.getStyle(), s);
					}
					l.setStyle(s);
					font = l.getStyle().font;
					dpiFont = (DpiBitmapFont) font;
				}
			}
			// CheckBox extends TextButton in scene2d, so without this return the TextButton branch
			// below would examine it too.
			return;
		}

		// Buttons (TextButton)
		if (actor instanceof TextButton) {
			final TextButton l = (TextButton) actor;
			BitmapFont font = l.getStyle().font;

			// Same parent walk, through textButtonStyleCache.
			if (font instanceof DpiBitmapFont) {
				DpiBitmapFont dpiFont = (DpiBitmapFont) font;
				while (dpiFont.parent != null) {
					TextButtonStyle s = textButtonStyleCache.get(l.getStyle());
					if (s == null) {
						s = new TextButtonStyle(l.getStyle());
						s.font = dpiFont.parent;
						textButtonStyleCache.put(l.getStyle(), s);
					}
					l.setStyle(s);
					font = l.getStyle().font;
					dpiFont = (DpiBitmapFont) font;
				}
			}
		}
	}

}
