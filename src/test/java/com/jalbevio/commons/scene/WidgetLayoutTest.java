/*
 * Checks relative sizing and positioning on BaseActor, the layout of the scene Table, and the
 * label placement and click handling of TextButton, all under headless libGDX. Each test builds
 * its own widgets and checks the pixel results worked out from the parent's size. Clicks are
 * simulated by firing touchDown and touchUp events straight at the actor.
 */
package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.AppBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetLayoutTest {

    @BeforeClass
    public static void startGdx() throws Exception {
        HeadlessGdx.start();
    }

    @Test
    public void sizesAndPositionsUpToTwoAreFractionsOfTheParent() {
        BaseGroup parent = new BaseGroup();
        parent.setSize(400, 200);
        BaseActor child = new BaseActor();
        parent.addActor(child);

        // A negative side follows the other one (square by default).
        child.setSizeX(0.5f, -1);
        // 0.5 of the parent width 400 gives 200, and the height -1 copies the width, also 200.
        assertEquals(200, child.getWidth(), 0.01f);
        assertEquals(200, child.getHeight(), 0.01f);
        // 3 is kept as 3 units, while 0.25 of the parent height 200 gives 50.
        child.setSizeX(3, 0.25f);
        assertEquals(3, child.getWidth(), 0.01f);
        assertEquals(50, child.getHeight(), 0.01f);

        // x is 0.5 × 400 = 200 and y is -0.5 × 200 = -100; centre alignment subtracts half of the
        // 3 × 50 size, giving 198.5 and -125.
        child.setPositionX(0.5f, -0.5f, Align.center);
        assertEquals(200 - 1.5f, child.getX(), 0.01f);
        assertEquals(-100 - 25, child.getY(), 0.01f);
    }

    @Test
    public void tableSharesSpareRoomAmongExpandingCellsAndFollowsResizedActors() {
        Table table = new Table();
        table.setSize(300, 100);
        // Every cell expands, so the spare width is shared between the two cells and the row fills
        // the 100 height.
        table.defaults().expand();
        BaseActor first = new BaseActor(), second = new BaseActor();
        first.setSize(50, 20);
        second.setSize(50, 20);
        table.add(first);
        table.add(second).left();
        table.validate();
        // Equal 50-wide actors give two 150-wide cells: first is centred at (150 - 50) / 2 = 50
        // and (100 - 20) / 2 = 40, and second starts its cell at 150.
        assertEquals(50, first.getX(), 0.01f);
        assertEquals(40, first.getY(), 0.01f);
        assertEquals(150, second.getX(), 0.01f);

        // A relative size is taken from the table and the cell follows it.
        first.setSizeX(0.1f, 0.6f);
        table.validate();
        // 0.1 × 300 = 30 wide and 0.6 × 100 = 60 high. The cells then take 30 + 110 and 50 + 110
        // of the width, so first sits at (140 - 30) / 2 = 55 and (100 - 60) / 2 = 20.
        assertEquals(60, first.getHeight(), 0.01f);
        assertEquals((140 - 30) / 2f, first.getX(), 0.01f);
        assertEquals(20, first.getY(), 0.01f);

        // Without expanding cells the rows are stacked and centred.
        Table column = new Table();
        column.setSize(100, 100);
        BaseActor top = new BaseActor(), bottom = new BaseActor();
        top.setSize(10, 10);
        bottom.setSize(30, 20);
        column.add(top).row();
        column.add(bottom);
        column.validate();
        // The rows are 10 and 20 high, 30 in all, and are centred in 100, starting at 35; the top
        // row runs from 55 up, and the 30-wide column is centred at x 35.
        assertEquals(55, top.getY(), 0.01f);
        assertEquals(35, bottom.getX(), 0.01f);
        assertEquals(35, bottom.getY(), 0.01f);
    }

    @Test
    public void textButtonPlacesItsLabelByStyleAndFiresChangeOnClick() {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.labelStyle = AppSkin.getInstance().get(Label.LabelStyle.class);
        style.fontWidth = 0.5f;
        style.fontHeight = 0.4f;
        style.left = 0.2f;
        TextButton button = new TextButton("Play", style);
        button.setSize(200, 100);
        button.validate();
        Label label = button.getLabel();
        // The label is 0.5 × 200 = 100 wide and 0.4 × 100 = 40 high; a left margin of 0.2 × 200 =
        // 40 adds 20 to the centred x of 50, and y is (100 - 40) / 2 = 30.
        assertEquals(100, label.getWidth(), 0.01f);
        assertEquals(40, label.getHeight(), 0.01f);
        // Centred, then moved right by half the left margin.
        assertEquals(50 + 20, label.getX(), 0.01f);
        assertEquals(30, label.getY(), 0.01f);

        // Actor.fire takes the event's stage from the actor, so the button is put on a stage
        // before the clicks.
        new Stage(new ScreenViewport(), AppBatch.getInstance()).addActor(button);
        int[] changes = new int[1];
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changes[0]++;
            }
        });
        click(button);
        assertEquals(1, changes[0]);
        button.setTouchable(Touchable.disabled);
        // Making the button untouchable also makes it report disabled, and the next click leaves
        // the count at 1.
        assertTrue(button.isDisabled());
        click(button);
        assertEquals(1, changes[0]);
    }

    /**
     * Fires touchDown and then touchUp at 10 units in from the actor's position, directly on the
     * actor rather than through the stage's hit test.
     */
    private static void click(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStageX(actor.getX() + 10);
            event.setStageY(actor.getY() + 10);
            actor.fire(event);
        }
    }
}
