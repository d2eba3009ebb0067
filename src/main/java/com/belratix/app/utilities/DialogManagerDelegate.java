/*
 * Turns action strings from dialogs into game navigation. One lazily created instance serves as
 * the DialogManager.Delegate, and handleAction sends each recognised string to GameController or
 * to the game activity. It returns true for the four recognised forms and false for anything else,
 * including null.
 */
package com.belratix.app.utilities;

import com.belratix.app.controllers.GameController;
import com.belratix.base.activity.CallCenter;
import com.belratix.casual.util.DialogManager;

public class DialogManagerDelegate implements DialogManager.Delegate {
    private static DialogManagerDelegate instance;


    public static DialogManagerDelegate instance() {
        if (instance == null) {
            instance = new DialogManagerDelegate();
        }

        return instance;
    }

    @Override
    public boolean handleAction(String actionString) {
        String goToLobby = "goToLobby";
        String goToLobbyAndLogin = "goToLobbyAndLogin";
        String goToMachine = "goToMachine:";

        if (goToLobby.equals(actionString)) {
            GameController.instance().goToLobby();
        } else if (goToLobbyAndLogin.equals(actionString)) {
            GameController.instance().goToLobbyAndLogin();
        } else if("reduceBet".equals(actionString)) {
            CallCenter.getGameActivity().reduceBetToPlayableAmount();
        } else if (actionString != null && actionString.startsWith(goToMachine)){
            // For "goToMachine:12" the prefix is stripped to leave "12", which parseInt turns into
            // machine id 12. A non-numeric suffix makes parseInt throw NumberFormatException.
            String machineId = actionString.substring(goToMachine.length());
            GameController.instance().useSlotMachine(Integer.parseInt(machineId));
        } else {
            return false;
        }

        return true;
    }
}
