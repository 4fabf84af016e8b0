/*
 * Draws a framed user avatar, insetting the avatar by a thickness derived from the frame's scale
 * and height. The default avatar, frame and thickness are static, loaded by the first constructor
 * and shared by every later instance; setUserId sets the id and the loaded flag, which reset
 * clears.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatchDrawable;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class FacebookUserImage extends BaseWidget {
	private static Drawable defaultAvatar,frame;
	private static float frameThickness;
	
	private Drawable avatar;
	private String id;
	private boolean picLoaded;
	private int tryCount;
	private static final int MAX_TRIES = 20;
		
	public FacebookUserImage () {
		if (defaultAvatar == null) defaultAvatar = AppSkin.getInstance().getDrawable("avatar-default");
		avatar = defaultAvatar;
        if (frame == null) {
            frame = AppSkin.getInstance().getDrawable("avatar-frame");
            // The skin's avatar-frame must be a ScaledNinePatchDrawable or the cast throws. Scale
            // 2 and min height 10 give a thickness of 9.4.
            frameThickness = ((ScaledNinePatchDrawable)frame).getScale() * frame.getMinHeight() * 0.47f;
        }
	}
	
	public void setAvatar (Drawable avatar) {
		this.avatar = avatar;
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		final float x = getX(), y = getY(), width = getWidth(), height = getHeight();
		frame.draw(batch, x, y, width, height);
        // Frame first, then the avatar on top, shrunk by the thickness on every side: a 100-wide
        // widget with thickness 9.4 leaves 81.2.
        avatar.draw(batch, x + frameThickness, y + frameThickness, width - 2*frameThickness, height - 2*frameThickness);
	}
	
	public void setUserId(String pid) {
		id = pid;
		tryCount = 0;
		// A null id or "0" means no user: the default avatar is shown and the picture counts as
		// loaded.
		if (id != null && !id.equals("0")) {
			picLoaded = false; 
			tryRequest();
		} else {
			avatar = defaultAvatar;
			picLoaded = true;
		}
	}
    
    private void tryRequest() {
    	tryCount++;
    	// only counts the attempt; no request is sent
    	if (tryCount < MAX_TRIES) {
    	}    	
    }
	
	public String getUserId () {
		return id;
	}

	@Override
	public void reset() {
		picLoaded = false;		
	}

	public boolean isPicLoaded() {
		return picLoaded;
	}
	
    @Override
    public float getAutoWidth(float height) {
        return height;
    }

    @Override
    public float getAutoHeight(float width) {
        return width;
    }
}
