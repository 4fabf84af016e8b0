package com.jalbevio.wordsnack.desktop;

import static com.jalbevio.wordsnack.desktop.DesktopStartProbe.*;

import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.scene.dialogs.*;

import java.util.ArrayList;
import java.util.List;

public class DesktopDialogProbe {

    public static void main(String[] args) throws Exception {
        List<Step> steps = new ArrayList<>();
        steps.add(playFromStart());
        steps.add(pause(2));
        steps.add(() -> { shot("tutorial-welcome"); DialogManager.getInstance().hideDialog(); return true; });
        for (Class<? extends Dialog> c : List.of(ShopDialog.class, FreeCoinsDialog.class, DailyBonusDialog.class, SettingsDialog.class,
                LanguageSelectDialog.class, ShareDialog.class, RateDialog.class, PrivacyPolicyDialog.class, GameCompletionDialog.class)) {
            steps.add(() -> { DialogManager.getInstance().showDialog(c); return true; });
            steps.add(pause(1.2f));
            steps.add(() -> { shot(c.getSimpleName()); DialogManager.getInstance().hideDialog(); return true; });
            steps.add(pause(0.6f));
        }
        steps.add(() -> { AlertDialog.show("Title", "Message text", "No", null, "Yes", () -> print("YES")); return true; });
        steps.add(pause(1.2f));
        steps.add(() -> { shot("AlertDialog"); return true; });
        DesktopStartProbe.run(args, steps.toArray(new Step[0]));
    }
}
