import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: loads the data, makes the canvas and the game loop, and opens screen 5.
 */
public final class GameMidlet extends MIDlet
{
	public static boolean paused = false;
	private static GameMidlet instance;
	private GameCanvas canvas;

	public GameMidlet()
	{
		instance = this;
	}

	protected void startApp()
	{
		// startApp runs again after pauseApp, and the game is made only once.
		if (canvas != null)
		{
			return;
		}

		GameState state = new GameState();
		state.midlet = this;
		state.loadAll();

		BaseCanvas.initImages("/image/img.dat");

		canvas = new GameCanvas(this);
		canvas.session = state;
		state.reader = canvas;

		GameThread thread = new GameThread();
		thread.gameData = state;

		show(canvas);
		canvas.mapKey(5);
		thread.start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void show(Displayable d)
	{
		Display.getDisplay(instance).setCurrent(d);
	}

	public static void exit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
