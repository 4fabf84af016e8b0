/*
 * Runs one spin of a bonus wheel each time the dialog is shown. The first tap on the button or the
 * wheel draws the reward from the player's bonus status and rotates the wheel so that sector stops
 * under the needle. The second tap passes the reward to the status bar's credits animation, hides
 * the dialog and requests an interstitial ad. The inner Wheel writes the outer reward field and
 * calls buttonTap, and its finishSpinning re-enables the button and throws pooled coins that fall
 * off screen and return to the pool.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.util.SizeUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardBonus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

public class DailyBonusDialog extends DefaultDialog {

	class Wheel extends BaseWidgetGroup {


		private final float SECTOR_DEGREES = 360f / 16;
		private RotateByAction rotateAction;
		private float nextSector;
		private float startRotation;

		// Members
		private BaseWidgetGroup numbersWheel;
		private WheelSection[] sections;
		private Image winOverlay;
		private Image needle;
		private Image center;
		private boolean spinning;

		public Wheel() {
			setBackground("bonus-wheel-bg");
			setTransform(true);
			setupNumbersWheel();
			setupWinOverlay();
			setupCenter();
			setupNeedle();
			addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					buttonTap();
				}
			});
		}

		private void setupNumbersWheel() {
			numbersWheel = new BaseWidgetGroup();
			numbersWheel.setTransform(true);
			numbersWheel.setBackground("bonus-wheel");
			addActor(numbersWheel);
			int[] bonusValues = PlayerStatus.getInstance().getRewardStatus().getBonus().getBonusValues();
			sections = new WheelSection[bonusValues.length];
			int sectorCount = bonusValues.length;

			for (int i = 0; i < sectorCount; i++) {
				WheelSection section = new WheelSection();
				section.setup(bonusValues[i], i);
				// Section i is turned to 90 - i*(360/n) degrees. Rotating the wheel by i*(360/n)
				// therefore brings section i back to 90, under the needle.
				section.setRotation(90 + i * (-360f / sectorCount));
				numbersWheel.addActor(section);
				sections[i] = section;
			}
		}

		public void setRandomStartPosition() {
			// A whole number of 22.5-degree steps, from 0 to 337.5, so with 16 sections the wheel
			// starts with a section centred at the top.
			startRotation = 22.5f * MathUtils.random(0, 15);
			numbersWheel.setRotation(startRotation);
		}

		private void setupWinOverlay() {
			winOverlay = new Image("bonus-wheel-win-overlay");
			addActor(winOverlay);
			winOverlay.setAlpha(0);
		}

		private void setupNeedle() {
			needle = new Image("bonus-needle");
			addActor(needle);
		}

		private void setupCenter() {
			center = new Image("bonus-center");
			addActor(center);
		}

		public void spin() {
			RewardBonus bonus = PlayerStatus.getInstance().getRewardStatus().getBonus();
			int[] bonusValues = bonus.getBonusValues();
			int randomBonusPosition = bonus.getRandomBonusPosition();
			// The reward is chosen and collected before any animation runs, so the outcome does
			// not depend on the drawing.
			reward = bonusValues[randomBonusPosition];
			bonus.collectBonus(randomBonusPosition);
			// The rotation makes three clockwise turns, undoes the start angle and adds the chosen
			// sector's offset, so the wheel ends at -1080 + (360/n)*pos. With 16 values, pos 3 and
			// a 45-degree start, the amount is -1080 - 45 + 67.5 = -1057.5 and the wheel ends at
			// -1012.5. Section 3, placed at 22.5, then sits at 90.
			rotateAction = Actions.rotateBy(-360 * 3 - startRotation + (360f / bonusValues.length * randomBonusPosition), 5, Interpolation.fade);
			numbersWheel.addAction(Actions.sequence(
					rotateAction,
					Actions.run(() -> finishSpinning())
			));
			// The first tick comes after half a sector of travel, and the threshold moves downward
			// because the amount is negative.
			nextSector = -360f / 16 / 2;
			spinning = true;
		}

		@Override
		public void layout() {
			super.layout();

			numbersWheel.setSizeX(-1, 0.83f);
			numbersWheel.setPositionX(0.5f, 0.5f, Align.center);
			numbersWheel.setOrigin(Align.center);

			winOverlay.setSizeRelative(1, 1, numbersWheel);
			winOverlay.setPositionX(0.5f, 0.5f, Align.center);

			needle.setSizeX(-1, 0.1f);
			needle.setPositionX(0.5f, 0.93f, Align.center);
			needle.setOrigin(needle.getWidth() / 2f, needle.getHeight() * 0.8f);

			center.setSizeX(-1, 0.25f);
			center.setPositionX(0.5f, 0.5f, Align.center);

			for (WheelSection section : sections) {
				section.setSizeX(0.49f, 0.15f);
				// Each section's left edge sits at the wheel centre and the section rotates about
				// that edge, so the sections fan out as spokes.
				section.setPositionX(0.5f, 0.5f, Align.left);
				section.setOrigin(Align.left);
			}
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			if (spinning) {
				// The rotation done so far is rebuilt from the action's time and interpolation, so
				// dr runs from 0 to the negative amount. At most one tick sounds per frame.
				float pct = rotateAction.getTime() / rotateAction.getDuration();
				pct = (rotateAction.getInterpolation() != null) ? rotateAction.getInterpolation().apply(pct) : pct;
				float dr = pct * rotateAction.getAmount();
				if (dr <= nextSector) {
					nextSector -= SECTOR_DEGREES;
					// Needle jerk animation
					AudioManager.getInstance().playSound(GameAudioTrack.BONUS_WHEEL_NEEDLE);
					needle.clearActions();
					needle.addAction(Actions.sequence(
							Actions.rotateTo(30f, 0.03f),
							Actions.rotateTo(0, 0.08f, Interpolation.sine)
					));
				}
			}
		}

		final void finishSpinning() {
			AudioManager.getInstance().playSound(GameAudioTrack.BONUS_END);
			startCoinExplosionEffect();
			spinning = false;
			// The angle is kept modulo 360 so the next spin can subtract it. Java's remainder
			// keeps the sign, so -1012.5 becomes -292.5.
			startRotation = numbersWheel.getRotation() % 360;
			winOverlay.addAction(Actions.fadeIn(0.5f, Interpolation.sineOut));
			button.setText(L.locU("bonus.collect"));
			button.setTouchable(Touchable.enabled);
		}

	}

	private static class WheelSection extends BaseWidgetGroup {

		private Label label;

		public WheelSection() {
			setTransform(true);
			label = new Label(16, "letter");
			addActor(label);
		}

		public void setup(int value, int index) {
			label.setText(value);
			label.setColor(index == 9 ? Color.BLACK : Color.WHITE);
			// With 16 sections this angle cancels the section's own 90 - index*22.5, leaving every
			// label at a net 180 degrees on the wheel.
			label.setRotation(90 + index * 22.5f);
		}

		@Override
		public void layout() {
			super.layout();
			label.setSizeX(0.7f, 0.5f);
			label.setPositionX(0.93f, 0.5f, Align.right);
		}
	}

	private static class Coin extends Image {

		private static final float GRAVITY = 3f;
		private static float bottomY;

		private boolean affectedByGravity;
		private float vx, vy;
		private Pool<Coin> pool;

		public Coin(Pool<Coin> pool) {
			super("credits-icon");
			this.pool = pool;
		}

		public void animateExplosion() {
			// Horizontal speed is up to 0.75 screen widths per second either way, and upward speed
			// is 0.7 to 1.5 screen heights per second.
			applyForce(MathUtils.random(-0.75f, 0.75f), 0.7f + MathUtils.random(0.8f));
		}

		private void applyForce(float vx, float vy) {
			if (SizeUtils.isLandscape()) {
				vx *= 0.5f;
				vy *= 1.05f;
			}
			affectedByGravity = true;
			this.vx = vx;
			this.vy = vy;
			toFront();
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			if (affectedByGravity) {
				// Gravity is 3 screen heights per second squared and stops once vy reaches -3,
				// which caps the fall speed. A coin launched at 1.0 stops rising after about a
				// third of a second.
				if (vy > -GRAVITY) {
					vy -= GRAVITY * delta;
				}
				// Spin and drift both scale with screen width: vx 0.5 on a 1000-pixel-wide screen
				// gives 500 pixels and 500 degrees per second.
				rotateBy(Gdx.graphics.getWidth() * vx * delta * 1);
				moveBy(Gdx.graphics.getWidth() * vx * delta, Gdx.graphics.getHeight() * vy * delta);
				// bottomY is shared by all coins. Once a coin is fully below it, the coin detaches
				// itself and goes back to the pool.
				if (getY() < bottomY - getHeight()) {
					affectedByGravity = false;
					remove();
					pool.free(this);
				}
			}
		}

	}

	private static final int EXPLOSION_ANIMATION_COIN_COUNT = 50;

	private Pool<Coin> coinPool = new Pool<Coin>() {

		@Override
		protected Coin newObject() {
			// Each explosion adds its coins to the dialog again, since a fallen coin removes itself.
			return new Coin(coinPool);
		}
	};
	private Wheel wheel;
	private TextButton button;

	private boolean spinned;
	private int reward;
	private Image background;

	@Override
	protected void setup() {
		super.setup();
		addActor(background = new Image("dialog-row"));
		addActor(wheel = new Wheel());
		addActor(button = new TextButton(null, "green"));
		button.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				buttonTap();
			}
		});
	}

	private void buttonTap() {
		// Taps during a spin are ignored. spinned tells the spin tap from the collect tap until
		// willShow resets it.
		if (!wheel.spinning) {
			if (!spinned) {
				spinned = true;
				wheel.spin();
				button.setTouchable(Touchable.disabled);
			} else {
				Vector2 point = wheel.localToStageCoordinates(new Vector2(wheel.getWidth() / 2, wheel.getHeight() / 2));
				StatusBar statusBar = (StatusBar) Navigation.getInstance().getNavigationBar();
				statusBar.showEarnCreditsAnimation(reward, point);
				reward = 0;
				DialogManager.getInstance().hideDialog(this);
				AdManager.getInstance().showInterstitial();
			}
		}
	}

	@Override
	protected void willShow() {
		super.willShow();
		spinned = false;
		wheel.setRandomStartPosition();
		button.setText(L.locU("bonus.spin"));
		AudioManager.getInstance().playSound(GameAudioTrack.BONUS_START);
	}

	@Override
	public void layout() {
		super.layout();

		wheel.setSizeX(-1, 0.67f);
		wheel.setPositionX(0.5f, 0.57f, Align.center);
		wheel.setOrigin(Align.center);

		// The background frame is the wheel size plus 3% of the dialog height on each axis, around
		// the same centre.
		final float PADDING = getHeight() * 0.03f;
		background.setSizeX(wheel.getWidth() + PADDING, wheel.getHeight() + PADDING);
		background.setPositionX(0.5f, 0.57f, Align.center);

		button.setSizeX(-1, 0.16f);
		button.setPositionX(0.5f, 0.15f, Align.center);

		// The stage origin is mapped into dialog space, so a coin below this y minus its own
		// height is off the bottom of the screen.
		Coin.bottomY = this.stageToLocalCoordinates(new Vector2()).y;
	}

	@Override
	String getTitleDrawable() {
		return "daily-bonus-title";
	}

	@Override
	protected boolean isCloseEnabled() {
		// With close and key hiding both turned off, the collect tap holds the only hide call in
		// this class.
		return false;
	}


	private void startCoinExplosionEffect() {
		for (int i = 0; i < EXPLOSION_ANIMATION_COIN_COUNT; i++) {
			Coin coin = coinPool.obtain();
			addActor(coin);
			coin.setSizeX(-1, 0.13f);
			coin.setOrigin(Align.center);
			coin.setPositionX(0.5f, 0.5f, Align.center);
			coin.animateExplosion();
		}
	}

	@Override
	protected boolean canHideByKey() {
		return false;
	}
}
