package com.evdelix.core.interfaces;

/**
 * Outcome of the SDK's exit request: the SDK either showed its own exit UI and reports the
 * player's choice, or has no exit UI and leaves it to the game.
 */
public interface ExitCallBack {
    /** The player chose to stay in the game. */
    void onContinueGame();

    /** The player chose to leave the game. */
    void onExitGame();

    /** The SDK has no exit UI of its own; the game shows its own. */
    void onNoExitUi();
}
