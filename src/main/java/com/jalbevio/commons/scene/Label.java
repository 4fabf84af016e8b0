/*
 * Draws a text label whose font scale is computed so the text fits a target line width and height.
 * Text and size setters call resize, which measures the text at scale 1 with a GlyphLayout,
 * derives one uniform scale, stores it and invalidates. layout then sets that scale on the font,
 * lays the glyphs into a BitmapFontCache and puts back the font's previous scale. draw tints and
 * draws the cache for the shadow and the text, plus an optional background and strikethrough bar.
 * When a LabelDrawLayer owns the label, draw only records the parent alpha, and the layer later
 * calls drawFromLayer.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;

public class Label extends BaseWidget implements Localizable {
    /**
     * Scratch color shared by every Label, overwritten on each use in draw and drawFromLayer.
     */
    private static final Color tempColor = new Color();
    /**
     * Shared by all labels and loaded on the first strikethrough call.
     */
    private static Sprite stroke;
    private final GlyphLayout layout = new GlyphLayout();
    private final Vector2 prefSize = new Vector2();
    private final StringBuilder text = new StringBuilder();
    private BitmapFontCache cache;
    private BitmapFont font;
    private LabelStyle style;
    private boolean wrap, ellipsis;
    private int labelAlign = Align.left;
    private int lineAlign = Align.left;
    /**
     * Set by invalidate and cleared at the start of computePrefSize.
     */
    private boolean prefSizeInvalid = true;
    /**
     * A fontLineHeight of 0 or less keeps the font's own line height; a scale of 1 leaves the font
     * scale untouched.
     */
    private float fontLineHeight, fontScaleX = 1, fontScaleY = 1;
    /**
     * lineWidth and lineHeight are the area resize fits the text into; lastPrefHeight is the
     * wrapped height layout last reported upward.
     */
    private float lineWidth, lineHeight, lastPrefHeight;
    private boolean strikethrough;
    private LabelDrawLayer drawLayer;
    /**
     * Parent alpha recorded by draw while a layer owns this label, multiplied in by drawFromLayer.
     */
    private float layerParentAlpha = 1;

    public Label() {
        this("");
    }

    public Label(int alignment) {
        this("", alignment);
    }

    public Label(int alignment, Color color) {
        this("", alignment, color);
    }

    /**
     * Creates a new label with the style from the main skin.
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
    }

    /**
     * Creates a new label with the style from the main skin.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, Color color) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        this.setColor(color);
    }

    /**
     * Creates a new label with the style from the main skin.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, int alignment) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        this.setAlignment(alignment);
    }

    /**
     * Creates a new label with the style from the main skin.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, int alignment, String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
        this.setAlignment(alignment);
    }

    /**
     * Creates a new label with the style from the main skin.
     */
    public Label(int alignment, String style) {
        this("", AppSkin.getInstance().get(style, LabelStyle.class));
        this.setAlignment(alignment);
    }

    /**
     * Creates a new label with the style from the main skin.
     */
    public Label(CharSequence text, String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
    }

    /**
     * Creates a new label with the style from the main skin.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, int alignment, Color color) {
        this(text, AppSkin.getInstance().get(LabelStyle.class));
        this.setAlignment(alignment);
        this.setColor(color);
    }

    /**
     * Creates a new label with the style from the main skin.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, int alignment, Color color, String style) {
        this(text, AppSkin.getInstance().get(style, LabelStyle.class));
        this.setAlignment(alignment);
        this.setColor(color);
    }

    /**
     * Creates a new label with the given style.
     * <p>
     * The text will not wrap or strikethrough.
     */
    public Label(CharSequence text, int alignment, Color color, LabelStyle style) {
        this(text, style);
        this.setAlignment(alignment);
        this.setColor(color);
    }

    public Label(CharSequence text, String fontName, Color color) {
        this(text, new LabelStyle(fontName, color));
    }

    public Label(CharSequence text, String fontName, String color) {
        this(text, new LabelStyle(fontName, AppSkin.getInstance().getColor(color)));
    }

    /**
     * Creates a new label.
     */
    public Label(CharSequence text, LabelStyle style) {
        // A null text leaves the builder empty. setSize calls resize, so the first font scale is
        // fitted to this preferred size.
        if (text != null) this.text.append(text);
        setStyle(style);
        setSize(getPrefWidth(), getPrefHeight());
        // The label takes no input events.
        setTouchable(Touchable.disabled);
    }

    public void setStyle(String style) {
        setStyle(AppSkin.getInstance().get(style, LabelStyle.class));
    }

    /** Set the style for this label.
     * @param style must not be null. */
    public void setStyle (LabelStyle style) {
        if (style == null) throw new IllegalArgumentException("style cannot be null.");
        if (style.font == null) throw new IllegalArgumentException("Missing LabelStyle font.");
        this.style = style;
        // The font is looked up by the style's name on each call. The cache is rebuilt for it, so
        // glyphs laid out earlier are dropped until the next layout.
        this.font = AppSkin.getInstance().getFont(style.font);
        cache = new BitmapFontCache(font, font.usesIntegerPositions());
        invalidateHierarchy();
    }

    public LabelStyle getStyle () {
        return style;
    }

    /**
     * Set the label's text.
     */
    public void setText(CharSequence newText) {
        if (newText instanceof StringBuilder) {
            // An unchanged text returns here, before resize, so the font scale is not recomputed.
            if (text.equals(newText)) return;
            text.setLength(0);
            text.append((StringBuilder) newText);
        } else {
            // A null text is treated as empty.
            if (newText == null) newText = "";
            if (textEquals(newText)) return;
            text.setLength(0);
            text.append(newText);
        }
        resize();
    }

    public void setText(Object... text) {
        // The text is rebuilt from each item's string form, and resize runs even if the result is
        // unchanged.
        this.text.setLength(0);
        for (Object item : text)
            this.text.append(item);
        resize();
    }

    public void fadeText(CharSequence newText) {
        fadeText(newText, 0.6f, null);
    }

    public void fadeText(CharSequence newText, float duration) {
        fadeText(newText, duration, null);
    }

    public void fadeText(CharSequence newText, float duration, Runnable runnable) {
        // Texts are compared as strings, and a null or equal text does nothing. With the default
        // 0.6 s the label fades out for 0.3 s, swaps the text and runs the callback, then fades in
        // for 0.3 s. A duration of 0 or less sets the text at once and skips the callback.
        if (newText != null && !getText().toString().equals(newText.toString())) {
            if (duration > 0)
                addAction(Actions.sequence(Actions.fadeOut(duration / 2), Actions.run(() -> {
                    setText(newText);
                    if (runnable != null)
                        runnable.run();
                }), Actions.fadeIn(duration / 2)));
            else
                setText(newText);
        }
    }

    /**
     * Returns true if the label's text is equal to the specified text.
     */
    public boolean textEquals(CharSequence other) {
        boolean result = false;
        // Reads the backing char array directly up to the current length. A length mismatch
        // returns false at once. other must not be null, which setText ensures by replacing null
        // with an empty string.
        int length = this.text.length;
        char[] chars = this.text.chars;
        if (length == other.length()) {
            for (int i = 0; i < length; i++) {
                if (chars[i] != other.charAt(i)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public StringBuilder getText() {
        // Returns the backing builder itself; edits made through it do not call resize.
        return text;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        prefSizeInvalid = true;
    }

    private void scaleAndComputePrefSize() {
        // Measures the text at this label's scale: the font scale is set only when it differs from
        // 1 and is not NaN. After measuring, the scale read beforehand is put back.
        BitmapFont font = cache.getFont();
        final float oldScaleX = font.getScaleX();
        final float oldScaleY = font.getScaleY();
        if (fontScaleX != 1 || fontScaleY != 1) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) font.getData().setScale(fontScaleX, fontScaleY);
        }

        computePrefSize();

        if ((wrap && !ellipsis) || fontScaleX != 1 || fontScaleY != 1) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) font.getData().setScale(oldScaleX, oldScaleY);
        }
    }

    private void computePrefSize() {
        try {
            // Cleared before measuring, so a failed measurement is not retried until the next
            // invalidate and prefSize keeps its old value.
            prefSizeInvalid = false;
            // With wrapping on and ellipsis off, the text wraps at the label width minus the
            // background's left and right padding. Otherwise it is measured as written.
            if (wrap && !ellipsis) {
                float width = getWidth();
                if (style.background != null)
                    width -= style.background.getLeftWidth() + style.background.getRightWidth();
                layout.setText(cache.getFont(), text, Color.WHITE, width, Align.left, true);
            } else {
                layout.setText(cache.getFont(), text);
            }
            prefSize.set(layout.width, layout.height);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private float computeFontScale() {
        final String text = this.text.toString();
        // Resetting the scale to 1 makes the measurement below use the font's own size.
        fontScaleX = 1;
        fontScaleY = 1;
        scaleAndComputePrefSize();
        Vector2 prefSize = this.prefSize;
        float fontScale;
        final boolean wrap = this.wrap && !ellipsis;
        if (wrap && getWidth() > 0f && getHeight() > 0f) {
            BitmapFont font = cache.getFont();
            // For wrapped text the starting scale is the target line height divided by cap height
            // plus ascent. wrapScale then shrinks it until the wrapped text fits the label height.
            float maxHeight = font.getCapHeight() + font.getAscent();
            fontScale = lineHeight / maxHeight;
            fontScale = wrapScale(fontScale);
        } else {
            // Counts '\n' characters by the length difference: "a\nb\nc" gives 5 - 3 + 1 = 3
            // lines.
            int lines = text.length() - text.replace("\n", "").length() + 1; //always at least one line
            // lineHeight applies per line. For "ab\ncd" measured at 40×30 with lineWidth 100 and
            // lineHeight 20, the result is min(100/40, 2·20/30) = min(2.5, 1.33) = 1.33.
            fontScale = Math.min(lineWidth / prefSize.x, (lines * lineHeight) / prefSize.y);
        }
        return fontScale;
    }

    private float wrapScale (float fontScale) {
        // Recurses, multiplying the scale by 0.9 and remeasuring, until the measured height is no
        // more than the label height. The first check uses the height measured at scale 1. For
        // example, a start of 2.0 goes to 1.8, then 1.62.
        if (prefSize.y > getHeight()) {
            fontScale *= .9f;
            fontScaleX = fontScale;
            fontScaleY = fontScale;
            scaleAndComputePrefSize();
            return wrapScale(fontScale);
        } else {
            return fontScale;
        }
    }

    public void resize() {
        float fontScale = computeFontScale();
        // A zero or NaN scale is not stored, and nothing is invalidated. The scale then stays at
        // whatever computeFontScale last set.
        if (fontScale != 0 && !Float.isNaN(fontScale)) {
            fontScaleX = fontScale;
            fontScaleY = fontScale;
            invalidate();
        }
    }

    @Override
    public float getPrefWidth() {
        // A wrapping label asks for no width, leaving the width to its container.
        if (wrap) return 0;
        if (prefSizeInvalid) scaleAndComputePrefSize();
        float width = prefSize.x;
        Drawable background = style.background;
        if (background != null) width += background.getLeftWidth() + background.getRightWidth();
        return width;
    }

    @Override
    public float getPrefHeight() {
        if (prefSizeInvalid) scaleAndComputePrefSize();
        // Subtracts the scaled descent twice; libGDX reports descent as negative, so this adds
        // height. Background top and bottom padding are added after.
        float height = prefSize.y - font.getDescent() * fontScaleY * 2;
        Drawable background = style.background;
        if (background != null) height += background.getTopHeight() + background.getBottomHeight();
        return height;
    }

    public Vector2 getTextBounds() {
        if (prefSizeInvalid) scaleAndComputePrefSize();
        // Returns the internal vector, which the next measurement overwrites.
        return prefSize;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
        this.invalidateHierarchy();
    }

    public void setAlignment(int alignment) {
        setAlignment(alignment, alignment);
    }

    /**
     * @param labelAlign  Aligns all the text within the label (default left)
     * @param lineAlign   Aligns each line of text horizontally (default left)
     */
    public void setAlignment (int labelAlign, int lineAlign) {
        // labelAlign keeps the vertical bits. lineAlign keeps one horizontal value, with left
        // winning over right and anything else becoming center: Align.topRight gives right,
        // Align.center gives center.
        this.labelAlign = labelAlign;
        if ((lineAlign & Align.left) != 0)
            this.lineAlign = Align.left;
        else if ((lineAlign & Align.right) != 0)
            this.lineAlign = Align.right;
        else
            this.lineAlign = Align.center;
        invalidate();
    }

    public void strikethrough () {
        if (stroke == null) {
            stroke = AppSkin.getInstance().getSprite("fill");
        }
        strikethrough = true;
    }

    /**
     * Applied only in layout and only when above 0. It does not invalidate by itself.
     */
    public void setFontLineHeight (float fontLineHeight) {
        this.fontLineHeight = fontLineHeight;
    }

    /**
     * Any later resize, triggered by a text or size change, replaces this scale with a computed
     * one.
     */
    public void setFontScale(float fontScale) {
        this.fontScaleX = fontScale;
        this.fontScaleY = fontScale;
        invalidateHierarchy();
    }

    public void setFontScale(float fontScaleX, float fontScaleY) {
        this.fontScaleX = fontScaleX;
        this.fontScaleY = fontScaleY;
        invalidateHierarchy();
    }

    public float getFontScaleX() {
        return fontScaleX;
    }

    public void setFontScaleX(float fontScaleX) {
        this.fontScaleX = fontScaleX;
        invalidateHierarchy();
    }

    public float getFontScaleY() {
        return fontScaleY;
    }

    public void setFontScaleY(float fontScaleY) {
        this.fontScaleY = fontScaleY;
        invalidateHierarchy();
    }

    /**
     * Allows ellipses to be drawn when the text does not fit on a single line.
     */
    public void setEllipsis(boolean ellipsis) {
        // With ellipsis on, the wrap flag is ignored in measuring and layout, and text too wide
        // for the label ends in "...".
        this.ellipsis = ellipsis;
    }

    protected BitmapFontCache getBitmapFontCache() {
        return cache;
    }

    @Override
    public void setSize(float width, float height) {
        // The line targets are set before resize so it fits the text to the new size.
        lineWidth = width;
        lineHeight = height;
        super.setSize(width, height);
        resize();
    }

    @Override
    public void setWidth(float width) {
        lineWidth = width;
        super.setWidth(width);
        resize();
    }

    @Override
    public void setHeight(float height) {
        lineHeight = height;
        super.setHeight(height);
        resize();
    }

    public void setLineWidth(float width) {
        lineWidth = width;
        // Values of 1 or less are fractions of the current width: width 200 with 0.5 gives 100,
        // and 1 gives the full 200. Larger values are pixels.
        if (width <= 1) lineWidth = getWidth() * width;
        resize();
    }

    public void setLineHeight(float height) {
        lineHeight = height;
        // Same rule as setLineWidth, against the current height.
        if (height <= 1) lineHeight = getHeight() * height;
        resize();
    }

    public void setShadowStyle(ShadowStyle shadowStyle) {
        // Copies the current style first, with its own font color and shadow copies, so the
        // LabelStyle object passed to setStyle keeps its shadow.
        style = new LabelStyle(style);
        style.shadowStyle = shadowStyle;
    }

    public ShadowStyle getShadowStyle() {
        return style.shadowStyle;
    }

    @Override
    public void layout() {
        // The font's scale and line height are changed only for this pass and restored at the end.
        BitmapFont font = cache.getFont();
        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        float oldLineHeight = font.getLineHeight();
        if (fontScaleX != 1 || fontScaleY != 1) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) font.getData().setScale(fontScaleX, fontScaleY);
        }
        if (fontLineHeight > 0) font.getData().setLineHeight(fontLineHeight);

        if (prefSizeInvalid) computePrefSize();

        final boolean wrap = this.wrap && !ellipsis;
        // A wrapped label's preferred height depends on its width, so a change larger than 0.001
        // makes the parent lay out again.
        if (wrap) {
            float prefHeight = getPrefHeight();
            if (!MathUtils.isEqual(prefHeight, lastPrefHeight, 0.001f)) {
                lastPrefHeight = prefHeight;
                invalidateHierarchy();
            }
        }

        float width = getWidth(), height = getHeight();
        float x = 0, y = 0;
        Drawable background = style.background;
        // The glyph area is the label's own box minus the background padding, with its origin at
        // the padding's left and bottom.
        if (background != null) {
            x = background.getLeftWidth();
            y = background.getBottomHeight();
            width -= background.getLeftWidth() + background.getRightWidth();
            height -= background.getBottomHeight() + background.getTopHeight();
        }

        GlyphLayout layout = this.layout;
        float textWidth, textHeight;
        // Wrapped or multi-line text is laid out once to learn its block size, and labelAlign
        // shifts the block horizontally. Single-line text takes the full width and the cap height,
        // leaving horizontal placement to lineAlign in the final layout.
        if (wrap || text.indexOf("\n") != -1) {
            layout.setText(font, text, 0, text.length, Color.WHITE, width, lineAlign, wrap,
                    ellipsis ? "..." : null);
            textWidth = layout.width;
            textHeight = layout.height;

            if ((labelAlign & Align.left) == 0) {
                if ((labelAlign & Align.right) != 0)
                    x += width - textWidth;
                else
                    x += (width - textWidth) / 2;
            }
        } else {
            textWidth = width;
            textHeight = font.getData().capHeight;
        }

        float textY;
        // Top and bottom alignment shift by the font's descent; centered text is placed half of
        // the spare height up.
        if ((labelAlign & Align.top) != 0) {
            textY = cache.getFont().isFlipped() ? 0 : height - textHeight;
            textY += y + font.getDescent();
        } else if ((labelAlign & Align.bottom) != 0) {
            textY = cache.getFont().isFlipped() ? height - textHeight : 0;
            textY += y - font.getDescent();
        } else {
            textY = (height - textHeight) / 2 + y;
        }
        // For an unflipped font the cache position is the top of the text, so the text height is
        // added. For example, height 50 with cap height 10 centered gives 20 + 10 = 30.
        if (!cache.getFont().isFlipped()) textY += textHeight;

        // The final target width is the measured text width, or the narrower label width when
        // ellipsis is on so "..." can cut the text.
        layout.setText(font, text, 0, text.length, Color.WHITE, (ellipsis && width < textWidth) ? width : textWidth, lineAlign, wrap,
                ellipsis ? "..." : null);
        // Glyphs are cached relative to the label's origin; draw moves the cache to the actor's
        // position.
        cache.setText(layout, x, textY);

        if ((fontScaleX != 1 || fontScaleY != 1)) {
            if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY)) font.getData().setScale(oldScaleX, oldScaleY);
        }
        if (fontLineHeight > 0) font.getData().setLineHeight(oldLineHeight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // While a layer owns the label it only records the alpha and returns; the layer draws it
        // through drawFromLayer.
        if (drawLayer != null) {
            layerParentAlpha = parentAlpha;
            return;
        }
        validate();

        if (style.background != null) {
            Color color = tempColor.set(getColor());
            color.a *= parentAlpha;
            batch.setColor(color.r, color.g, color.b, color.a);
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }

        // The shadow is drawn before the text so the text covers it. Its alpha is multiplied by
        // both parentAlpha and getAlpha().
        if (style.shadowStyle != null) {
            Color color = tempColor.set(style.shadowStyle.color);
            color.a *= parentAlpha;
            color.a *= getAlpha();
            float offsetX = style.shadowStyle.offsetX, offsetY = style.shadowStyle.offsetY;
            float x = offsetX, y = offsetY;
            // Offsets under 1 in magnitude are fractions of the unscaled cap height: cap height 20
            // at scale 2 gives 10, so offsetY -0.2 moves the shadow 2 px down. Larger offsets are
            // pixels.
            float scale = (1 / font.getScaleY()) * font.getCapHeight();
            if (Math.abs(offsetX) < 1) x = offsetX * scale;
            if (Math.abs(offsetY) < 1) y = offsetY * scale;
            cache.tint(color);
            cache.setPosition(x + getX(), y + getY());
            cache.draw(batch);
        }

        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;
        if (style.fontColor != null) color.mul(style.fontColor);
        // The tint replaces the shadow tint: actor color with parent alpha, times fontColor when
        // one is set.
        cache.tint(color);
        cache.setPosition(getX(), getY());
        cache.draw(batch);

        if (strikethrough) {
            // The bar follows labelAlign horizontally and sits centered vertically. It is 10% of
            // the text height tall, starts 0.5% of the text width to the left and spans 101%, so a
            // 200 px text gets a 202 px bar starting 1 px early.
            float textWidth = prefSize.x;
            float textHeight = prefSize.y;
            float x = getX(), y = getY();
            if ((labelAlign & Align.right) != 0)
                x += getWidth() - textWidth;
            else if ((labelAlign & Align.left) == 0) x += (getWidth() - textWidth) / 2;

            float strokePad = 0.005f;
            float heightPad = 0.1f;

            float strokeX = x - strokePad * textWidth;
            float strokeY = y + (getHeight() - heightPad * textHeight) / 2;
            stroke.setBounds(strokeX, strokeY, 1.01f * textWidth, heightPad * textHeight);
            stroke.setColor(getColor());
            stroke.draw(batch, parentAlpha);
        }

        // Resets the recorded alpha after a draw that no layer handled.
        layerParentAlpha = 1;
    }

    protected void drawFromLayer(Batch batch, float parentAlpha) {
        validate();
        // The layer's alpha is multiplied by the one recorded in draw: 0.5 from the layer and 0.8
        // from the label's parent give 0.4. No background or strikethrough is drawn on this path.
        parentAlpha *= layerParentAlpha;

        if (style.shadowStyle != null) {
            Color color = tempColor.set(style.shadowStyle.color);
            color.a *= parentAlpha;
            color.a *= getAlpha();
            float offsetX = style.shadowStyle.offsetX, offsetY = style.shadowStyle.offsetY;
            float x = offsetX, y = offsetY;
            float scale = (1 / font.getScaleY()) * font.getCapHeight();
            if (Math.abs(offsetX) < 1) x = offsetX * scale;
            if (Math.abs(offsetY) < 1) y = offsetY * scale;
            cache.tint(color);
            cache.setPosition(x + getX(), y + getY());
            cache.draw(batch);
        }

        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;
        if (style.fontColor != null) color.mul(style.fontColor);
        cache.tint(color);
        cache.setPosition(getX(), getY());
        cache.draw(batch);
    }

    protected void setLayer(LabelDrawLayer layer) {
        // Called by LabelDrawLayer when it adds or removes this label; a null value restores
        // normal drawing.
        this.drawLayer = layer;
    }

    @Override
    public void toFront() {
        super.toFront();
        // The layer is moved too, so the label keeps its place in the draw order.
        if (drawLayer != null)
            drawLayer.toFront();
    }

    @Override
    public void toBack() {
        super.toBack();
        if (drawLayer != null)
            drawLayer.toBack();
    }

    @Override
    public boolean setZIndex(int index) {
        boolean changed = super.setZIndex(index);
        if (drawLayer != null)
            drawLayer.setZIndex(index);
        // The result reflects only the label's own change, not the layer's.
        return changed;
    }

    @Override
    public void onLanguageChanged(Language lang) {
        // Looks the font up again by the style's font name and rebuilds the cache.
        setStyle(style);
    }

    /**
     * The style for a label, see {@link Label}.
     */
    public static class LabelStyle {
        /**
         * Name passed to AppSkin.getFont, not the font itself.
         */
        public String font;
        /**
         * Optional
         */
        public Color fontColor;
        /**
         * Optional
         */
        public Drawable background;
        /** Optional. */
        public ShadowStyle shadowStyle;

        public LabelStyle() {
        }

        public LabelStyle(String fontName, Color fontColor) {
            this.font = fontName;
            this.fontColor = fontColor;
        }

        /**
         * The font color and shadow are copied as new objects; the background drawable is shared
         * with the source.
         */
        public LabelStyle(LabelStyle style) {
            this.font = style.font;
            if (style.fontColor != null) this.fontColor = new Color(style.fontColor);
            this.background = style.background;
            if (style.shadowStyle != null) this.shadowStyle = new ShadowStyle(style.shadowStyle);
        }
    }

    public static class ShadowStyle {
        /**
         * Offsets under 1 in magnitude are fractions of the cap height, and others are pixels; see
         * Label.draw.
         */
        public Color color = Color.BLACK;
        public float offsetX = 2f, offsetY = -2f;

        public ShadowStyle() {
        }

        public ShadowStyle(Color color, float offsetX, float offsetY) {
            this.color = color;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public ShadowStyle(ShadowStyle style) {
            // A null color in the source keeps the default black.
            if (style.color != null) this.color = new Color(style.color);
            offsetX = style.offsetX;
            offsetY = style.offsetY;
        }
    }
}
