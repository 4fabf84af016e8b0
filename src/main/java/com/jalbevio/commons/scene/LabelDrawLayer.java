/*
 * Draws registered labels itself, so they appear at this actor's place in the draw order. Adding a
 * label marks it as owned, which makes the label's own draw only record its alpha. act stores each
 * label's stage position, shifted by the offset of a Button among its three nearest ancestors.
 * draw moves each visible label there for the call when the parent is not transformed.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;

public class LabelDrawLayer extends Actor {
    /**
     * Stage position per label, recomputed in act. Negative size is placed until the first act.
     */
    private final ObjectMap<Label, Vector2> labels = new ObjectMap<>();

    public void addLabel(Label label) {
        labels.put(label, new Vector2(-label.getWidth(), -label.getHeight()));
        label.setLayer(this);
    }

    public void removeLabel(Label label) {
        labels.remove(label);
        label.setLayer(null);
    }

    public void clearLabels() {
        for (Label label : labels.keys()) {
            label.setLayer(null);
        }
        labels.clear();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (ObjectMap.Entry<Label, Vector2> entry : labels.iterator()) {
            // Zeroed first because the vector is converted in place from the label's local origin.
            entry.key.localToStageCoordinates(entry.value.setZero());

            // Offset the label by the pressed, disabled or unpressed offset of a button up to three parents above
            Group parent = entry.key.getParent();
            // Checks the parent, grandparent and great-grandparent; the first Button found
            // applies. Offsets are fractions of its size: width 100 with pressedOffsetX 0.02 gives
            // 2 px.
            for (int i = 2; i >= 0; i--) {
                if (parent instanceof Button) {
                    Button button = ((Button) parent);
                    if (button.isPressed() && !button.isDisabled())
                        entry.value.add(button.getWidth() * button.style.pressedOffsetX, button.getHeight() * button.style.pressedOffsetY);
                    else if (button.isDisabled())
                        entry.value.add(button.getWidth() * button.style.disabledOffsetX, button.getHeight() * button.style.disabledOffsetY);
                    else
                        entry.value.add(button.getWidth() * button.style.unpressedOffsetX, button.getHeight() * button.style.unpressedOffsetY);
                    break;
                } else if (parent != null)
                    parent = parent.getParent();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // This layer must have a parent.
        float parentX = getParent().getX();
        float parentY = getParent().getY();
        boolean transform = getParent().isTransform();
        for (ObjectMap.Entry<Label, Vector2> entry : labels.iterator()) {
            Label label = entry.key;
            if (label.isVisible()) {
                float labelX = label.getX();
                float labelY = label.getY();
                // The label's real position is saved and put back after drawing, so its layout is
                // unchanged.
                if (!transform) label.setPosition(entry.value.x - parentX, entry.value.y - parentY);
                if (label.ignoresParentAlpha())
                    label.drawFromLayer(batch, 1);
                else
                    label.drawFromLayer(batch, parentAlpha);
                if (!transform) label.setPosition(labelX, labelY);
            }
        }
    }
}
