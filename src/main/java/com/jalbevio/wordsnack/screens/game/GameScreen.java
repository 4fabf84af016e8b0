/*
 * Runs the word-puzzle screen. It builds the board, letter box, footer and side buttons, loads a
 * level's progress into them, and then reacts to letters the player picks. Picked letters build up
 * in currentWord, the word display and the game line together. checkWordCompletion matches the
 * word against the level's words or the extra-word list, and checkLevelCompletion then schedules
 * the completion dialog and animations. useHint spends credits through the board and can complete
 * a word the same way. setupStage must run before loadLevel or loadCustomLevel, since both use the
 * actors it creates; showing the screen and changing language each reload the stored level.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.audio.GameAudioTrack;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.scene.dialogs.GameCompletionDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.BackgroundScreen;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;
import com.jalbevio.wordsnack.util.IOSDesignUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.SocialNetwork;

public class GameScreen extends BackgroundScreen {

    private GameBoard gameBoard;
    private LetterBox letterBox;
    private GameFooter footer;
    private AskFriendsButton askFriendsButton;
    private ExtraWordsButton extraWordsButton;

    private GameLine gameLine;

    /**
     * Progress of the level on screen, replaced by each loadLevel or loadCustomLevel call and null
     * until one of them runs.
     */
    private LevelProgress levelProgress;
    /**
     * Per-level statistics persisted through Settings. It is created when a level starts and
     * restored when one is resumed; loadCustomLevel leaves it untouched.
     */
    private LevelTracker levelTracker;
    /**
     * Letters of the word being built, in pick order, kept the same length as the word display and
     * the game line.
     */
    private StringBuffer currentWord = new StringBuffer();

    /**
     * Level to name in the next level-complete animation instead of the progress level;
     * completeLevel consumes it unless a chapter completion takes precedence.
     */
    private Level nextCustomLevel;

    @Override
    public void setupStage() {
        super.setupStage();

        /* Setup board */
        addActor(gameBoard = new GameBoard());

        /* Setup letter box */
        addActor(letterBox = new LetterBox());

        /* Setup footer */
        addActor(footer = new GameFooter());

        /* Setup ask friends Button */
        addActor(askFriendsButton = new AskFriendsButton());

        /* Setup extra words Button */
        addActor(extraWordsButton = new ExtraWordsButton());

        /* Add button labels */
        addLabel(footer.getHintButton().getLabel());
        addLabel(askFriendsButton.getLabel());
        addLabel(extraWordsButton.getLabel());

        /* Add game line */
        gameLine = new GameLine();

        /* Register for sign up events */
        FacebookManager.getInstance().registerConnectListener((connected, loggedIn) -> {
            // Reports a sign-up only when the callback says the session is both connected and
            // logged in.
            if(connected && loggedIn) Events.signUp(SocialNetwork.Facebook);
        });
    }

    /**
     * Plays a given level on a fresh custom progress instead of the player's stored one, so no
     * level-start event or tracker is recorded. Invites and extra words are hidden, and the hint
     * button drops its price and shake.
     */
    public void loadCustomLevel(Level level) {
        /* Reset the game board */
        gameBoard.reset();

        /* Load status */
        levelProgress = PlayerStatus.getInstance().createCustomLevelProgress();
        // The level's own number becomes the progress's level number.
        levelProgress.startLevel(level.getNr(), level);

        /* Update level progress */
        ((StatusBar) Navigation.getInstance().getNavigationBar()).updateLevel();

        /* Configure the board */
        gameBoard.setup(levelProgress.getWordStatuses(), levelProgress.getStars());

        /* Load level letters */
        letterBox.setupLetters(levelProgress.getCharacters());

        /* Hide invite friends */
        askFriendsButton.setVisible(false);

        /* Hide extra words */
        extraWordsButton.setVisible(false);

        /* Optimize 'hint' button */
        footer.getHintButton().optimizeForMarketing();
    }

    /**
     * Resumes the stored progress when it is this same, already started level; otherwise it starts
     * the level fresh. It then fills the board and letters and queues prompts one second later.
     */
    public void loadLevel(int level) {
        final int levelCount = LevelManager.getInstance().getLevelCount();
        // Numbers past the last level pick a random level from 1 to levelCount - 1 inclusive. For
        // example, with 500 levels a request for 501 gives 1 to 499, so the last level is never
        // chosen this way.
        if (level > levelCount) {
            level = MathUtils.random(1, levelCount - 1);
        }

        /* Reset the game board */
        gameBoard.reset();

        /* Load status */
        levelProgress = PlayerStatus.getInstance().getLevelProgress();
        // Anything other than the same started level is restarted, which resets its progress.
        final boolean continueGame = levelProgress.level() == level && levelProgress.isLevelStarted();
        if (!continueGame) {
            levelProgress.startLevel(level);

            Events.levelStarted(level);

            /* Reset level tracker */
            levelTracker = new LevelTracker(
                    level,
                    Localization.getInstance().getLanguage(),
                    PlayerStatus.getInstance().getAvailableCredits()
            );
            // Saved at once so that a later resume of this level finds the tracker in Settings.
            saveLevelTracker();
        } else {
            /* Update level tracker */
            levelTracker = Settings.getInstance().getLevelTracker();
            // A resumed level may have no saved tracker; a new one is then built with the current
            // language and credits.
            if (levelTracker == null) {
                levelTracker = new LevelTracker(
                        level,
                        Localization.getInstance().getLanguage(),
                        PlayerStatus.getInstance().getAvailableCredits()
                );
                saveLevelTracker();
            }
        }

        /* Update level progress */
        ((StatusBar) Navigation.getInstance().getNavigationBar()).updateLevel();

        /* Configure the board */
        gameBoard.setup(levelProgress.getWordStatuses(), levelProgress.getStars());

        /* Load level letters */
        letterBox.setupLetters(levelProgress.getCharacters());

        /* Show invite friends */
        askFriendsButton.setVisible(true);
        askFriendsButton.setLevel(level);

        // Shown only when the feature is available and the player has either found an extra word
        // or reached level 8.
        extraWordsButton.setVisible(ExtraWords.isAvailable() && (ExtraWords.get().getTotalFoundExtraWords() > 0 || level >= 8));
        if (ExtraWords.get().shouldReward()) {
            extraWordsButton.startRewardAnimation();
        }

        /* Show tutorials, rating, sharing, remove ads, daily bonus or notification prompts */
        final int finalLevel = level;
        // The prompts wait one second on the board's actions. finalLevel exists because level may
        // be reassigned above, so the lambda cannot capture it.
        gameBoard.addAction(Actions.delay(1f, Actions.run(() -> {
            // While levels remain, at most one of these runs: the welcome tutorial on level 1, the
            // hints tutorial on level 4 (each flagged in Settings before showing so it appears
            // once), the rate-app dialog, or a share request.
            if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
                if (finalLevel == 1 && !Settings.getInstance().hasShowedTutorial(true)) {
                    Settings.getInstance().setShowedTutorial(true);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_WELCOME);
                } else if (finalLevel == 4 && !Settings.getInstance().hasShowedTutorial(false)) {
                    Settings.getInstance().setShowedTutorial(false);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_HINTS);
                }
                else if (PlayerStatus.getInstance().getRewardStatus().shouldShowRateApp(finalLevel)) {
                    PlayerStatus.getInstance().getRewardStatus().showRateAppDialog(true);
                } else {
                    SocialManager.getInstance().askShare();
                }
            }

            // This chain is independent of the one above, so a second prompt can follow: a
            // remove-ads offer, else the daily bonus after level 7, else the notification request
            // from level 12.
            if (AdManager.getInstance().shouldAskToRemoveAds(finalLevel)) {
                AdManager.getInstance().askToRemoveAds();
            } else if (finalLevel > 7 && PlayerStatus.getInstance().getRewardStatus().getBonus().isBonusReady()) {
                DialogManager.getInstance().showDialog(DailyBonusDialog.class);
            } else if (finalLevel >= 12) {
                PushNotifications.askForNotifications();
            }
        })));
    }

    protected void addLetterToWord(Letter letterItem) {
        // Each letter goes to all three places so they stay aligned, which removeLastLetter relies
        // on.
        currentWord.append(letterItem.getCharacter());
        gameBoard.getWordDisplay().addLetter(letterItem.getCharacter());
        gameLine.addLetter(letterItem);
    }

    protected void removeLastLetter() {
        // On an empty word nothing is removed, so the display and the line are never asked to drop
        // a letter they lack.
        if (currentWord.length() > 0) {
            currentWord.deleteCharAt(currentWord.length() - 1);
            gameBoard.getWordDisplay().removeLastLetter();
            gameLine.removeLastLetter();
        }
    }

    /**
     * Returns true for any level word or extra word, whether new or already found, and false
     * otherwise. New finds are recorded and animated here.
     */
    protected boolean checkWordCompletion() {
        boolean wordFound = false;

        final String word = currentWord.toString();

        final WordStatus wordStatus = levelProgress.findWord(word);
        if (wordStatus != null) {
            // A new level word is marked complete in the progress first, then on the board.
            if (!wordStatus.completed) {
                levelProgress.completeWord(wordStatus);
                Word wordActor = gameBoard.completeWord(wordStatus.word);

                /* Add extra credits for stars */
                int extraStars = wordActor.getStars() - wordStatus.hints;
                if (extraStars > 0) {
                    int extraCredits = extraStars * Earnable.StarLetter.getReward();

                    // The credit animation starts from the word's centre, converted to stage
                    // coordinates.
                    Vector2 p = new Vector2(wordActor.getWidth() / 2f, wordActor.getHeight() / 2);
                    wordActor.localToStageCoordinates(p);
                    ((StatusBar) Navigation.getInstance().getNavigationBar()).showEarnCreditsAnimation(extraCredits, p);
                }

                /* Check for level completion */
                checkLevelCompletion();
            } else {
                // An already found level word only shows an info notification, but still counts as
                // found.
                NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.game.word"));
            }
            wordFound = true;
        } else if (ExtraWords.get().isExtraWord(word)) {
            // A repeated extra word only pops the button's bubble; a new one is recorded before it
            // is animated.
            if (ExtraWords.get().isExtraWordFound(word)) {
                // Show extra word bubble
                extraWordsButton.showBubble();
            } else {
                ExtraWords.get().setNewExtraWord(word);

                // Animate word
                gameBoard.getWordDisplay().animateExtraWord();

                GameAudioTrack soundTrack = GameAudioTrack.EXTRA_WORD;
                // On reaching a reward, the sound changes and the button's reward animation starts
                // one second later.
                if (ExtraWords.get().shouldReward()) {
                    soundTrack = GameAudioTrack.EXTRA_WORD_REWARD;
                    stage.addAction(Actions.delay(1f, Actions.run(extraWordsButton::startRewardAnimation)));
                } else {
                    // A total of one at this point means this is the first extra word, so the
                    // hidden button fades in and the extra-words tutorial follows a second later.
                    if (ExtraWords.get().getTotalFoundExtraWords() == 1) {
                        extraWordsButton.setAlpha(0f);
                        extraWordsButton.setVisible(true);
                        extraWordsButton.addAction(Actions.fadeIn(0.4f));
                        stage.addAction(Actions.delay(1f, Actions.run(() -> DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_EXTRA_WORDS))));
                    }
                }

                AudioManager.getInstance().playSound(soundTrack);
            }

            wordFound = true;
        }

        return wordFound;
    }

    protected void checkLevelCompletion() {
        // Nothing happens until every word of the level is complete.
        if (levelProgress.isLevelCompleted()) {

            if (levelProgress.level() == LevelManager.getInstance().getLevelCount()) {
                // On the last level, the game completion dialog is shown after four seconds.
                stage.addAction(Actions.delay(4, Actions.run(() -> {
                    GameCompletionDialog completionDialog = DialogManager.getInstance().showDialog(GameCompletionDialog.class);
                })));
            }

            // Read before PlayerStatus.completeLevel runs and captured for the delayed call.
            boolean chapterCompleted = Chapters.shouldRewardChapterComplete(levelProgress.level());

            PlayerStatus.getInstance().completeLevel();
            // The completion animation is delayed one second after the last word.
            stage.addAction(Actions.delay(1f, Actions.run(() -> completeLevel(chapterCompleted))));
        }
    }

    /**
     * Picks one animation: the chapter animation wins over a pending custom level, which wins over
     * the plain level-complete animation.
     */
    private void completeLevel(boolean chapterCompleted) {
        StatusBar statusBar = (StatusBar) Navigation.getInstance().getNavigationBar();
        if (chapterCompleted) {
            statusBar.showChapterCompleteAnimation(levelProgress.level());
        } else if (nextCustomLevel != null) {
            statusBar.showLevelCompleteAnimation(nextCustomLevel);
            // Cleared so the custom level is announced only once.
            nextCustomLevel = null;
        } else {
            statusBar.showLevelCompleteAnimation(levelProgress.level());
        }
    }

    /**
     * Empties the word and clears its display, animated or not, and the game line together.
     */
    protected void clearWord(boolean animated) {
        currentWord.setLength(0);
        gameBoard.getWordDisplay().hide(animated);
        gameLine.clearLine();
    }

    protected void useHint() {
        // Without enough credits for the configured hint cost, the shop opens and nothing else
        // happens.
        if (PlayerStatus.getInstance().getAvailableCredits() >= AppConfig.getInstance().getHintCost()) {

            /* Play hint sound */
            AudioManager.getInstance().playSound(GameAudioTrack.HINT);

            /* Apply hint */
            int wordIndex = gameBoard.useHint();

            // The hint counts in the tracker even when the board reports no word, and it is
            // skipped when no tracker exists.
            if (levelTracker != null) {
                levelTracker.hintsUsed++;
                saveLevelTracker();
            }

            // A negative index means the board applied the hint to no word, so the progress is not
            // updated.
            if (wordIndex >= 0) {
                /* Update hint status */
                PlayerStatus.getInstance().useHint(levelProgress.level(), wordIndex, gameBoard.getWordCount());
                WordStatus wordStatus = levelProgress.getWordStatus(wordIndex);

                /* Check if to complete the word */
                if (wordStatus.hints >= wordStatus.word.length()) {
                    levelProgress.completeWord(wordStatus);
                    gameBoard.completeWord(wordStatus.word);
                    checkLevelCompletion();
                }
            }
        } else {
            DialogManager.getInstance().showDialog(ShopDialog.class);
        }
    }

    protected void shuffleLetters() {
        letterBox.shuffleLetters();
    }

    public void setNextCustomLevel(Level nextCustomLevel) {
        this.nextCustomLevel = nextCustomLevel;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // The game line is drawn after the stage so it sits over the actors, using the stage
        // camera.
        gameLine.draw(stage.getCamera());
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        /* Get safe area insets */
        final Vector2 safeArea = IOSDesignUtils.getIOSSafeAreaInsets();

        /* Layout board */

        // Heights
        final float statusBarHeight = StatusBar.HEIGHT();
        // safeArea.x acts as the top inset here; 0.9 of it is added to the status bar height.
        final float topPadding = safeArea.x * 0.9f + statusBarHeight;
        float bottomHeight = 0;
        // Space for a banner is reserved at the bottom only when this screen shows one.
        if (hasBannerAd()) {
            bottomHeight = AdManager.getInstance().getBannerHeight() + safeArea.y;
        }
        // Integer half of the screen height minus the top padding; for example, a 2000 px screen
        // with 200 px padding allows 800 px.
        final float boardHeight = Gdx.graphics.getHeight() / 2 - topPadding;

        // The board first takes full width. If that makes it taller than allowed, it is sized by
        // the height limit instead.
        gameBoard.setSizeX(1, -1);
        if (gameBoard.getHeight() > boardHeight) {
            gameBoard.setSizeX(-1, boardHeight);
        }
        gameBoard.setPositionX(0.5f, Gdx.graphics.getHeight() - topPadding * 0.8f, Align.top);

        /* Layout footer */
        final float footerHeight = Gdx.graphics.getHeight() * 0.17f - safeArea.y * 0.4f;
        // The footer is 17% of the screen height less 0.4 of the bottom inset, and sits directly
        // on top of the banner space.
        footer.setSizeX(1, footerHeight);
        footer.setPosition(0, bottomHeight);

        /* Layout letter box */
        final float letterBoxTop = Gdx.graphics.getHeight() * 0.45f;
        // The letter box spans from 15% into the footer up to 45% of the screen height.
        final float letterBoxHeight = letterBoxTop - bottomHeight - footer.getHeight() * 0.15f;
        letterBox.setSizeX(0.9f, letterBoxHeight);
        letterBox.setPositionX(0.5f, bottomHeight + footer.getHeight() * 0.15f + safeArea.x * 0.7f, Align.bottom);

        /* Layout ask friends button*/
        final float askFriendsYPosition = Gdx.graphics.getHeight() * 0.47f + safeArea.y;
        askFriendsButton.setSizeX(0.15f, -1);
        askFriendsButton.setPositionX(0.98f, askFriendsYPosition, Align.right);

        /* Layout extra words button*/
        extraWordsButton.setSizeX(0.15f, -1);
        extraWordsButton.setPositionX(0.02f, askFriendsYPosition, Align.left);
    }

    @Override
    protected void onBannerHeightChanged(float bannerHeight) {
        super.onBannerHeightChanged(bannerHeight);

        // A banner change can arrive before setupStage has created the actors.
        if (gameBoard != null) {
            layout();
        }
    }

    @Override
    public void willShow() {
        super.willShow();

        // Every show reloads the stored level, resuming it if it was already started.
        loadLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }

    @Override
    public void didShow() {
        super.didShow();

        EventManager.getInstance().runStartActions();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The game line sees drags and releases before the stage handles them.
        gameLine.touchDragged(screenX, screenY);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        gameLine.touchUp();
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyDown(int keycode) {
        Navigation navigation = Navigation.getInstance();
        // Debug-only level stepping on desktop: the arrows move the stored level within 1 to
        // levelCount - 1, and C plays the chapter animation.
        if (Debug.isSuperUser()) {
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                int level = levelProgress.level();
                StatusBar statusBar = (StatusBar) navigation.getNavigationBar();

                if (keycode == Input.Keys.DPAD_LEFT && level > 1) {
                    levelProgress.setLevel(--level);
                    levelProgress.store();
                    statusBar.showLevelCompleteAnimation(level);
                } else if (keycode == Input.Keys.DPAD_RIGHT && level < LevelManager.getInstance().getLevelCount() - 1) {
                    levelProgress.setLevel(++level);
                    levelProgress.store();
                    statusBar.showLevelCompleteAnimation(level);
                } else if (keycode == Input.Keys.C) {
                    statusBar.showChapterCompleteAnimation(level);
                }
            }
        }
        // Escape or Back closes the extra-words overlay when it is shown, consuming the key.
        if(navigation.isInputEnabled() && (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) && ((StatusBar) navigation.getNavigationBar()).getExtraWordsOverlay().isShown()) {
            ((StatusBar) navigation.getNavigationBar()).getExtraWordsOverlay().hide();
            return true;
        }

        return super.keyDown(keycode);
    }

    private void saveLevelTracker() {
        Settings.getInstance().setLevelTracker(levelTracker);
    }

    @Override
    public boolean hasBannerAd() {
        // Judged from the stored progress, so a custom level on screen does not change it.
        return PlayerStatus.getInstance().getLevelProgress().level() >= AppConfig.getInstance().getFirstBannerLevel() || PlayerStatus.getInstance().hasCompletedAllLevels();
    }

    @Override
    public void dispose() {
        super.dispose();

        // gameLine exists only after setupStage.
        if (gameLine != null) {
            gameLine.dispose();
        }
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        // A language change reloads the stored level.
        loadLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }

    public GameBoard getGameBoard() {
        return gameBoard;
    }

    public LetterBox getLetterBox() {
        return letterBox;
    }

    public ExtraWordsButton getExtraWordsButton() {
        return extraWordsButton;
    }

    public GameLine getGameLine() {
        return gameLine;
    }
}
