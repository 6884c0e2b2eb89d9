import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Crea Mc Girk e le sue funzioni.
public class Player2 {

	// All'inizio della partita il giocatore avra' a disposizione tre vite.
	public final int initialState = 3;
	// Dimensione dell'altezza e della largeza in pixel e dei tiles.
	public final int spriteHeight = 12;
	public final int tileSize = 8;
	// La forza del salto.
	public final int jumpVelocity = -200;
	// Dimensione dell'altezza e della largeza in pixel e dei tiles.
	public final int spriteWidth = 17;

	// Velocita'
	public final int sideSpeed = 4;
	public final int originX = 0;
	public final int frameStride = 2;
	public final int flySpeed = 4;
	public final int walkSpeed = 6;

	// Dimensione della cella.
	public final int stepSize = 8;

	// Rotazione di base delle immagini.
	public final int frameDelay = 10;
	public final int deathStart = 12;
	public final int deathEnd = 14;

	// Dimensione dello sprite in pixel.
	public final int spriteSize = 16;
	public final int maxX = 16;

	// Immagine.
	public int[] frameDelays = new int[14];
	public Image[] frames = new Image[14];

	// Punteggio, stato in cui si trova Mc Killer, direzione della caduta e possibilita' di cadere dalla piattaforma.
	public long score;
	public int lives;
	public int fallOffset, fallTimer;
	public boolean inAir;
	// Immagine corrente e valore che fara la sua animazione.
	public int animIndex, animTick;

	// Il salto.
	public boolean jumpRequested;

	// Posizione, in pixel ed in ottavi di pixel.
	public int x, y, pixelX, pixelY;
	// Mappa dei tiles.
	private Scenery map;

	/**
	 * A missing image leaves its frame null and the error is ignored.
	 */
	public Player2() {
		// Crea delle immagini per completare l'animazione.
		try {
			frames[0] = Image.createImage("/stand01.png");
			frames[1] = Image.createImage("/stand02.png");
			frames[2] = Image.createImage("/frontfly01.png");
			frames[3] = Image.createImage("/frontfly02.png");
			frames[4] = Image.createImage("/leftfly01.png");
			frames[5] = Image.createImage("/leftfly02.png");
			frames[6] = Image.createImage("/rightfly01.png");
			frames[7] = Image.createImage("/rightfly02.png");
			frames[8] = Image.createImage("/leftside01.png");
			frames[9] = Image.createImage("/leftside02.png");
			frames[10] = Image.createImage("/rightside01.png");
			frames[11] = Image.createImage("/rightside02.png");
			frames[12] = Image.createImage("/death01.png");
			frames[13] = Image.createImage("/death02.png");
		} catch(java.io.IOException e) {}

		// Inizializza le immagini che andranno a crerae l'animmazione di Mc Killer.
		frameDelays[0] = 25;
		frameDelays[1] = 50;
		frameDelays[2] = 10;
		frameDelays[3] = 20;
		frameDelays[4] = 6;
		frameDelays[5] = 12;
		frameDelays[6] = 6;
		frameDelays[7] = 12;
		frameDelays[8] = 8;
		frameDelays[9] = 16;
		frameDelays[10] = 8;
		frameDelays[11] = 16;
		frameDelays[12] = 10;
		frameDelays[13] = 20;
	}

	// Resetta il punteggio,il movimento da fermo, la caduta e il joystick.
	public void reset() {
		score = 0;
		lives = 2;
		fallOffset = 0;
		fallTimer = 0;
		inAir = false;
		animIndex = 0;
		animTick = 0;
		jumpRequested = false;
	}

	// Stabilisce la posizione nella mappa.
	public void place(int x, int y, Scenery m) {
		// Posizione della cella.
		this.x = x;
		this.y = y;
		pixelX = this.x << 3;
		pixelY = this.y << 3;
		map = m;
	}

	// Disegna a schermo Mc Killer con la sua animazione.
	public void paint(Graphics g, int ox, int oy) {
		// Varibiale animazione
		int n = 0;

		// Seleziona il frame True, altrimenti False.
		if(animTick > frameDelays[animIndex]) n = 1;
		// Disegna l'animazione nella posizione assegnata.
		g.drawImage(frames[animIndex + n], x + ox, y + oy, Graphics.TOP | Graphics.LEFT);
		// Incrementa la variabile.
		animTick++;
		// Controlla se ha finito il giro dell'animazione, se si allora la resetta e la fa ricominciare.
		if(animTick > frameDelays[animIndex+1]) animTick = 0;
	}

	// Controlla le celle sotto il giocatore.
	public boolean isOpenBelow() {
		// Posizione sull'asse x.
		int fromX = (x + 2) >> 3;
		// Two pixels are trimmed from each side so a player on a ledge edge is not counted as
		// standing on it.
		int toX = (x + spriteSize - 2) >> 3;
		int row = (y + spriteSize) >> 3;

		// Both corner cells must be open for the player to fall.
		if(map.isOpen(fromX, row) && map.isOpen(toX, row)) {
			return true;
		} return false;
	}

	public boolean isOpenAbove() {
		// Posizione dal punto in x e y del tile.
		int fromX = (x + 2) >> 3;
		int toX = (x + spriteSize - 2) >> 3;
		int row = y >> 3;

		if(map.isOpen(fromX, row) && map.isOpen(toX, row)) {
			return true;
		} return false;
	}

	// Controlla che il giocatore e' nello schermo, se cade o se fa un salto.
	public void update() {

	   	if(fallOffset < 0) {
	   	   	if(!isOpenAbove()) {
	   	   		fallOffset = 0;
	   	   	  	fallTimer = 0;
	   	   	}
	   	}

		if(isOpenBelow() || jumpRequested) {
	   		jumpRequested = false;
	   		inAir = true;

	   		// Every update adds 4 to the timer, and the offset is the timer divided by 8, capped
	   		// at 17.
	   		fallTimer += 4;
	   		fallOffset = fallTimer >> 3;
	   		if (fallOffset > 17) fallOffset = 17;
		// Altrimenti si ferma e si allinea alla griglia.
	   	} else  {
	   		inAir = false;
	   		fallTimer = 0;
	   		fallOffset = 0;
	   		// The position is snapped down to a multiple of 8 tiles in eighths.
	   		pixelY = ((pixelY >> 3) - ((pixelY >> 3) % 8)) << 3;
	 	}

		if (inAir) {
	 		animIndex = 2;
		} else {
			animIndex = 0;
		}

		// pixelY must never go negative; hitting the top resets the motion.
		pixelY += fallOffset;
		if(pixelY < 0) {
	    	pixelY = 0;
	    	fallOffset = 0;
	    	fallTimer = 0;
		}

	   	x = pixelX >> 3;
	   	y = pixelY >> 3;

	   	// The tile x is capped at 112, and the pixel value is kept consistent with it.
	   	if(x > 112) {
	   		x = 112;
	   	  	pixelX = x << 3;
	   	}
	}

	// Fa muovere a sinistra Mc Killer con l'animazione.
	public void moveLeft() {
		int n = pixelX;
		// Il movimento e l'immagine corrispondente da un solo lato del personaggio.
		if(inAir) {
			n -= 8;
			animIndex = 4;
		// L'altro lato.
		} else {
			n -= 12;
			animIndex = 8;
		}
		// Non esce dal bordo sinistro.
		if(n > 0) {
			pixelX = n;
		} else pixelX = 0;
	}

	// Fa muovere a destra Mc Killer.
	public void moveRight() {
		// Il movimento e l'immagine corrispondente da un solo lato del personaggio.
		if(inAir) {
			pixelX += 8;
			animIndex = 6;
		// L'altro lato.
		} else {
			pixelX += 12;
			animIndex = 10;
		}
	}

	// Fa saltare e poi atterra Mc Girk.
	public void jump() {
		if(!isOpenBelow()) {
			jumpRequested = true;
			// A negative timer makes the offset negative for many updates, which moves upward.
			fallTimer = -250;
		} else land();
	}

	// Annulla la spinta verso l'alto del salto.
	public void land() {
		// Only an upward motion, with a negative timer, is cancelled.
		if(fallTimer < 0) {
	 		fallOffset = 0;
	 		fallTimer = 0;
	 	}
	}

	// Sposta il giocatore di un pixel verso il basso.
	public void drop() {
		// This changes the tile y only; update recomputes y from pixelY and overwrites it.
		if(y < 136) y++;
	}

}
