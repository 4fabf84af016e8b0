/*
 * A paged tutorial dialog: setup builds a PageScrollPane plus a Navigation row of dots, and
 * setContent fills the pane with a chosen sequence of Page widgets, rebuilds the dots and opens
 * the first page. When the pane reports a page change, the listener calls show on the new page and
 * hide on every other page, fades the dialog title to that page's titleKey and moves the
 * highlighted dot. Each Page keeps a description label near its bottom with demo widgets above it,
 * and tutorial variants add a green button that hides the whole dialog through DialogManager.
 * setup must run before setContent, which uses both pane and navigation.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.audio.AudioTrack;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.SizeUtils;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.PageScrollPane;
import com.jalbevio.wordsnack.screens.game.AskFriendsButton;
import com.jalbevio.wordsnack.screens.game.GameBoard;
import com.jalbevio.wordsnack.screens.game.HintButton;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.ShuffleButton;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.WordStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import static com.jalbevio.commons.scene.actions.Actions.color;
import static com.jalbevio.commons.scene.actions.Actions.fadeIn;
import static com.jalbevio.commons.scene.actions.Actions.fadeOut;

public class TutorialDialog extends DefaultDialog {

    /**
     * Picks the page set built by setContent: the three TUTORIAL_ values give short sequences with
     * the dots hidden, while HOW_TO_PLAY gives the full sequence with the dots shown.
     */
    public enum Content {TUTORIAL_WELCOME, TUTORIAL_HINTS, TUTORIAL_EXTRA_WORDS, HOW_TO_PLAY}

    private Navigation navigation;
    private PageScrollPane pane;
    /**
     * Localization key shown in titleLabel; it starts as the intro title and is replaced by the
     * key of whichever page the pane reports as current.
     */
    private String currentTitleKey;

    @Override
    protected void setup() {
        super.setup();
        currentTitleKey = "game.tutorial.intro.title";
        titleLabel.setWrap(true);

        pane = new PageScrollPane();
        // The listener reads the navigation field when it fires, not when it is registered, so it
        // works as long as no page change is reported before navigation is assigned below.
        pane.setOnPageChangeListener((pageIndex, group) -> {
            Page page = (Page) group;
            page.show();

            // Every page except the new one gets hide, compared by reference, so a jump over
            // several pages (a dot click from page 0 to page 3) still fades out page 0's button
            // and not only the page directly before.
            for (int i = 0; i < pane.getPageCount(); i++) {
                Page otherPage = (Page) pane.getPage(i);
                if (otherPage != page) {
                    otherPage.hide();
                }
            }

            currentTitleKey = page.titleKey;
            updateTitle();
            navigation.setPage(pageIndex);
        });
        addActor(pane);

        // Navigation holds the same pane, so a dot click calls pane.showPage, which brings control
        // back through the listener above to recolour the dots.
        addActor(navigation = new Navigation(pane));
    }

    public void setContent(Content content) {
        // Dropping the previous pages first keeps repeated calls from stacking one content set on
        // top of another.
        pane.clearPages();

        switch (content) {
            case TUTORIAL_WELCOME:
                pane.addPage(new PageHowToPlay(true));
                pane.addPage(new PageCorrectWords(true));
                navigation.setVisible(false);
                break;

            case TUTORIAL_HINTS:
                pane.addPage(new PageHints());
                pane.addPage(new PageAskFriends(true));
                navigation.setVisible(false);
                break;

            case TUTORIAL_EXTRA_WORDS:
                pane.addPage(new PageExtraWords(true));
                navigation.setVisible(false);
                break;

            case HOW_TO_PLAY:
                pane.addPage(new PageHowToPlay(false));
                pane.addPage(new PageCorrectWords(false));
                pane.addPage(new PageHints());
                // HOW_TO_PLAY therefore has six pages when extra words are available and five
                // otherwise, and the dot count follows whichever it is.
                if (ExtraWords.isAvailable()) {
                    pane.addPage(new PageExtraWords(false));
                }
                pane.addPage(new PageAskFriends(false));
                pane.addPage(new PageContact());
                navigation.setVisible(true);
                break;
        }

        // Must run after the pages are added, because update builds one dot per page currently in
        // the pane.
        navigation.update();
        pane.showPage(0);
        pane.updateVisualScroll();
    }

    private void updateTitle() {
        // Fades to the localized text over 0.2 seconds instead of swapping it at once.
        titleLabel.fadeText(L.loc(currentTitleKey), 0.2f);
    }

    @Override
    public void layout() {
        super.layout();
        // getTitleDrawable returns null, so the base title is hidden on every layout and
        // titleLabel carries the page title instead.
        title.setVisible(false);

        titleLabel.setSizeX(0.9f, 0.15f);
        titleLabel.setLineHeight(0.5f);
        titleLabel.setPositionX(0.5f, 0.99f, Align.top);

        pane.setSizeX(0.9f, 0.79f);
        pane.setPositionX(0.5f, 0.47f, Align.center);

        // The dot row is narrower in landscape, 0.2 against 0.25.
        navigation.setSizeX(SizeUtils.isLandscape() ? 0.2f : 0.25f, 0.03f);
        navigation.setPositionX(0.5f, 0.11f, Align.center);

        // Raising the pane first and then titleLabel leaves the title drawn above the pane where
        // they overlap.
        pane.toFront();
        titleLabel.toFront();
    }

    @Override
    String getTitleDrawable() {
        return null;
    }

    /**
     * Shows a non-interactive letter box over a background image; the intro flag changes only the
     * title key.
     */
    private static class PageHowToPlay extends Page {

        private Image background;
        private LetterBox letterBox;

        public PageHowToPlay(boolean intro) {
            super(intro ? "game.tutorial.intro.title" : "game.tutorial.page1.title",
                    "game.tutorial.page1.message");

            addActor(background = new Image("tutorial-letters-bg"));
            addActor(letterBox = new LetterBox());
            // The box is a demonstration, so touches are disabled to keep it from reacting like
            // the in-game letter box.
            letterBox.setTouchable(Touchable.disabled);
        }

        @Override
        public void layout() {
            super.layout();

            background.setSizeX(-1, 0.6f);
            background.setPositionX(0.5f, 0.68f, Align.center);

            letterBox.setSizeRelative(0.9f, 0.9f, background);
            letterBox.setPositionX(0.5f, 0.68f, Align.center);
        }

        @Override
        public void show() {
            // Layout runs first so the box already has its size and position when setupLetters is
            // called.
            layout();

            letterBox.setupLetters(L.locU("word"));
        }

        @Override
        public void hide() {
        }
    }

    /**
     * Shows a demo board with sample correct words; in tutorial mode it adds a play button that
     * closes the dialog.
     */
    private static class PageCorrectWords extends Page {

        private GameBoard gameBoard;
        private TextButton playButton;

        private boolean tutorial;

        public PageCorrectWords(boolean tutorial) {
            super("game.tutorial.page2.title", "game.tutorial.page2.message");

            this.tutorial = tutorial;

            addActor(gameBoard = new GameBoard());

            addActor(playButton = new TextButton(L.loc("menu.button.play"), "green"));
            // The button exists in both modes but is visible only in tutorial mode, so show and
            // hide still run their fades on it otherwise.
            playButton.setVisible(tutorial);
            playButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            // In tutorial mode the board is smaller (0.47 against 0.5) and higher (0.75 against
            // 0.7) to leave room for the play button below.
            gameBoard.setSizeX(-1, tutorial ? 0.47f : 0.5f);
            gameBoard.setPositionX(0.5f, tutorial ? 0.75f : 0.7f, Align.center);

            playButton.setSizeX(-1, 0.22f);
            playButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                // Lifts the description's bottom edge from the base 0.09 to 0.21 so it sits above
                // the play button centred at 0.11.
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }

        @Override
        public void show() {
            // Resetting before setup makes each show rebuild the demo board from scratch rather
            // than add to what an earlier visit left.
            gameBoard.reset();

            List<WordStatus> correctWords = new ArrayList<>();
            correctWords.add(new WordStatus("DA"));
            correctWords.add(new WordStatus("DAS"));
            gameBoard.setup(correctWords, 3);

            // Alpha is zeroed and pending actions cleared before fading in, so a fadeOut still
            // running from an earlier hide cannot fight the new fadeIn.
            playButton.setAlpha(0);
            playButton.clearActions();
            playButton.addAction(fadeIn(0.3f));
        }

        @Override
        public void hide() {
            playButton.clearActions();
            playButton.addAction(fadeOut(0.3f));
        }

        /**
         * The button label is set once in the constructor, so it has to be refreshed here when the
         * language changes.
         */
        @Override
        public void onLanguageChanged(Language lang) {
            super.onLanguageChanged(lang);
            playButton.setText(L.loc("menu.button.play"));
        }
    }

    /**
     * Shows the hint and shuffle buttons as static, non-touchable pictures; with nothing to
     * animate, show and hide do nothing.
     */
    private static class PageHints extends Page {

        private HintButton hintButton;
        private ShuffleButton shuffleButton;

        public PageHints() {
            super("game.tutorial.page3.title", "game.tutorial.page3.message");

            addActor(hintButton = new HintButton());
            hintButton.setTouchable(Touchable.disabled);

            addActor(shuffleButton = new ShuffleButton());
            shuffleButton.setTouchable(Touchable.disabled);
        }

        @Override
        public void layout() {
            super.layout();

            hintButton.setSizeX(-1, 0.36f);
            // Right-aligning one button at 0.47 and left-aligning the other at 0.53 puts them side
            // by side with a gap of 0.06 around the centre.
            hintButton.setPositionX(0.47f, 0.65f, Align.right);

            shuffleButton.setSizeX(-1, 0.36f);
            shuffleButton.setPositionX(0.53f, 0.65f, Align.left);
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    }

    /**
     * Shows the extra-words basket; the tutorial flag selects both the title and the message keys
     * and reveals a continue button that closes the dialog.
     */
    private static class PageExtraWords extends Page {

        private Image basket;
        private TextButton playButton;
        private boolean tutorial;

        public PageExtraWords(boolean tutorial) {
            super(tutorial ? "game.tutorial.extra_words.title" : "game.tutorial.page4.title",
                    tutorial ? "game.tutorial.extra_words.message" : "game.tutorial.page4.message");

            this.tutorial = tutorial;

            addActor(basket = new Image("extra-words-basket"));

            addActor(playButton = new TextButton(L.loc("dialog.continue"), "green"));
            playButton.setVisible(tutorial);
            playButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            // In tutorial mode the basket is smaller and higher (0.5 at 0.72 against 0.6 at 0.68)
            // to make room for the continue button.
            basket.setSizeX(-1, tutorial ? 0.5f : 0.6f);
            basket.setPositionX(0.5f, tutorial ? 0.72f : 0.68f, Align.center);

            playButton.setSizeX(-1, 0.22f);
            playButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }

        @Override
        public void show() {
            playButton.setAlpha(0);
            playButton.clearActions();
            playButton.addAction(fadeIn(0.3f));
        }

        @Override
        public void hide() {
            playButton.clearActions();
            playButton.addAction(fadeOut(0.3f));
        }
    }

    /**
     * Shows a non-touchable ask-friends button with its text hidden; in tutorial mode a continue
     * button below closes the dialog.
     */
    private static class PageAskFriends extends Page {

        private AskFriendsButton askFriendsButton;
        private TextButton continueButton;
        private boolean tutorial;

        public PageAskFriends(boolean tutorial) {
            super("game.tutorial.page5.title", "game.tutorial.page5.message");

            this.tutorial = tutorial;

            addActor(askFriendsButton = new AskFriendsButton());
            askFriendsButton.setTouchable(Touchable.disabled);
            askFriendsButton.hideText();

            addActor(continueButton = new TextButton(L.loc("dialog.continue"), "green"));
            continueButton.setVisible(tutorial);
            continueButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            askFriendsButton.setSizeX(-1, 0.36f);
            // Tutorial mode places the icon higher, at 0.8 against 0.7, since the description is
            // moved up above the continue button.
            askFriendsButton.setPositionX(0.5f, tutorial ? 0.8f : 0.7f, Align.center);

            continueButton.setSizeX(-1, 0.22f);
            continueButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }

        @Override
        public void show() {
            continueButton.setAlpha(0);
            continueButton.clearActions();
            continueButton.addAction(fadeIn(0.3f));
        }

        @Override
        public void hide() {
            continueButton.clearActions();
            continueButton.addAction(fadeOut(0.3f));
        }

        @Override
        public void onLanguageChanged(Language lang) {
            super.onLanguageChanged(lang);
            continueButton.setText(L.loc("dialog.continue"));
        }
    }

    /**
     * Offers a contact button that opens an email draft through AppUtils with a fixed recipient,
     * the default subject and a fixed body line.
     */
    private static class PageContact extends Page {

        private TextButton contactButton;

        public PageContact() {
            super("game.tutorial.page6.title", "game.tutorial.page6.message");

            contactButton = new TextButton(L.loc("dialog.settings.contact"), "red");
            addActor(contactButton);
            contactButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    AppUtils.writeEmail("support@app.example", AppUtils.getDefaultEmailSubject(),
                            "Please write in English.");
                }
            });
        }

        @Override
        public void layout() {
            super.layout();

            contactButton.setSizeX(-1, 0.3f);
            contactButton.setPositionX(0.5f, 0.65f, Align.center);
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    }

    /**
     * Base for every page: it stores the title key read by the dialog's page listener and owns the
     * description label placed along the page's bottom.
     */
    private static abstract class Page extends BaseWidgetGroup {

        private String descriptionKey;
        public String titleKey;
        Label descriptionLabel;

        /**
         * The second argument is a localization key, not display text; it is resolved in
         * onLanguageChanged.
         */
        public Page(String titleKey, String description) {
            this.titleKey = titleKey;
            this.descriptionKey = description;

            // Created with null text; the localized description is filled in by onLanguageChanged,
            // not here.
            descriptionLabel = new Label(null, Align.center, new Color(0x175f02ff), "letter");
            descriptionLabel.setWrap(true);
            addActor(descriptionLabel);
        }

        /**
         * Hook for format arguments of the description; it returns null here, and no page in this
         * class overrides it.
         */
        Object[] getDescriptionArgs() {
            return null;
        }

        @Override
        public void layout() {
            super.layout();

            descriptionLabel.setSizeX(0.95f, 0.31f);
            descriptionLabel.setLineHeight(0.2f);
            // Default bottom edge at 0.09; tutorial variants with a button move it up to 0.21
            // after calling this.
            descriptionLabel.setPositionX(0.5f, 0.09f, Align.bottom);
        }

        @Override
        public void onLanguageChanged(Language lang) {
            super.onLanguageChanged(lang);
            descriptionLabel.setText(L.loc(descriptionKey, getDescriptionArgs()));
        }

        public abstract void show();

        public abstract void hide();
    }

    /**
     * A row of dots, one per pane page, that highlights the current page with a colour tween and
     * jumps the pane to a page when a dot is tapped.
     */
    private static class Navigation extends Table {

        private static final Color ON_COLOR = new Color(0xdc3209ff);
        private static final Color OFF_COLOR = new Color(0x104301ff);

        private final PageScrollPane pane;
        /**
         * Kept parallel to the table's children so a page index maps straight to its dot.
         */
        private final Array<BaseWidgetGroup> circles;
        /**
         * Starts at 0 and keeps the previous content's value across update, which is why setPage
         * checks it against circles.size.
         */
        private int currentPage;

        public Navigation(PageScrollPane pane) {
            circles = new Array<BaseWidgetGroup>();
            this.pane = pane;

            // Expanding every cell spreads the dots across the whole width of the row.
            defaults().expand();
        }

        public void update() {
            // Both the dot list and the table cells are cleared so the rebuild matches the new
            // page count exactly.
            circles.clear();
            clearChildren();

            for (int index = 0; index < pane.getPageCount(); index++) {
                BaseWidgetGroup circle = new BaseWidgetGroup();
                circle.setBackground("circle");
                // The first dot starts highlighted, so setPage(0) below has nothing to change when
                // currentPage is already 0.
                circle.setColor(index == 0 ? ON_COLOR : OFF_COLOR);

                BaseWidget circleTouchBounds = new BaseWidget();
                circleTouchBounds.setTouchable(Touchable.enabled);
                circle.addActor(circleTouchBounds);
                // The touch area is stored as the dot's user object so layout can find it again
                // without searching children.
                circle.setUserObject(circleTouchBounds);
                final int page = index;
                circleTouchBounds.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Only the pane is moved here; the dot colours change when the pane's page
                        // listener calls setPage.
                        pane.showPage(page);
                        AudioManager.getInstance().playSound(AudioTrack.DEFAULT_CLICK_AUDIO_TRACK);
                    }
                });

                add(circle);
                circles.add(circle);
            }
            // If the previous content ended on another page, this moves the highlight back to the
            // first dot.
            setPage(0);
        }

        @Override
        public void layout() {
            super.layout();

            for (BaseWidgetGroup circle : circles) {
                circle.setSizeX(-1, 1);

                BaseWidget circleTouchBounds = (BaseWidget) circle.getUserObject();
                // The touch area is 2.5 times the dot on each side and centred on it, which makes
                // the small dots easier to tap.
                circleTouchBounds.setSizeRelative(2.5f, 2.5f, circle);
                circleTouchBounds.setPositionX(0.5f, 0.5f, Align.center);
            }

            resizeCells();
        }

        public void setPage(int page) {
            // Asking for the current page again does nothing, so no tween restarts.
            if (currentPage != page) {
                // After a rebuild with fewer pages the old index can be past the end, for example
                // 3 when only 2 dots remain; the guard skips fading a dot that no longer exists.
                if (currentPage < circles.size) {
                    getCircle(currentPage).clearActions();
                    getCircle(currentPage).addAction(color(OFF_COLOR, 0.3f));
                }

                currentPage = page;
                // Clearing first stops a tween still running from a quick earlier change from
                // pulling the dot back toward the other colour.
                getCircle(currentPage).clearActions();
                getCircle(currentPage).addAction(color(ON_COLOR, 0.3f));
            }
        }

        private BaseWidgetGroup getCircle(int index) {
            return circles.get(index);
        }
    }
}
