import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator inside the test JVM (once a JVM) and plays it with keys.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, BACK = -7;

    static GameState game;
    static GameCanvas canvas;

    private Emu() {
    }

    static synchronized void start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
            until(() -> GameState.instance != null && GameState.instance.reader != null);
            game = GameState.instance;
            canvas = game.reader;
        }
    }

    interface Check {
        boolean ok();
    }

    static void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    static void waitScreen(int screen) throws Exception {
        until(() -> game.index == screen && game.muted);
    }

    /** Presses and releases a key, then waits until a frame of the game loop has read it. */
    static void key(int code) throws Exception {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        until(() -> !canvas.actionPending);
        Thread.sleep(120);
    }

    /** Presses a key and waits for the screen it opens. */
    static void go(int code, int screen) throws Exception {
        key(code);
        waitScreen(screen);
    }

    static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }
}
