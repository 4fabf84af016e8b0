/*
 * Horizontal pager: pages sit side by side in one Table row inside the scroll pane, and each page
 * change scrolls to currentPage times the pane width. A drag moves at most one page, the arrow
 * buttons step one page, and showPage jumps to any page. Each of these paths calls updateArrows to
 * fade the arrows at the ends and then notifies the listener. Pages are resized to the pane
 * whenever its size changes, and fling scrolling is turned off.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.audio.AudioTrack;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.ScrollPane;
import com.jalbevio.commons.scene.Table;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PageScrollPane extends ScrollPane {

	public static interface OnPageChangeListener {
		public void onPageChange(int pageNumber, BaseWidgetGroup page);
	}
	
	private final Array<BaseWidgetGroup> pages = new Array<BaseWidgetGroup>();
	private final Table content = new Table();
	private int currentPage;
	private Arrow previous, next;
	
	private OnPageChangeListener listener;
	
	public PageScrollPane() {
		setWidget(content);
		setSmoothScrolling(true);
		setupArrows();
	}
	
	private void setupArrows() {
		previous = new Arrow(false);
		addActor(previous);
		
		next = new Arrow(true);
		addActor(next);
		
		if (pages.size > 0) {
			next.setAlpha(1);
			next.setTouchable(Touchable.enabled);
		}
	}
	
	/**
	 * Ignores out-of-range pages; the listener is optional.
	 */
	private void changedPage(int newPage) {
		if (newPage >= 0 && newPage < pages.size) {
			BaseWidgetGroup page = pages.get(newPage);
			if (listener != null) {
				listener.onPageChange(newPage, page);
			}
		}
	}
	
	/** Get the page */
	public BaseWidgetGroup getPage(int index) {
		if (index < 0 || index >= pages.size) {
			throw new IndexOutOfBoundsException();
		}
		return pages.get(index);
	}
	
	public int getPageCount() {
		return pages.size;
	}
	
	/** Add a page */
	public BaseWidgetGroup addPage(BaseWidgetGroup page) {
		// A pane with no size yet leaves the page as it is, and sizeChanged sizes every page once
		// the pane gets a size.
		if (getWidth() != 0 && getHeight() != 0) {
			page.setSize(getWidth(), getHeight());
		}
		pages.add(page);
		content.add(page);
		// Passes the current language to the new page at once.
		page.onLanguageChanged(Localization.getInstance().getLanguage());
		return page;
	}
	
	public void clearPages() {
		pages.clear();
		content.clear();
	}
	
	private void updateArrows() {
		// Each arrow fades over 0.3 s, and its touchability changes only after the fade, so a
		// fading-out arrow can still be tapped until it is gone. With a single page, both arrows
		// hide.
		if (currentPage == 0) {
			previous.clearActions();
			previous.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.touchable(Touchable.disabled)));
		} else {
			previous.clearActions();
			previous.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.touchable(Touchable.enabled)));
		}
		if (currentPage == pages.size - 1) {
			next.clearActions();
			next.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.touchable(Touchable.disabled)));
		} else {
			next.clearActions();
			next.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.touchable(Touchable.enabled)));
		}
	}

	@Override
	protected void onDragged(float deltaX, float deltaY) {
		// A drag of 5% of the width turns the page. At width 800, a deltaX of -40 or less goes
		// forward, +40 or more goes back, and anything smaller snaps back to the current page.
		float move = getWidth() * 0.05f;
		if (deltaX <= -move) {
			showNextPage();
		} else if (deltaX >= move) {
			showPreviousPage();
		} else {
			scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
		}
	}
	
	private void showNextPage() {
		// On the last page nothing happens: no scroll, no arrow update and no callback.
		if (currentPage < pages.size - 1) {
			currentPage++;
			scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
			updateArrows();
			changedPage(currentPage);
		}
	}
	
	private void showPreviousPage() {
		if (currentPage > 0) {
			currentPage--;
			scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
			updateArrows();
			changedPage(currentPage);
		}
	}
	
	/**
	 * Unlike the drag and arrow paths, an out-of-range page throws here instead of being ignored.
	 */
	public void showPage(int page) {
		if (page < 0 || page >= pages.size) {
			throw new IndexOutOfBoundsException();
		}
		currentPage = page;
		scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
		updateArrows();
		changedPage(currentPage);
	}
	
	/** Get the current page number */
	public int getCurrentPage() {
		return currentPage;
	}
	
	@Override
	public void layout() {
		super.layout();
		
		previous.setSizeX(0.12f, -1f);
		previous.setOrigin(Align.center);
		previous.setPositionX(0.03f, 0.6f, Align.center);
		
		next.setSizeX(0.12f, -1f);
		next.setOrigin(Align.center);
		next.setPositionX(0.97f, 0.6f, Align.center);
		
		// Repeated on each layout so the arrow state and scroll offset follow a new width.
		updateArrows();
		scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		
		//Never fling from touch
		flingMinDistance = Integer.MAX_VALUE;
		
		for (BaseWidgetGroup page : pages) {
			page.setSize(getWidth(), getHeight());
		}
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}
	
	private class Arrow extends BaseWidgetGroup {
		
		private Image image;
		
		public Arrow(boolean right) {
			image = new Image(right ? "arrow-right" : "arrow-left");
			addActor(image);
			
			setAlpha(0);
			setTouchable(Touchable.disabled);
			
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// event.stop keeps the tap from reaching the scroll pane, and returning false
					// means this arrow gets no further events from the same touch.
					if (right) {
						showNextPage();
					} else {
						showPreviousPage();
					}
					AudioManager.getInstance().playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);
					event.stop();
					return false;
				}
			});
		}
		
		@Override
		public void layout() {
			super.layout();
			image.setSizeX(-1f, 0.4f);
			image.setOrigin(Align.center);
			image.setPositionX(0.5f, 0.5f, Align.center);
		}
		
		@Override
		public float getAutoWidth(float parentHeight) {
			return image.getAutoWidth(parentHeight);
		}
		
		@Override
		public float getAutoHeight(float parentWidth) {
			return image.getAutoHeight(parentWidth);
		}
	}

}
