import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// GameCanvas2.java - tahle trida obstarava hru na canvasu. spusti hlavni smycku a zachyti stisknuti tlacitek
public class GameCanvas2 extends FullCanvas implements Runnable {
    // Index konst pro tlacitka
    public final int keyLeft = 0;
    public final int keyRight = 1;
    public final int keyDown = 2;
    public final int keyUp = 3;
    public final int keyFire = 4;
    public final int keyF = 5;
    public boolean[] keysPressed;
    public boolean[] keysSnapshot;
    public int screenWidth;
    public int screenCenterX;
    public int screenHeight;
    public GameCanvas world;

    private TheMain main = null;
    private final int frameMillis = 50; // delka snimku, 50 znaci 20 fps
//priprav na spusteni
    public GameCanvas2(TheMain game) {
        world = new GameCanvas();
        screenWidth = getWidth();
        screenCenterX = getWidth() / 2;
        screenHeight = getHeight();
        main = game;
        world.setApp(this);
        // Nuluj vsechno tlacitka
        keysPressed = new boolean[5];
        keysSnapshot = new boolean[5];
        for (int i = 0; i < 5; ++i) {
            keysSnapshot[i] = keysPressed[i] = false;
        }
        gameThread = new Thread(this);
        //spust novou smycku hry
        gameThread.start();
    }

    private Thread gameThread;

    //uvolni odkaz na vlakno hry
    public void stopThread() {
        gameThread = null;
    }

    //vykresli hru
    public void paint(Graphics g) {
        world.render(g);
    }

    //main zavolej tato metoda aby tam vratila
    public void exitGame() {
        main.exitGame();
    }

    //behem aktivni hry nasloucha na stisk, kdyz je pauza
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);

        //behem hry pauza
        if (keyCode == -7 && world.state == 6) {
            world.togglePause();
            return;
        }

        //behem pauzy zpet do menu
        if (keyCode == -6) {
            if (world.paused == true) {
                world.togglePause();
                world.returnToMenu();
                return;
            }
        }

        if (gameAction == FullCanvas.FIRE) keysPressed[keyFire] = true;
        if (gameAction == FullCanvas.LEFT) keysPressed[keyLeft] = true;
        if (gameAction == FullCanvas.RIGHT) keysPressed[keyRight] = true;
        if (gameAction == FullCanvas.UP) keysPressed[keyUp] = true;
        if (gameAction == FullCanvas.DOWN) keysPressed[keyDown] = true;
    }

    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
//pusteni klavesy
        if (gameAction == FullCanvas.FIRE) keysPressed[keyFire] = false;
        if (gameAction == FullCanvas.LEFT) keysPressed[keyLeft] = false;
        if (gameAction == FullCanvas.RIGHT) keysPressed[keyRight] = false;
        if (gameAction == FullCanvas.UP) keysPressed[keyUp] = false;
        if (gameAction == FullCanvas.DOWN) keysPressed[keyDown] = false;
    }

    // hlavni smycka hry: aktualizace, prekresleni a cekani na dalsi snimek
    public void run() {
        long timeMark;
        long timePlayed;
        // The loop ends once stopThread has cleared gameThread.
        while (gameThread != null) {
            //cas bezi
            timeMark = System.currentTimeMillis();
            //Proved aktualizaci
            updateGame();

            //pozadej o prekresleni
            repaint();
            //pockej na dokonceni prekresleni
            serviceRepaints();

            // dorovnej delku snimku na frameMillis
            timePlayed = System.currentTimeMillis() - timeMark;
            // Sleeps out the rest of the 50 ms frame, so a 20 ms update waits 30 ms; wait needs
            // the monitor, hence the synchronized block.
            if (timePlayed < frameMillis) {
                synchronized (this) {
                    try {
                        wait(frameMillis - timePlayed);
                    } catch (Exception e) {}
                }
            } else {
                // When a frame overruns, the thread still yields so other threads get time.
                Thread.yield();
            }
        }
    }
// aktualizuj svet a zkopiruj stav klaves
    synchronized private void updateGame() {
        world.update();

        for (int i = 0; i < 5; i++) keysSnapshot[i] = keysPressed[i];
    }
}
