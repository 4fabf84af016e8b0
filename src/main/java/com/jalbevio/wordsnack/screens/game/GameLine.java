/*
 * Draws a curved line from the centre of the first selected letter, through each later selected
 * letter, to the current drag point. Letter centres are stored in stage coordinates, and drag
 * positions are flipped vertically against the screen height. Every change to the letters or to
 * the drag point rebuilds a Catmull-Rom spline, samples it into a path and hands that path to the
 * line drawer. No path is drawn until at least one letter has been added and one drag event has
 * arrived.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.wordsnack.util.CurvedLineDrawer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GameLine {
    private static final int LINE_SAMPLES = 70;
    private Vector2 touchPoint;
    private CatmullRomSpline<Vector2> spline = new CatmullRomSpline<>();
    private Array<Vector2> path = new Array<>();
    private Array<Vector2> letterPoints = new Array<>();

    /**
     * Captured once at construction; touchDragged subtracts the y coordinate from it to turn a
     * top-origin touch position into a bottom-origin position.
     */
    private final float topY = Gdx.graphics.getHeight();

    private CurvedLineDrawer lineDrawer;

    public GameLine() {
        lineDrawer = new CurvedLineDrawer("img/line.png");
        lineDrawer.setThickness(Gdx.graphics.getWidth() * 0.023f);
    }

    public void addLetter(Letter letter) {
        letterPoints.add(letter.localToStageCoordinates(new Vector2(letter.getWidth() / 2f, letter.getHeight() / 2f)));
        updatePath();
    }

    /**
     * At least one letter must have been added, since pop removes from the end of letterPoints.
     */
    public void removeLastLetter() {
        letterPoints.pop();
        updatePath();
    }

    public void clearLine() {
        letterPoints.clear();
        touchPoint = null;
        updatePath();
    }

    private void updatePath() {
        path.clear();
        if (letterPoints.size > 0 && touchPoint != null) {
            // A non-continuous Catmull-Rom spline only runs between its second and second-to-last
            // control points, so the first letter and the touch point are each repeated at the
            // ends to make the curve start and finish exactly on them.
            Vector2[] points = new Vector2[letterPoints.size + 3];
            points[0] = letterPoints.get(0);
            for (int i = 0; i < letterPoints.size; i++) {
                Vector2 letterCenter = letterPoints.get(i);
                points[i + 1] = letterCenter;
            }

            points[points.length - 2] = touchPoint;
            points[points.length - 1] = touchPoint;

            spline.set(points, false);

            final int segmentCount = LINE_SAMPLES;
            for (int i = 0; i < segmentCount; i++) {
                // Takes 70 samples evenly spread over t from 0 to 1, so the last sample lands on
                // the touch point.
                path.add(spline.valueAt(new Vector2(), i / (float) (segmentCount - 1)));
            }
        }
        // Called even when the path is empty, so clearing the letters or the touch point also
        // removes the drawn line.
        lineDrawer.update(path);
    }

    public void draw(com.badlogic.gdx.graphics.Camera batch) {
        lineDrawer.draw(batch);
    }

    public void touchDragged(int x, int y) {
        if (touchPoint == null) {
            // The touch point is created on the first drag and reused after that; clearLine sets
            // it back to null, which hides the line until the next drag.
            touchPoint = new Vector2();
        }

        touchPoint.set(x, topY - y);
        updatePath();
    }

    public void touchUp() {
        clearLine();
    }

    public void dispose() {
        lineDrawer.dispose();
    }
}
