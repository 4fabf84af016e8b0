package com.jalbevio.wordsnack.desktop;

import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.function.Predicate;

/**
 * Test harness: runs the desktop start in this process and plays steps on the render thread, each
 * repeated until it returns true; taps go through the game's own input processor. Without
 * arguments it taps Play on the start screen and prints the level screen's state once level 1 is
 * on the board and the wheel. With -Dprobe.shots=<dir>, shot(name) saves the window as a PNG.
 */
public class DesktopStartProbe {

    /**
     * Returns true when done. False runs the step again on the next tick, about 100 ms later.
     */
    public interface Step {
        boolean run();
    }

    /**
     * Shared by the watcher thread and the render thread. step() is synchronized for that reason.
     */
    private static Step[] steps;
    private static int current;
    private static long stepStartedAt;

    public static void main(String[] args) throws Exception {
        run(args, playFromStart(), () -> {
            GameScreen game = (GameScreen) ScreenManager.getInstance().getActiveScreen();
            StringBuilder wheel = new StringBuilder();
            for (Letter letter : game.getLetterBox().getLetters()) wheel.append(letter.getCharacter());
            print("LEVEL_SCREEN level=" + PlayerStatus.getInstance().getLevelProgress().level()
                    + " words=" + game.getGameBoard().getWordCount() + " wheel=" + wheel);
            return true;
        });
    }

    /** Starts the desktop launcher with the arguments and plays the steps; exits 0 after the last, 2 after 180 s. */
    public static void run(String[] launcherArgs, Step... stepsToRun) throws Exception {
        steps = stepsToRun;
        // Every 100 ms this posts step() to the render thread, so steps touch scene2d only on that
        // thread. Nothing is posted until the launcher has set Gdx.app.
        Thread watcher = new Thread(() -> {
            long end = System.currentTimeMillis() + 180_000;
            while (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (Gdx.app != null) Gdx.app.postRunnable(DesktopStartProbe::step);
            }
            // The tests look for this line to tell a run that hung from one that exited.
            print("TIMEOUT at step " + current);
            System.exit(2);
        });
        // As a daemon it keeps the JVM alive no longer than the launcher does.
        watcher.setDaemon(true);
        watcher.start();
        DesktopLauncher.main(launcherArgs);
    }

    private static synchronized void step() {
        // Ticks still posted after the last step do nothing while the exit is pending.
        if (current >= steps.length) return;
        // 0 means the step has not run yet, so elapsed() counts from the step's first tick.
        if (stepStartedAt == 0) stepStartedAt = System.currentTimeMillis();
        if (steps[current].run()) {
            current++;
            stepStartedAt = 0;
            if (current == steps.length) System.exit(0);
        }
    }

    /** Waits for the start screen, taps Play once its fade-in is over and waits for level 1's board and wheel. */
    public static Step playFromStart() {
        // An array so the lambda can record that Play was tapped, and never taps twice.
        boolean[] tapped = {false};
        return () -> {
            AbstractScreen screen = ScreenManager.getInstance().getActiveScreen();
            // Waits 2 s into the step so the start screen's fade-in is over.
            if (screen instanceof StartScreen && !tapped[0] && elapsed() > 2) {
                // The Play button rests at 30 % of the height.
                tap(Gdx.graphics.getWidth() / 2, (int) (Gdx.graphics.getHeight() * 0.7f));
                tapped[0] = true;
            }
            // Done only when level 1 has words on the board and letters on the wheel, not merely
            // when the screen changed.
            return screen instanceof GameScreen && ((GameScreen) screen).getGameBoard().getWordCount() > 0
                    && ((GameScreen) screen).getLetterBox().getLetters().size > 0;
        };
    }

    /** Seconds since the current step began. */
    public static float elapsed() {
        return (System.currentTimeMillis() - stepStartedAt) / 1000f;
    }

    public static Step pause(float seconds) {
        return () -> elapsed() >= seconds;
    }

    public static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public static void tap(int x, int y) {
        // A press and a release at the same point with pointer 0 make one tap.
        Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    /** Taps the actor at the given fraction of its size (0.5, 0.5 is its centre). */
    public static void tap(Actor actor, float fx, float fy) {
        // The input processor takes screen coordinates (y down), so the point goes local, then
        // stage, then screen.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
        actor.getStage().stageToScreenCoordinates(point);
        tap((int) point.x, (int) point.y);
    }

    public static void tap(Actor actor) {
        tap(actor, 0.5f, 0.5f);
    }

    /** The first visible actor of the dialogs', the screens' or the active screen's stage that matches. */
    public static <T extends Actor> T find(Predicate<Actor> match) {
        // Dialogs are searched first, so an actor in an open dialog wins over one beneath it.
        for (Stage stage : new Stage[]{DialogManager.getInstance().getStage(), ScreenManager.getInstance().getStage(),
                ScreenManager.getInstance().getActiveScreen().stage}) {
            Actor found = find(stage.getRoot(), match);
            // The cast is unchecked. Asking for the wrong T fails with a ClassCastException at the
            // caller.
            if (found != null) return (T) found;
        }
        return null;
    }

    /** The first visible actor whose class has the simple name. */
    public static <T extends Actor> T find(String simpleName) {
        return find(actor -> actor.getClass().getSimpleName().equals(simpleName));
    }

    private static Actor find(Actor actor, Predicate<Actor> match) {
        // An invisible actor hides its whole subtree from the search.
        if (!actor.isVisible()) return null;
        if (match.test(actor)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Saves the window as <probe.shots>/<name>.png when that setting is given. */
    public static void shot(String name) {
        String dir = System.getProperty("probe.shots");
        if (dir == null) return;
        // Reads the back buffer at its own size, which can differ from the window size. Must run
        // on the render thread.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        // Compression level 0. The image is flipped because GL framebuffer rows run bottom-up.
        PixmapIO.writePNG(Gdx.files.absolute(dir + "/" + name + ".png"), pixmap, 0, true);
        pixmap.dispose();
    }
}
