package work.main;

/**
 * Limits shared by the chat screens.
 */
public final class Settings {
    /**
     * The number of lines a chat history keeps; older lines are dropped from the front. The chat
     * lists of PetMenuScreen stop at the same 50.
     */
    public static final int maxEntries = 50;
}
