/*
 * Displays a long privacy-policy text in a vertically scrolling pane inside a large dialog, with a
 * button that opens the licence agreement page outside the app. setup runs the base setup first
 * and then adds the pane and button. layout runs the base layout first, so the dialog's size and
 * decor are settled before the two children are placed. The policy is a fixed English literal and
 * is not looked up through localization.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.ScrollPane;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class PrivacyPolicyDialog extends LargeDialog {

    private ScrollingText scrollPane;
    private TextButton eulaButton;

    @Override
    protected void setup() {
        // The base setup must come first: it computes the dialog size and adds the title image.
        // Actors added afterwards draw above the title.
        super.setup();

        addActor(scrollPane = new ScrollingText());
        // The button label is a fixed string, not a localized key. "red" selects the button style
        // from the skin.
        addActor(eulaButton = new TextButton("EULA", "red"));

        // ChangeListener fires when the button is activated, which is the usual libGDX way to
        // react to a button press.
        eulaButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Gdx.net.openURI hands the address to the platform, which normally opens it in an
                // external browser and leaves the game.
                Gdx.net.openURI("https://legal-terms.example/eula");
            }
        });
    }

    @Override
    public void layout() {
        // Base layout first, so the decor, title and close button are already placed when the pane
        // and button are positioned.
        super.layout();

        scrollPane.setSizeX(0.9f, 0.71f);
        // Align values 2 and 4 match libGDX's Align.top and Align.bottom. The pane hangs from near
        // the top, and the button rests near the bottom, so the two split the dialog vertically.
        scrollPane.setPositionX(0.5f, 0.95f, 2);

        eulaButton.setSizeX(-1f, 0.15f);
        eulaButton.setPositionX(0.5f, 0.05f, 4);
    }

    /**
     * Returning null makes LargeDialog show the generic "dialog-decor-front" title and use its
     * narrower title placement.
     */
    @Override
    String getTitleDrawable() {
        return null;
    }

    /**
     * Scroll pane whose only widget is a table holding one wrapped label. Scrolling is vertical
     * only, so the long text wraps to the pane's width rather than running sideways.
     */
    private static class ScrollingText extends ScrollPane {

        private Table content;
        private Label message;

        public ScrollingText() {
            super("dialog");

            content = new Table();
            // The table, not the label, is the scrolled widget, so the label's size inside the
            // table decides how far the pane can scroll.
            setWidget(content);
            // The first argument disables horizontal scrolling and the second keeps vertical
            // scrolling on.
            setScrollingDisabled(true, false);
            // Scroll bars stay visible instead of fading out, which shows the reader at once that
            // more text follows.
            setFadeScrollBars(false);

            // Black text on the dialog style's background.
            message = new Label(8, Color.BLACK);
            // 10 is libGDX's top|left (2|8), so the text starts in the upper left of the label
            // rather than being centred.
            message.setAlignment(10, 10);
            // The cell is left-aligned and expanded, so the label takes the table's free space
            // instead of shrinking to its text.
            content.add(message).left().expand();
            // Wrapping makes line breaks depend on the label's width, which sizeChanged sets each
            // time the pane is resized.
            message.setWrap(true);

            // The whole policy is one concatenated literal. Numbered sections are separated by
            // blank lines, \n marks every line break, and Unicode escapes supply typographic
            // quotation marks and a line separator. Web and mail addresses inside it are plain
            // text and are not clickable; only the EULA button opens a page. Changing the text
            // changes how far the pane scrolls, because the label is sized independently of its
            // length.
            message.setText("PRIVACY POLICY\n" +
                    "\n" +
                    "Updated on 15. August 2017\n" +
                    "\n" +
                    "1. INFORMATION WE COLLECT FROM YOU\n" +
                    "1.1. When using the App, we may collect, store and use the following kinds of personal information about you:\n" +
                    "1.1.1. information about the device from which you access the App (such as device identifier, IP address, operating system and version);\n" +
                    "1.1.2. technical information about the App you have installed (such as version);\n" +
                    "1.1.3. information about your use of the App (such amount of hint packs purchased or levels reached);\n" +
                    "1.1.4. information provided by you upon registration or subsequent preferences made by you in the App (such as e-mail address, language and avatar); and\n" +
                    "1.1.5. any other information that you choose to send to us or store in the App.\n" +
                    "Before you disclose personal information of another person to us, you must obtain that person's consent to both the disclosure and the processing of that personal information in accordance with the terms of this Agreement.\n" +
                    "\n" +
                    "2. OUR USE OF YOUR PERSONAL INFORMATION\n" +
                    "2.1. We may use your personal information to:\n" +
                    "2.1.1. administer the App;\n" +
                    "2.1.2. improve your experience by personalising the App based upon your use of the App;\n" +
                    "2.1.3. enable your use of the services available on the App and supply to you the services purchased or requested via the App;\n" +
                    "2.1.4. collect payments from you, process payments you make via the App, refund such payments and deal with complaints and queries relating to such payments and refunds;\n" +
                    "2.1.5. send you general (non-marketing) commercial communications;\n" +
                    "2.1.6. send you email notifications which you have specifically requested;\n" +
                    "2.1.7. send you our newsletter and other marketing communications relating to our business which we think may be of interest to you, by email or in-App messaging;\n" +
                    "2.1.8. deal with enquiries and complaints made by or about you relating to the App;\n" +
                    "2.1.9. keep the App secure and prevent fraud;\n" +
                    "2.1.10. ask for feedback about the App, by email or in-App messaging; and\n" +
                    "2.1.11. verify compliance with this Agreement (including monitoring messages sent through the App's messaging service).\n" +
                    "\n" +
                    "3. SURVEY SERVING TECHNOLOGY\n" +
                    "3.1. This app uses Pollfish SDK. Pollfish is an on-line survey platform, through which, anyone may conduct surveys. Pollfish collaborates with Developers of applications for smartphones in order to have access to users of such applications and address survey questionnaires to them. When a user connects to this app, a specific set of user's device data (including Advertising ID which will may be processed by Pollfish only in strict compliance with google play policies- and/or other device data) and response meta-data (including information about the apps which the user has installed in his mobile phone) is automatically sent to Pollfish servers, in order for Pollfish to discern whether the user is eligible for a survey. For a full list of data received by Pollfish through this app, please read carefully Pollfish respondent terms located at https://www.pollfish.com/terms/respondent. These data will be associated with your answers to the questionnaires whenever Pollfish sents such questionnaires to eligible users. By downloading the application you accept this privacy policy document and you hereby give your consent for the processing by Pollfish of the aforementioned data. Furthermore, you are informed that you may disable Pollfish operation at any time by using the Pollfish \u201copt out section\u201d available on Pollfish website . We once more invite you to check the respondent's terms of use, if you wish to have more detailed view of the way Pollfish works.\n" +
                    "3.2. APPLE, GOOGLE AND AMAZON ARE NOT A SPONSOR NOR ARE INVOLVED IN ANY WAY IN THIS CONTEST/DRAW. NO APPLE PRODUCTS ARE BEING USED AS PRIZES.\n" +
                    "\n" +
                    "4. DISCLOSURES\n" +
                    "4.1. We may disclose your personal information to any of our employees, agents, suppliers or subcontractors and to any member of our group of companies (this means our subsidiaries, our ultimate holding company and all its subsidiaries) insofar as reasonably necessary for the purposes set out above.\n" +
                    "4.2. In addition, we may disclose your personal information:\n" +
                    "4.2.1. to the extent that we are required to do so by any applicable law;\n" +
                    "4.2.2. in connection with any on-going or prospective legal proceedings;\n" +
                    "4.2.3. in order to establish, exercise or defend our legal rights;\n" +
                    "4.2.4. to the purchaser (or prospective purchaser) of any business or asset that we are (or are contemplating) selling; and\n" +
                    "4.2.5. to any person who we reasonably believe may apply to a court or other competent authority for disclosure of that personal information where, in our reasonable opinion, such court or authority would be reasonably likely to order disclosure of that personal information.\n" +
                    "\n" +
                    "5. INTERNATIONAL DATA TRANSFERS\n" +
                    "5.1. Information that we collect may be stored and processed in and transferred between any of the countries in which we operate in order to enable us to use the information in accordance with this Agreement.\n" +
                    "5.2. Information which you provide may be transferred to countries (including the United States) which do not have data protection laws equivalent to those in force in the European Economic Area.\n" +
                    "5.3. In addition, some information that you submit for publication on the App (such as in-App messaging) may be available for other users, subject to your preferences. We cannot prevent the use or misuse of such information by others.\n" +
                    "5.4. You expressly agree to such international transfers of personal information.\n" +
                    "\n" +
                    "6. SECURITY\n" +
                    "6.1. We take reasonable steps to secure your personally identifiable information against unauthorized access or disclosure.\n" +
                    "6.2. Information we collect may be stored or processed on computers located in any country where we do business.\n" +
                    "\n" +
                    "7. YOUR RIGHTS\n" +
                    "7.1. You may instruct us to provide you with the personal information we hold about you. Provision of such information will be free of charge once a year, and then subject to a fee.\n" +
                    "7.2. You may instruct us not to process your personal information for marketing purposes.\n" +
                    "7.3. You may instruct us to correct or update any incorrect or outdated personal information that we hold about you.\n" +
                    "7.4. For us to be able to process any instruction according to this section 4, you must supply appropriate evidence of your identity, including a correct e-mail address or user ID. The instruction must be in writing and duly signed by you.\n" +
                    "\n" +
                    "8. COOKIES\n" +
                    "8.1. The App uses cookies. A cookie is a file containing an identifier (a string of letters and numbers) that is sent by our servers to your device and is stored by the device. The identifier is then sent back to the server each time the device makes a request to the server. This enables the server to identify and track the device and use of the App.\n" +
                    "8.2. We will use cookies to:\n" +
                    "8.2.1. enable our App to recognise you when you use the App;\n" +
                    "8.2.2. keep track of your preferences in relation to your use of the App;\n" +
                    "8.2.3. keep track of you whilst you navigate the App.\n" +
                    "8.3. In some cases you may be able to reject cookies. Blocking cookies will, however, have a negative impact upon the usability of the App.\n" +
                    "\n" +
                    "9. FURTHER INFORMATION\n" +
                    "9.1. For further information regarding our End User License Agreement and regarding this Privacy Policy, you can visit this page: https://legal-terms.example/eula. You may press the button below (EULA) to get to this page.\n" +
                    "\n" +
                    "10. CONTACT\n" +
                    "If you have any questions or concerns about our privacy policies, please contact us:\n" +
                    "- Email: contact@legal-terms.example\u2028\n" +
                    "- Address: 1 Sample Street, 00000 Sampletown, Sampleland\n" +
                    "- Company Name: Sample Studio Ltd.");
        }

        @Override
        protected void sizeChanged() {
            // Runs after the base resize, so the content sizes below use the pane's new
            // dimensions.
            super.sizeChanged();

            // The content table is sized to match the pane on each resize.
            content.setSizeX(1f, 1f);
            // Unlike the other calls, the second argument here is ten times the pane's current
            // height rather than a fraction. The label's vertical size therefore scales with the
            // pane and sets the scroll range: a taller pane gives a proportionally taller label.
            message.setSizeX(0.95f, getHeight() * 10f);
        }
    }

}
