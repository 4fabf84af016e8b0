/*
 * Shows a large dialog announcing that the game is complete, with a localized title, a message and
 * an OK button. Pressing OK hides the dialog through DialogManager. The message and button text
 * are set only in onLanguageChanged, while layout places them.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class GameCompletionDialog extends LargeDialog {
    private Label message;
    private TextButton button;

    @Override
    protected void setup() {
        super.setup();

        // Created with no text; onLanguageChanged supplies it.
        addActor(message=new Label(null, Align.center, new Color(0x175F02FF), "letter"));
        message.setWrap(true);

        addActor(button=new TextButton(null,"green"));
        button.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Hides this dialog instance.
                DialogManager.getInstance().hideDialog(GameCompletionDialog.this);
            }
        });
    }

    @Override
    public void layout() {
        super.layout();

        message.setSizeX(0.85f,0.5f);
        message.setLineHeight(0.3f);
        message.setPositionX(0.5f,0.6f, Align.center);

        // Passes -1 for the height, as in the other size calls.
        button.setSizeX(0.33f, -1f);
        button.setPositionX(0.5f,0.07f, Align.bottom);
    }

    @Override
    public void onLanguageChanged(Language newLanguage) {
        super.onLanguageChanged(newLanguage);

        message.setText(L.loc("game.complete.message"));
        button.setText(L.loc("dialog.ok"));
    }

    @Override
    public String getTitle() {

        return L.loc("game.complete.title");
    }

    @Override
    String getTitleDrawable() {
        // Returns no drawable; getTitle supplies the localized title text instead.
        return null;
    }
}
