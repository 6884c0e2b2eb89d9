import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gestisce le lampadine del livello.
public class LampBoard {

	// Dimensione della cella in pixel.
	private final int cellSize = 8;
	// Nessuna lampadina.
	private final int inactive = -1;
	// Massimo numero di lampadine.
	private final int lampCount = 32;
	// Punti della lampadina bersaglio e di quelle normali.
	private final String bigScoreText = "50";
	private final String smallScoreText = "15";
	private final int bigScore = 50;
	private final int smallScore = 15;
	// Immagine.
	private Image offImage, onImage, onAltImage;
	// Le lampadine, il numero di quelle accese e l'indice della bersaglio.
	private Lamp[] lamps;
	public int litCount;
	private int targetIndex;
	private Player2 player;
	private ScorePopups popups;
	private int blinkTick = 0;

	public LampBoard(Player2 player, ScorePopups popups) {
		// Attacca il giocatore alla corrente traccia.
		this.player = player;
		this.popups = popups;
		// Crea le lampadine.
		lamps = new Lamp[lampCount];
		for(int i=0; i < lampCount; i++) {
			lamps[i] = new Lamp();
		}

		// setta l'immagine.
		try {
			offImage = Image.createImage("/lightoff.png");
			onImage = Image.createImage("/lighton01.png");
			onAltImage = Image.createImage("/lighton02.png");
		} catch(java.io.IOException e) {}
	}

	// Resetta il tabellone
	public void reset() {
		// Controlla tutte le lampadine.
		for(int i=0; i < lampCount; i++) {
			lamps[i].lit = false;
		}
		// Nessuna lampadina accessa e nessuna target.
		litCount = 0;
		targetIndex = -1;
	}

	// Aggiunge una lampadina accesa.
	public void light(int x, int y) {
		// Lamps past 32 are ignored.
		if(litCount > lampCount-1) return;

		// Accende una lampadina alla volta.
		lamps[litCount].lit = true;
		lamps[litCount].x = x;
		lamps[litCount].y = y;
		litCount++;
	}

	// Controlla se il giocatore ha raggiunto una lampadina: la spegne, aggiunge i punti al punteggio
	// e, una volta spente tutte, passa al livello successivo.
	public void checkHit(int x, int y, GameCanvas c) {
		for(int i=0; i < lampCount; i++) {
			// Controlla se la lampadina e' accessa.
			if(lamps[i].lit) {
				// Se ce' l'ha fatta.
				if(Math.abs(x-lamps[i].x) < player.spriteSize-5 && Math.abs((y+2)-lamps[i].y) < player.spriteSize-2) {
					// Spegne la lampadina.
					lamps[i].lit = false;
					// litCount drops as lamps are hit, but light writes at index litCount;
					// lighting after hits can overwrite a lit lamp.
					litCount--;

					// Aggiunge i punti.
					if(i == targetIndex) {
						// The next target is chosen before the score is added, measured from the
						// lamp just turned off.
						chooseTarget();
						player.score += bigScore;
						popups.show(lamps[i].x, lamps[i].y, popups.typeHighlight, bigScoreText);
					} else {
						player.score += smallScore;
						popups.show(lamps[i].x, lamps[i].y, popups.typeNormal, smallScoreText);
					}

					// Se ha spetto tutte le lampadine.
					if(litCount == 0) {
						// The last lamp turned off moves to the next level.
						c.nextLevel();
					}
					break;
				}
			}
		}
	}

	/**
	* Sceglie la lampadina bersaglio: la piu' vicina alla precedente, o una a caso se non ce n'e' una.
	*/
	public void chooseTarget() {
		// Se c'e' gia' un bersaglio.
		if(targetIndex != -1) {
			// Coordinate del bersaglio.
			int fromX = lamps[targetIndex].x;
			int fromY = lamps[targetIndex].y;
			int closestDistance = 99999;
			int closestIndex = -1;

			// Cerca la lampadina accesa piu' vicina.
			for(int i=0; i < lampCount; i++) {
				if(lamps[i].lit && i != targetIndex) {
				 	// Squared distance is enough to compare; lamps 3 and 4 apart give 25.
				 	int distance = (fromX-lamps[i].x)*(fromX-lamps[i].x) + (fromY-lamps[i].y)*(fromY-lamps[i].y);
				  	if(distance < closestDistance) {
				   		closestDistance = distance;
				   		closestIndex = i;
				  	}
				}
			}
			// With no other lit lamp this becomes -1, so no target is shown.
			targetIndex = closestIndex;
		// Altrimenti ne sceglie una a caso.
		} else targetIndex = ((char)new Random().nextInt()) % litCount;
	}

	public void paint(Graphics g, int ox, int oy) {
		// Disegna le lampadine accese e spente.
		for(int i=0; i < lampCount; i++) {
			if(lamps[i].lit) {
				if(i == targetIndex) {
					if(blinkTick > 5) g.drawImage(onImage, lamps[i].x + ox, lamps[i].y + oy, Graphics.TOP | Graphics.LEFT);
					else g.drawImage(onAltImage, lamps[i].x + ox, lamps[i].y + oy, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(offImage, lamps[i].x + ox, lamps[i].y + oy, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// blinkTick runs 0..11; the target shows one image for ticks 6 to 11 and the other for 0
		// to 5.
		if(blinkTick > 10) blinkTick = 0;
		else blinkTick++;
	}

	// Una lampadina.
	private class Lamp {
		// Posizione e stato.
		public int x, y;
		public boolean lit;
	}
}
