//  Global game settings
final class GameSettings {
    /**
     * Mutable package-level statics that any code in the package can read or write directly; each
     * starts at the value shown, and this class neither persists nor synchronizes them.
     */
    static boolean soundEnabled = true;
    static int difficulty = 2;
    static int startLevel = 0;
    static boolean musicEnabled = true;
    static boolean vibrationEnabled = true;
    static int speedLevel = 1;
    static boolean debugMode = false;
    static boolean showHud = true;
    static boolean fullscreen = true;
    static boolean hintsEnabled = false;
    static boolean tutorialShown = false;
    static boolean paused = false;
    static boolean gameOver = false;
    static boolean cheatsEnabled = false;
}
