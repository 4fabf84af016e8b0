package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;

import com.jalbevio.commons.HeadlessGdx;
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
        assertEquals(200, child.getWidth(), 0.01f);
        assertEquals(200, child.getHeight(), 0.01f);
        child.setSizeX(3, 0.25f);
        assertEquals(3, child.getWidth(), 0.01f);
        assertEquals(50, child.getHeight(), 0.01f);

        child.setPositionX(0.5f, -0.5f, Align.center);
        assertEquals(200 - 1.5f, child.getX(), 0.01f);
        assertEquals(-100 - 25, child.getY(), 0.01f);
    }

    @Test
    public void tableSharesSpareRoomAmongExpandingCellsAndFollowsResizedActors() {
        Table table = new Table();
        table.setSize(300, 100);
        table.defaults().expand();
        BaseActor first = new BaseActor(), second = new BaseActor();
        first.setSize(50, 20);
        second.setSize(50, 20);
        table.add(first);
        table.add(second).left();
        table.validate();
        assertEquals(50, first.getX(), 0.01f);
        assertEquals(40, first.getY(), 0.01f);
        assertEquals(150, second.getX(), 0.01f);

        // A relative size is taken from the table and the cell follows it.
        first.setSizeX(0.1f, 0.6f);
        table.validate();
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
        assertEquals(65, top.getY(), 0.01f);
        assertEquals(35, bottom.getX(), 0.01f);
        assertEquals(35, bottom.getY(), 0.01f);
    }
}
