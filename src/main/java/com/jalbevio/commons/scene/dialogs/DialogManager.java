/*
 * Keeps one scene2d Stage that draws dialogs above the active screen, a registry of dialog
 * instances keyed by class, and a stack of shown dialogs whose top is hidden by Back or Escape.
 * When the stack goes from empty to non-empty, Gdx input is switched to a multiplexer of the stage
 * and this manager; when it empties again, input goes back to the active screen's processor. Alert
 * and confirm dialogs are pooled AlertDialog instances that add themselves to the stage on show
 * and are removed and freed once hidden. render must run each frame, and resize keeps the root
 * size, culling area and viewport matched to the window.
 */
package com.jalbevio.commons.scene.dialogs;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * DialogManager is responsible for showing and hiding
 * the dialogs of the game
 */
public class DialogManager extends Manager implements Localizable, InputProcessor {
	
	/** DialogManager singleton instance. */
	private static DialogManager instance;
	
	/** Pool of used AlertDialogs to reuse. */
	private final Pool<AlertDialog> alertDialogPool = new Pool<AlertDialog>() {
		// Runs only when the pool has no free instance; AlertDialog is an inner class, so each one
		// is tied to this manager's stage and pool.
		@Override
		protected AlertDialog newObject() {
			return new AlertDialog();
		}
	};
	
	/** A map of registered dialogs. */
	private final ObjectMap<Class<? extends Dialog>, Dialog> dialogs = new ObjectMap<Class<? extends Dialog>, Dialog>();
	
	/**
	 * Shown dialogs in display order; the last element is the topmost and is what hideDialog() and
	 * Back/Escape act on.
	 */
	private final Array<Dialog> dialogStack = new Array<Dialog>();
	
	/** Scene2d Stage */
	private final Stage stage;
	
	/** InputMultiplexer to use to limit input to dialogs. */
	private final InputMultiplexer input;
	
	/**
	 * Reads Gdx.graphics, so getInstance must first be called after the graphics backend exists.
	 */
	private DialogManager() {
		stage = new Stage(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), AppBatch.getInstance());
		
		// Sizes the root and sets its culling area before any dialog is added, with the same
		// values resize uses later.
		resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		// The stage comes first, so dialog actors get events before keyDown here.
		input = new InputMultiplexer(stage, this);
	}
	
	/**
	 * Get the instance of this singleton class.
	 * 
	 * @return {@code DialogManager} instance
	 */
	public static DialogManager getInstance() {
		// Lazy creation with no synchronization; callers are expected to use it from the render
		// thread.
		if(instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}
	
	/**
	 * Checks if any dialog is shown at the moment.
	 * 
	 * @return {@code true} if any dialog is shown
	 */
	public boolean isDialogShown() {
		return dialogStack.size > 0;
	}
	
	/**
	 * Registers multiple dialogs.
	 * 
	 * @param dialogClasses variable amount of dialog classes to register
	 */
	@SafeVarargs
	public final void registerDialogs(Class<? extends Dialog>... dialogClasses) {
		for(Class<? extends Dialog> dialogClass : dialogClasses) {
			registerDialog(dialogClass);
		}
	}
	
	/**
	 * Register a dialog so later it can be called.
	 * 
	 * @param dialogClass dialog class
	 */
	public <T extends Dialog>void registerDialog(Class<T> dialogClass) {
		// A class that is already registered keeps its existing instance, so duplicate
		// registrations are ignored.
		if(getDialog(dialogClass) == null) {
			try {
				// Needs an accessible no-arg constructor; on failure the stack trace is printed
				// and the class stays unregistered.
				T dialog = dialogClass.newInstance();
				dialogs.put(dialogClass, dialog);
				// Registered dialogs are added to the stage once and stay attached, unlike
				// AlertDialog, which adds itself on every show.
				stage.addActor(dialog);
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Show a Dialog.
	 * 
	 * @param dialogClass dialog class
	 */
	@SuppressWarnings("unchecked")
	public <T extends Dialog>T showDialog(Class<T> dialogClass) {
		// Alerts come from the pool, not the registry, so they must be shown through showAlert or
		// showConfirm.
		if(dialogClass == AlertDialog.class) throw new RuntimeException("Should call showAlert()!");
		Dialog dialog = getDialog(dialogClass);
		try {
			if(dialog != null) {
				// Identity search. If the dialog is already shown, it is moved to the top instead
				// of being shown again; for example, stack [A, B] and showDialog(A) gives [B, A].
				int idx = dialogStack.indexOf(dialog, true);
				if(idx >= 0) {
					dialogStack.removeIndex(idx);
					dialog.toFront();
				} else {
					dialog.show();
				}
				// Checked before the add, so input is redirected only when the first dialog
				// appears.
				if(dialogStack.size == 0) {
					limitInputToDialogs();
				}
				dialogStack.add(dialog);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Returns null for an unregistered class; the map keys each instance by its own class, so
		// the cast matches.
		return (T)dialog;
	}
	
	/**
	 * Hide a dialog. 
	 * 
	 * @param dialogClass dialog class to hide
	 */
	public <T extends Dialog>void hideDialog(Class<T> dialogClass) {
		hideDialog(getDialog(dialogClass));
	}
	
	/**
	 * Hide a dialog. 
	 * 
	 * @param dialog dialog to hide
	 */
	public <T extends Dialog>void hideDialog(T dialog) {
		if(dialog != null) {
			try {
				// removeValue does nothing if the dialog is not on the stack, but hide is still
				// called.
				dialogStack.removeValue(dialog, true);
				dialog.hide();
				// Input returns to the screen only when the last shown dialog leaves.
				if(dialogStack.size == 0) {
					removeInputLimit();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hide the topmost currently displayed dialog.
	 */
	public void hideDialog() {
		try {
			if(dialogStack.size > 0) {
				Dialog dialog = dialogStack.pop();
				dialog.hide();
				if(dialogStack.size == 0) {
					removeInputLimit();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get a registered dialog. Will return {@code null} if dialog is not registered.
	 * 
	 * @param dialogClass dialog class to return
	 * @return dialog
	 */
	@SuppressWarnings("unchecked")
	public <T extends Dialog> T getDialog(Class<T> dialogClass) {
		return (T)dialogs.get(dialogClass);
	}
	
	/**
	 * Limits input to the dialog.
	 */
	private void limitInputToDialogs() {
		Gdx.input.setInputProcessor(input);
	}
	
	/**
	 * Removes input limit.
	 */
	private void removeInputLimit() {
		// Depends on ScreenManager having an active screen whose input field is the processor to
		// restore.
		Gdx.input.setInputProcessor(ScreenManager.getInstance().getActiveScreen().input);
	}
	
	/**
	 * Reload all dialogs.
	 * 
	 * @param language new language
	 */
	@Override
	public void onLanguageChanged(Language language) {
		// Only registered dialogs are notified; pooled alerts are not in this map.
		for(Dialog dialog : dialogs.values()) {
			dialog.onLanguageChanged(language);
		}
		
		// Drops the free pooled alerts, so the next obtain builds a new AlertDialog instead of
		// reusing an old one.
		alertDialogPool.clear();
	}
	
	/**
	 * Updates the layout of dialogs.
	 * 
	 * @param width new width
	 * @param height new height
	 */
	@Override
	public void resize(int width, int height) {
		if(stage != null) {
			resizeStage(width, height);
			layout(width, height);
			
			// The minimum world size is set to the window's pixel size, so one world unit is one
			// pixel, and centering the camera puts the origin at the bottom-left corner.
			ExtendViewport viewport = (ExtendViewport) stage.getViewport();
			viewport.setMinWorldWidth(width);
			viewport.setMinWorldHeight(height);
			viewport.update(width, height, true);
		}
	}
	
	private void layout(int width, int height) {
		// Only dialogs on the stack are laid out again; hidden registered dialogs keep their old
		// layout.
		for(Dialog dialog : dialogStack) {
			dialog.onScreenResize(width, height);
		}
		
		if(AppNotification.getInstance().getPopup() != null) {
			AppNotification.getInstance().getPopup().layout();
		}
	}
	
	private void resizeStage(int width, int height) {
		stage.getRoot().setSize(width, height);
		// The culling area reaches half a screen past each edge; for 800x600 it is x -400, y -300,
		// width 1600, height 1200.
		stage.getRoot().setCullingArea(new Rectangle(-width * 0.5f, -height * 0.5f, width * 2f, height * 2f));
	}
	
	/**
	 * Dispose resources.
	 */
	@Override
	public void dispose() {
		stage.dispose();
	}
	
	/**
	 * Renders dialogs.
	 * @param delta 
	 */
	@Override
	public void render(float delta) {
		// Actions advance before drawing, so each frame shows the updated state.
		stage.act(delta);
		stage.draw();
		AppNotification.getInstance().update();
	}
	
	/**
	 * Get {@code Stage} instance currrently displayed.
	 * 
	 * @return {@code Stage}
	 */
	public Stage getStage() {
		return stage;
	}
	
	public AlertDialog showAlert(String title, String message) {
		return showAlert(title, message, null, null);
	}
	
	public AlertDialog showAlert(String title, String message, ButtonClickListener leftListener) {
		return showAlert(title, message, null, leftListener);
	}
	
	public AlertDialog showAlert(String title, String message, String leftButtonText) {
		return showAlert(title, message, leftButtonText, null);
	}
	
	/**
	 * In alert mode only the right button is visible, so the one-button text and listener given
	 * here are applied to the right button.
	 */
	public AlertDialog showAlert(String title, String message, String leftButtonText, ButtonClickListener leftListener) {
		AlertDialog dialog = alertDialogPool.obtain();
		// setConfirm also hides the left button and runs layout again.
		dialog.setConfirm(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(leftButtonText != null) dialog.setRightButtonText(leftButtonText);
		if(leftListener != null) dialog.setRightButtonListener(leftListener);
		dialog.show();
		// Follows the same input rule as showDialog. Each call obtains a separate instance, so
		// alerts can stack.
		if(dialogStack.size == 0) {
			limitInputToDialogs();
		}
		dialogStack.add(dialog);
		return dialog;
	}
	
	public AlertDialog showConfirm(String title, String message) {
		return showConfirm(title, message, null, null, null, null);
	}
	
	public AlertDialog showConfirm(String title, String message, ButtonClickListener leftListener, ButtonClickListener rightListener) {
		return showConfirm(title, message, null, null, leftListener, rightListener);
	}
	
	public AlertDialog showConfirm(String title, String message, String leftButtonText, String rightButtonText) {
		return showConfirm(title, message, leftButtonText, rightButtonText, null, null);
	}
	
	/**
	 * Null arguments keep the default "Cancel"/"OK" texts and the listener that hides the dialog.
	 */
	public AlertDialog showConfirm(String title, String message, String leftButtonText, String rightButtonText, ButtonClickListener leftListener, ButtonClickListener rightListener) {
		AlertDialog dialog = alertDialogPool.obtain();
		dialog.setConfirm(true);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(leftButtonText != null) dialog.setLeftButtonText(leftButtonText);
		if(rightButtonText != null) dialog.setRightButtonText(rightButtonText);
		if(leftListener != null) dialog.setLeftButtonListener(leftListener);
		if(rightListener != null) dialog.setRightButtonListener(rightListener);
		dialog.show();
		if(dialogStack.size == 0) {
			limitInputToDialogs();
		}
		dialogStack.add(dialog);
		return dialog;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Only the topmost dialog is hidden, and only if it allows hiding by key.
		if(keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			if(isDialogShown() && dialogStack.peek().canHideByKey()) {
				hideDialog();
			}
		} else if(Debug.isDebugMode()) {
			if(keycode == Keys.L) {
				layoutActors(stage.getActors());
				Debug.log("Refreshed layout!");
			} else if(keycode == Keys.D) {
				stage.getRoot().setDebug(!stage.getRoot().getDebug(), true);
				Debug.log("Debug drawing toggled!");
			}
		}
		// Always returns false, so no key counts as handled here.
		return false;
	}
	
	/**
	 * Recursive and depth-first: a group's children are laid out before the group itself if it is
	 * a Layout.
	 */
	private void layoutActors(Array<Actor> actors) {
		for(Actor a : actors) {
			if(a instanceof Group) {
				layoutActors(((Group)a).getChildren());
			}
			
			if(a instanceof Layout) {
				((Layout)a).layout();
			}
		}
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * Listener interface for alert dialog buttons.
	 */
	public interface ButtonClickListener {
		
		public void onClick(AlertDialog alertDialog);
		
	}
	
	/**
	 * Pooled AlertDialog class
	 */
	public class AlertDialog extends Dialog {
		
		private TextButton buttonLeft, buttonRight;
		private Label messageLabel;
		private String title;
		private ChangeListener defaultButtonListener;
		
		/**
		 * Adds itself to the stage on every use and makes the close button visible again, undoing
		 * an earlier hideClose.
		 */
		@Override
		public void show() {
			stage.addActor(this);
			close.setVisible(true);
			super.show();
		}
		
		/**
		 * After hiding, the dialog is detached and returned to the pool, so callers must not keep
		 * the reference.
		 */
		@Override
		protected void didHide() {
			super.didHide();
			remove();
			alertDialogPool.free(this);
		}
		
		@Override
		protected void setup() {
			// Builds the children once per instance; pooled reuse keeps them and only resets texts
			// and listeners.
			messageLabel = new Label(null, 1, style.messageColor, style.messageStyle);
			messageLabel.setWrap(true);
			addActor(messageLabel);
			
			// One shared listener hides this alert from either button; reset puts it back after
			// custom listeners replace it.
			defaultButtonListener = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					hideDialog(AlertDialog.this);
				}
			};
			buttonLeft = new TextButton("Cancel", style.leftButtonStyle);
			buttonLeft.addListener(defaultButtonListener);
			addActor(buttonLeft);
			
			buttonRight = new TextButton("OK", style.rightButtonStyle);
			buttonRight.addListener(defaultButtonListener);
			addActor(buttonRight);
		}
		
		public void hideClose() {
			close.setVisible(false);
		}
		
		@Override
		public void reset() {
			// Restores both buttons to the default hide listener and texts, so a reused alert does
			// not keep settings from its last use.
			super.reset();
			buttonLeft.clearListeners();
			buttonRight.clearListeners();
			buttonLeft.addListener(defaultButtonListener);
			buttonRight.addListener(defaultButtonListener);
			buttonLeft.setText("Cancel");
			buttonRight.setText("OK");
		}
		
		@Override
		public void layout() {
			super.layout();
			
			messageLabel.setSizeX(0.9f, 0.5f);
			messageLabel.setLineHeight(Gdx.graphics.getHeight() * style.messageHeight);
			messageLabel.setPositionX(0.5f, 0.55f, Align.center);
			
			// With two buttons, they sit on either side of the center with a gap from 0.48 to
			// 0.52; with one button, the right button is centered.
			if(buttonLeft.isVisible()) {
				buttonLeft.setSizeX(0.40f, 0.22f);
				buttonLeft.setPositionX(0.48f, 0.08f, Align.bottomRight);
				
				buttonRight.setSizeX(0.40f, 0.22f);
				buttonRight.setPositionX(0.52f, 0.08f, Align.bottomLeft);
			} else {
				buttonRight.setSizeX(0.40f, 0.22f);
				buttonRight.setPositionX(0.5f, 0.08f, Align.bottom);
			}
		}
		
		@Override
		public float getDialogHeight() {
			return 0.4f;
		}
		
		public void setTitle(String title) {
			this.title = title;
			titleLabel.setText(title);
		}
		
		@Override
		public String getTitle() {
			return title;
		}
		
		public void setMessage(String message) {
			messageLabel.setText(message);
		}
		
		/**
		 * Visibility of the left button decides which layout branch runs, so layout is called
		 * right away.
		 */
		public void setConfirm(boolean confirm) {
			buttonLeft.setVisible(confirm);
			layout();
		}
		
		public void setLeftButtonText(String content) {
			buttonLeft.setText(content);
		}
		
		/**
		 * clearListeners removes the default hide listener, so a custom listener must hide the
		 * alert itself if that is wanted.
		 */
		public void setLeftButtonListener(ButtonClickListener leftListener) {
			buttonLeft.clearListeners();
			buttonLeft.addListener(new ButtonClickListenerImpl(leftListener));
		}
		
		public void setRightButtonText(String content) {
			buttonRight.setText(content);
		}
		
		public void setRightButtonListener(ButtonClickListener rightListener) {
			buttonRight.clearListeners();
			buttonRight.addListener(new ButtonClickListenerImpl(rightListener));
		}
		
		/**
		 * Adapts scene2d's ChangeListener to ButtonClickListener and passes along the alert that
		 * owns the button.
		 */
		private class ButtonClickListenerImpl extends ChangeListener {
			
			private ButtonClickListener listener;
			
			public ButtonClickListenerImpl(ButtonClickListener listener) {
				this.listener = listener;
			}
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				listener.onClick(AlertDialog.this);
			}
			
		}

	}
	
}
