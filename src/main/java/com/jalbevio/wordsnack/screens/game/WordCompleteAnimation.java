/*
 * Empty widget group that adds nothing to BaseWidgetGroup.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.BaseWidgetGroup;

public class WordCompleteAnimation extends BaseWidgetGroup {


}
