import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Il MIDlet e' la classe principale ed inizializza il gioco e crea la schermata del gioco.
public class TheMain extends MIDlet implements CommandListener {

	// Crea il Display.
	private Display display = null;
	// Crea l'oggetto principale del gioco.
	private GameCanvas2 gameView = new GameCanvas2(this);
	// Crea un comando per uscire al gioco.
	private Command exitCommand = new Command("Exit", Command.EXIT , 1);

	// Costruttore del MIDIet, imposta la schermata del gioco.
	public TheMain() {
		// Recupera il Display
		display = Display.getDisplay(this);
		// Imposta la schermata iniziale del gioco.
		display.setCurrent(gameView);
	}

	// Metodo chiamato all'avvio del MIDlet.
	@Override
    public void startApp() throws MIDletStateChangeException {
    }

	// Metodo per mettere in pausa il gioco, mette in pausa il mondo di gioco.
	@Override
	public void pauseApp() {
		// The world lives on the canvas object; pausing it stops game updates while the MIDlet is
		// inactive.
		gameView.world.paused = true;
	}

	// Metodo chiamato alla chiusura del gioco. Chiama il metodo stopThread() per fermare il Thread.
	@Override
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// The screen is detached before the canvas thread is stopped, so nothing is shown while
		// the game loop shuts down.
		display.setCurrent(null);
		gameView.stopThread();
	}

	// Gestore dei comandi: non esegue alcuna azione.
	public void commandAction(Command c, Displayable s) {
	}

	// Metodo che esce dal gioco.
	public void exitGame() {
		// Tells the platform the MIDlet has ended; destroyApp is not called by this path, so the
		// canvas thread is stopped here.
		gameView.stopThread();
		notifyDestroyed();
	}

}
