/*
 * Mode held while suggestions are showing: accepting one returns to active completion and
 * dismisses the list.
 */
package com.valmenex.terminal.session;

class AcceptMode extends ActiveMode {
    AcceptMode(CompletionController controller) {
        super(controller);
    }

    @Override
    void onAccept() {
        controller.setMode(controller.getActiveMode());
        controller.notifyDismiss();
    }

}
