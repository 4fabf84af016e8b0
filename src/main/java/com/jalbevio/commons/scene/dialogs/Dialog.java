/*
 * Builds a modal dialog that sits above a full-screen shadow and animates in and out in one of
 * three ways chosen by its style's animation name: "scale", "curve" or "fade". Any other name,
 * "none" included, shows and hides it at once. DialogManager-side code calls show and hide, which
 * run the willShow/didShow and willHide/didHide hooks around the animation. Subclasses supply the
 * body through setup and the text through getTitle. A loading overlay with a spinning image can
 * cover the body while the close button stays on top.
 */
package com.jalbevio.commons.scene.dialogs;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Transform is turned on so the scale animations also scale the children around the centre origin.
 */
public abstract class Dialog extends BaseWidgetGroup {
	protected DialogStyle style;

	protected Label titleLabel;
	protected Table loading;
	protected BaseWidgetGroup close;

	/**
	 * Set at the start of show and hide, not when the animation ends, so isShown reports the state
	 * the dialog is heading to.
	 */
	private boolean shown;
	protected final Shadow shadow;

	public Dialog() {
		this("default");
	}
	public Dialog(String style) {
		this(AppSkin.getInstance().get(style, DialogStyle.class));
	}
	public Dialog(DialogStyle style) {
		// The style must be set before the Shadow is created, because the Shadow constructor reads
		// the outer style's shadow name and colour.
		setStyle(style);
		shadow = new Shadow();
		addActor(shadow);

		if (style.background != null)
			setBackground(AppSkin.getInstance().getDrawable(style.background));

		setTransform(true);
		setVisible(false);

		// Each animated mode starts from its hidden state, with scale 0 or alpha 0, so the first
		// show animates from nothing.
		switch (style.animation) {
			case "scale":
			case "curve":
				setScale(0f);
				break;
			case "fade":
				setAlpha(0f);
				break;
		}

		setupTitle();
		setupLoading();
		setupCloseButton();
		setup();

		// Runs after setup so that subclass widgets exist before the title text is first set.
		onLanguageChanged(Localization.getInstance().getLanguage());
	}

	/* CHILDREN */
	protected abstract void setup();
	public abstract String getTitle();

	/* CALLBACKS */
	protected boolean canHideByKey() {
		return true;
	}
	protected void willShow() {
		endLoading();
		layout();
	}
	protected void didShow() {}

	protected void willHide() {}
	protected void didHide() {}

	protected boolean isCloseEnabled() {
		return true;
	}

	/* HANDLE */
	protected void showShadow() {
		shadow.clearActions();
		shadow.addAction(Actions.fadeIn(0.2f));
	}
	protected void hideShadow() {
		shadow.clearActions();
		shadow.addAction(Actions.fadeOut(0.2f));
	}

	/**
	 * toFront runs before the animation starts, so a dialog shown over another is drawn and
	 * hit-tested above it.
	 */
	void show() {
		this.shown = true;

		toFront();
		// willShow runs before clearActions, and by default ends loading and lays out. The size
		// and origin are therefore current when the animation is set up.
		willShow();
		clearActions();

		if (style.animation != null && !style.animation.equalsIgnoreCase("none")) {
			showShadow();
		}
		setVisible(true);
		setTouchable(Touchable.enabled);

		switch (style.animation) {
			case "scale":
				setOrigin(Align.center);
				addAction(Actions.sequence(Actions.scaleTo(1f, 1f, style.animationDuration, Interpolation.swingOut), Actions.run(this::didShow)));
				break;
			case "curve":
				// The curve mode starts at 0.3 on the vertical axis and moves to the centre while
				// scaling up, so the dialog rises as it grows. didShow waits for the scale to
				// finish.
				setPositionX(0.5f, 0.3f, Align.center);
				setOrigin(Align.center);
				addAction(Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.5f, Align.center, style.animationDuration, Interpolation.pow2Out), getParent()),
						Actions.sequence(Actions.scaleTo(1f, 1f, style.animationDuration, Interpolation.pow3Out), Actions.run(this::didShow))));
				break;
			case "fade":
				addAction(Actions.sequence(Actions.fadeIn(style.animationDuration, Interpolation.linear), Actions.run(this::didShow)));
				break;
			// Plain mode has no actions, so alpha and scale are reset here and didShow runs at
			// once. The shadow is not faded in for "none".
			default:
				setAlpha(1f);
				setScale(1f);
				didShow();
				break;
		}
	}

	void hide() {
		this.shown = false;

		willHide();
		clearActions();
		if (style.animation != null && !style.animation.equalsIgnoreCase("none")) {
			hideShadow();
		}
		// Touch is turned off at once, so the dialog ignores clicks during its exit animation.
		setTouchable(Touchable.disabled);

		switch (style.animation) {
			case "scale":
				setOrigin(Align.center);
				// visible(false) runs before didHide, so the hook sees an invisible dialog.
				addAction(Actions.sequence(Actions.scaleTo(0f, 0f, style.animationDuration, Interpolation.swingIn), Actions.visible(false), Actions.run(this::didHide)));
				break;
			case "curve":
				setOrigin(Align.center);
				// The curve exit moves toward 0.8 while shrinking, the mirror of the entry move
				// from 0.3.
				addAction(Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.8f, Align.center, style.animationDuration, Interpolation.pow2In), getParent()),
						Actions.sequence(Actions.scaleTo(0f, 0f, style.animationDuration, Interpolation.pow3In), Actions.visible(false), Actions.run(this::didHide))));
				break;
			case "fade":
				addAction(Actions.sequence(Actions.fadeOut(style.animationDuration, Interpolation.linear), Actions.visible(false), Actions.run(this::didHide)));
				break;
			default:
				setVisible(false);
				setAlpha(0f);
				setScale(0f);
				didHide();
				break;
		}
	}

	public void startLoading() {
		loading.toFront();
		loading.clearActions();
		loading.setVisible(true);
		// The overlay starts at alpha 0 from setupLoading and rises to 0.7 over 0.1 s.
		// close.toFront then keeps the close button above the overlay.
		loading.addAction(Actions.alpha(0.7f, 0.1f));

		close.toFront();
	}

	public void endLoading() {
		loading.clearActions();
		// The fade completes before the overlay becomes invisible, so it no longer blocks touches
		// only once it has faded.
		loading.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.visible(false)));
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		setOrigin(Align.center);
		setPositionX(0.5f, 0.5f, Align.center);

		shadow.layout();

		// loading stays null until setupLoading runs in the constructor, and this check guards any
		// size change before then.
		if (loading != null) {
			loading.setSizeX(-1, -1);
		}
	}

	/* EVENTS */
	void onScreenResize(int width, int height) {
		shadow.layout();
		layout();
	}

	@Override
	public void layout() {
		super.layout();
		setSizeX(getDialogWidth(), getDialogHeight());

		loading.setSizeX(1f, 1f);

		// The title height comes from the screen height. For example, 720 × 0.032 = 23.04, so its
		// top sits 23.04 × 1.35 ≈ 31.1 below the dialog's top edge.
		titleLabel.setSizeX(0.7f, Gdx.graphics.getHeight() * style.titleHeight);
		titleLabel.setPositionX(0.5f, getHeight() - titleLabel.getHeight() * 1.35f, Align.top);

		// With a 720-pixel-high screen, close is 720 × 0.07 × 1.25 = 63 wide, so the offset is 63
		// × 0.07 = 4.41 and the button's top-right corner sits 4.41 inside the dialog's corner.
		float closeOffset = close.getWidth() * style.closeButtonOffset;
		close.setPosition(getWidth() - closeOffset, getHeight() - closeOffset, Align.topRight);
		close.toFront();
	}

	public float getDialogWidth() {
		// These values are passed to setSizeX in layout. The dialog is wider when the screen is in
		// portrait.
		return SizeUtils.isLandscape() ? 0.50f : 0.90f;
	}

	public float getDialogHeight() {
		return 0.50f;
	}

	/* SETUP */
	private void setupTitle() {
		titleLabel = new Label(null, Align.center, style.titleColor, style.titleStyle);
		addActor(titleLabel);
	}

	private void setupCloseButton() {
		close = new BaseWidgetGroup();
		// The container is 1.25 times the button's height, which gives a larger click target than
		// the button itself.
		close.setSize(Gdx.graphics.getHeight() * style.closeButtonSize * 1.25f, Gdx.graphics.getHeight() * style.closeButtonSize * 1.25f);
		close.setVisible(isCloseEnabled());
		addActor(close);

		Button closeButton = new Button("close");
		closeButton.setSizeX(-1, Gdx.graphics.getHeight() * style.closeButtonSize);
		close.addActor(closeButton);
		closeButton.setPositionX(0.5f, 0.5f, Align.center);

		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener sits on the container, so clicks in the margin around the button
				// also close the dialog.
				DialogManager.getInstance().hideDialog(Dialog.this);
			}
		});
	}

	private void setupLoading() {
		loading = new Table();
		loading.setName("loading");
		loading.setBackground(getBackground());
		loading.setColor(0.3f, 0.3f, 0.3f, 0f);
		loading.setVisible(false);

		Image image = new Image("dialog-loading");
		image.setTouchable(Touchable.disabled);
		image.setSizeX(-1, Gdx.graphics.getHeight() * style.loadingSpinnerSize);
		image.setOrigin(Align.center);
		// The spinner rotates -360 degrees every 0.8 s for as long as it exists, whether the
		// overlay is shown or not.
		image.addAction(Actions.forever(Actions.rotateBy(-360, 0.8f)));
		loading.add(image).row();

		addActor(loading);
	}

	/* EVENTS */
	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		titleLabel.setText(getTitle());
	}

	@Override
	public void reset() {

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is drawn before super.draw, so it lies under every child. It is skipped while
		// fully faded out.
		if (shadow.getAlpha() > 0) {
			shadow.drawImmediate(batch, parentAlpha);
		}
		super.draw(batch, parentAlpha);
	}

	private class Shadow extends Image {
		/**
		 * The 30-pixel margin on each side makes the drawn rectangle overrun the screen. A
		 * 1280×720 screen gives 1340×780 starting at (-30, -30).
		 */
		private final int OFFSET = 30;
		private float width = Gdx.graphics.getWidth() + OFFSET * 2;
		private float height = Gdx.graphics.getHeight() + OFFSET * 2;

		public Shadow() {
			super(style.shadow);
			setColor(style.shadowColor.r, style.shadowColor.g, style.shadowColor.b, 0f);
			// The size is fixed to 1.5 times the screen width, then raised to 1.5 times the screen
			// height when that is larger. Being touchable, the shadow covers the area behind the
			// dialog.
			setSizeX(Gdx.graphics.getWidth() * 1.5f, -1);
			if (getHeight() < Gdx.graphics.getHeight() * 1.5f) {
				setSizeX(-1, Gdx.graphics.getHeight() * 1.5f);
			}
			setPositionX(0.5f, 0.5f, Align.center);
			setTouchable(Touchable.enabled);

			// Swallows clicks so they don't reach actors behind the dialog
			addListener(new ClickListener());
		}

		@Override
		public void layout() {
			super.layout();

			// Recomputed on each layout so the drawn rectangle follows screen resizes, which reach
			// here through onScreenResize and sizeChanged.
			width = Gdx.graphics.getWidth() + OFFSET * 2;
			height = Gdx.graphics.getHeight() + OFFSET * 2;

			setSizeX(Gdx.graphics.getWidth() * 1.5f, -1);
			if (getHeight() < Gdx.graphics.getHeight() * 1.5f) {
				setSizeX(-1, Gdx.graphics.getHeight() * 1.5f);
			}
			setPositionX(0.5f, 0.5f, Align.center);
		}

		/**
		 * Left empty so the normal child pass does not draw the shadow. Dialog.draw draws it
		 * through drawImmediate instead.
		 */
		@Override
		public void draw(Batch batch, float parentAlpha) {

		}

		public void drawImmediate(Batch batch, float parentAlpha) {
			// The alpha multiplies the style alpha by the shadow's animated alpha and the parent
			// alpha. For example, 0.8 × 0.5 × 1 = 0.4 halfway through a fade.
			batch.setColor(style.shadowColor.r, style.shadowColor.g, style.shadowColor.b, style.shadowColor.a * getAlpha() * parentAlpha);
			drawable.draw(batch, -OFFSET, -OFFSET, width, height);
		}
	}

	public void setStyle (DialogStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		this.style = style;
	}

	public DialogStyle getStyle() {
		return style;
	}

	/** Style class for the dialog. */
	public static class DialogStyle {
		/** Optional, can be null. */
		public String background = "dialog-bg";
		public float titleHeight = 0.032f;
		public float messageHeight = 0.027f;
		public float closeButtonSize = 0.07f;
		public float closeButtonOffset = 0.07f;
		public float loadingSpinnerSize = 0.06f;

		public String animation = "scale";
		public float animationDuration = 0.35f;

		public Label.LabelStyle titleStyle = AppSkin.getInstance().get(Label.LabelStyle.class);
		public Color titleColor = Color.WHITE;
		public Label.LabelStyle messageStyle = AppSkin.getInstance().get(Label.LabelStyle.class);
		public Color messageColor = Color.WHITE;

		public String shadow = "dialog-shadow";
		public Color shadowColor = Color.WHITE;

		public Button.ButtonStyle leftButtonStyle;
		public Button.ButtonStyle rightButtonStyle;

		public DialogStyle() {
			// Tries the named skin style first and falls back to the skin's default ButtonStyle
			// when the lookup returns null.
			if ((leftButtonStyle = AppSkin.getInstance().get("white", Button.ButtonStyle.class)) == null) leftButtonStyle = AppSkin.getInstance().get(Button.ButtonStyle.class);
			if ((rightButtonStyle = AppSkin.getInstance().get("orange", Button.ButtonStyle.class)) == null) rightButtonStyle = AppSkin.getInstance().get(Button.ButtonStyle.class);
		}

		/**
		 * Copies each field by reference, so the colour and style objects are shared with the
		 * source DialogStyle.
		 */
		public DialogStyle(DialogStyle style) {
			this.background = style.background;
			this.titleHeight = style.titleHeight;
			this.messageHeight = style.messageHeight;
			this.closeButtonSize = style.closeButtonSize;
			this.closeButtonOffset = style.closeButtonOffset;
			this.loadingSpinnerSize = style.loadingSpinnerSize;
			this.animation = style.animation;
			this.animationDuration = style.animationDuration;
			this.titleColor = style.titleColor;
			this.titleStyle = style.titleStyle;
			this.messageStyle = style.messageStyle;
			this.messageColor = style.messageColor;
			this.shadow = style.shadow;
			this.shadowColor = style.shadowColor;
			this.leftButtonStyle = style.leftButtonStyle;
			this.rightButtonStyle = style.rightButtonStyle;
		}
	}

	public boolean isShown() {
		return shown;
	}

}
