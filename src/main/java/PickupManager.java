import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gestisce gli oggetti che genera il gioco. Sono semplicemente due: quando il giocatore li raggiunge aumentano il suo punteggio
// o attivano un power up.
public class PickupManager {

	// Numero di fotogrammi dell'animazione.
	public final int frameCount = 3;
	// Massimo numero di oggetti apparsi nella mappa.
	public final int slotCount = 2;
	// Dimensione della cella in pixel.
	public final int spriteSize = 16;
	// Tempo che passa prima che l'oggetto torni a nascondersi.
	public final int lifetime = 500;
	// Nessun oggetto nella casella.
	public final int inactive = -1;
	// Tipo di pickup.
	public final int typePoints = 0;
	public final int typePowerUp = 1;
	// Momento in cui appare un oggetto.
	public final int spawnInterval = 400;

	// Contatore degli oggetti creati.
	public int spawnCount;
	// Pickup.
	public Pickup[] slots;
	// Numeri casuali necessari a stabilire quando e dove apparira' un oggetto.
	private Random random = new Random();
	// Il giocatore.
	private Player2 player;
	// Avvisato quando viene raccolto un power up.
	private EnemyManager listener;
	// I fotogrammi del pickup.
	private Image sprites[][];

	// Costruttore
	public PickupManager() {
		// Crea gli slots.
		slots = new Pickup[slotCount];
		// Every slot gets its object once here; attach and spawn only reset fields, so slots are
		// reused and never reallocated.
		for(int i=0; i < slotCount; i++) {
			slots[i] = new Pickup();
		}

		// Crea le animazioni del pickup.
		sprites = new Image[2][2];
		// A missing image leaves its entry null and the error is ignored; paint would then fail
		// when that kind is drawn.
		try {
			sprites[0][0] = Image.createImage("/points01.png");
			sprites[0][1] = Image.createImage("/points02.png");
			sprites[1][0] = Image.createImage("/powerup01.png");
			sprites[1][1] = Image.createImage("/powerup02.png");
		} catch(java.io.IOException e) {}
	}

	// Collega il giocatore e il listener e svuota gli slot.
	public void attach(Player2 player, EnemyManager ls) {
		// Attacca il giocatore alla corrente traccia.
		this.player = player;
		this.listener = ls;
		// Da valore inactive ad ogni slot.
		for(int i=0; i < slotCount; i++) {
			// All slots become free on attach, so pickups from a previous level never carry over.
			slots[i].kind = inactive;
		}
	}

	// Crea un oggetto del tipo indicato nel primo slot libero, con una direzione casuale.
	public void spawn(int x, int y, int kind) {
		// If no slot is free the call does nothing and the pickup is lost.
		int i;

		// Controlla gli spazi vuoti all'interno degli slots.
		for(i=0; i < slotCount; i++)
			if(slots[i].kind == inactive) {
				// Imposta il tipo di oggetto.
				slots[i].kind = kind;
				// Coordinate del quadretto in cui si trova in relazione alla dimensione della cella intesa come una tabella.
				slots[i].x = x;
				slots[i].y = y;
				// Imposta il tempo per la vita dell'oggetto.
				slots[i].life = lifetime;
				// Dimensione della cella in relazione alla dimensione in pixel.
				slots[i].pixelX = x << 3;
				// Pixel coordinates are kept in eighths; tile 10 becomes 80.
				slots[i].pixelY = y << 3;
				// Variabile creata per permettere all'oggetto di muoversi.
				slots[i].dx = 6 - (char) random.nextInt() % 12;
				slots[i].dy = 6 - (char) random.nextInt() % 12;
				// A zero step would leave the pickup still on that axis, so it is forced to 1.
				if(slots[i].dx == 0) slots[i].dx = 1;
				if(slots[i].dy == 0) slots[i].dy = 1;
				// Variabile creata per mettere in funzione l'animazione.
				slots[i].animTick = 0;
				// Rompe il ciclo
				break;
			}
	}

	// Aggiorna la posizione dell'oggetto e controlla se e' il momento che appaia.
	public void update() {
		int newX, newY;

		// Controlla gli slots.
		for(int i=0; i < slotCount; i++) {
			// Controlla se c'e' un oggetto nel quadrato.
			if(slots[i].kind != inactive) {
				// Diminuisce la vita dell'oggetto, se e' finita allora lo nasconde, altrimenti lo fa muovere(e controlla che non esca dallo schermo).
				slots[i].life--;
				// Life counts down from 500 updates; at 0 the slot is freed without any
				// collection.
				if(slots[i].life < 1) {
					slots[i].kind = inactive;
				} else {
					// La nuova posizione dell'oggetto.
					// La direzione orizzontale.
					newX = slots[i].pixelX + slots[i].dx;
					// Controlla che non si muova sulla sinistra dello schermo.
					if(newX < 0) {
						// Lo sottrae dalla parte opposta e gli fa cambiare direzione.
						slots[i].pixelX = 0;
						// Hitting the left edge clamps to 0 and reverses the horizontal step, so
						// the pickup bounces.
						slots[i].dx = -slots[i].dx;
					// Controlla che non si muova sulla destra dello schermo.
				    } else if(newX >> 3 > 113) {
				    	// Lo sottrae dalla parte opposta e gli fa cambiare direzione.
				    	slots[i].pixelX = 112 << 3;
				    	// The horizontal step is reversed so the pickup bounces off the right
				    	// edge.
				    	slots[i].dx = -slots[i].dx;
				    // Altrimenti muove l'oggetto in quella posizione.
				    } else slots[i].pixelX = newX;

					// La direzione verticale.
					newY = slots[i].pixelY + slots[i].dy;
					// Controlla che l'oggetto non salga troppo verticalmente.
					if(newY < 0) {
						// Lo sottrae dalla parte opposta e da una direzione opposta alla salita
						slots[i].pixelY = 0;
						// Hitting the top clamps to 0 and reverses the vertical step.
						slots[i].dy = -slots[i].dy;
						// Controlla che l'oggetto non veda troppo verticalmente.
					} else if(newY >> 3 > 139) {
				  		// Lo sottrae dalla parte opposta e da una direzione opposta al movimento
				  		slots[i].pixelY = 138 << 3;
				  		// The vertical step is reversed so the pickup bounces off the bottom.
				  		slots[i].dy = -slots[i].dy;
				  		// Altrimenti muove l'oggetto in quella posizione.
				  	} else slots[i].pixelY = newY;
					// Coordinate del quadretto in cui si trova in relazione alla dimensione della cella intesa come una tabella.
					slots[i].x = slots[i].pixelX >> 3;
					// Tile coordinates are recomputed from the eighths after every move; paint and
					// checkCollect read these.
					slots[i].y = slots[i].pixelY >> 3;
				}
			}
		}

		// Controlla se viene o meno creato l'oggetto.
		if(player.score > spawnCount * spawnInterval - 1) {
			  int type = 0;
			  // Se appare o meno un oggetto utile e quale.
			  if(((char)random.nextInt()) % 3 == 1) type = 1;
			  // The char cast keeps both remainders non-negative, giving x in 0..109 and y in
			  // 0..139.
			  spawn(((char)random.nextInt() % 110), ((char)random.nextInt() % 140), type);
			  // Incrementa il contatore degli oggetti creati.
			  spawnCount++;
		 }
	}

	// Disegna l'oggetto nel quadrato in cui si trova e fa muovere l'animazione.
	public void paint(Graphics g, int ox, int oy) {
		// Variabili necessari a muoversi all'interno del loop, nell'ordine: il contatore e il fotogramma.
		int i, n;

		// Controlla gli slots.
		for(i=0; i < slotCount; i++) {
			// Controlla se l'oggetto e' presente
			if(slots[i].kind != inactive) {
				// Variabile per l'animazione del pickup, si sistema sull'immagine statica.
				n = 0;
				// Contatore per far muovere l'oggetto
				slots[i].animTick++;
				//  La prima posizione dell'oggetto.
				if(slots[i].animTick > 8) n = 1;
				// Seconda posizione e ricomincia il ciclo.
				if(slots[i].animTick > 15) slots[i].animTick = 0;
				// Disegna l'oggetto nelle nuove coordinate.
				g.drawImage(sprites[slots[i].kind][n], slots[i].x + ox, slots[i].y + oy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// Controlla se il giocatore ha raggiunto un oggetto: i punti aumentano il punteggio,
	// il power up viene segnalato al listener.
	public void checkCollect(GameCanvas c) {
		// Controlla gli slots.
		for(int i=0; i<slotCount; i++) {
			// Controlla se c'e' l'oggetto.
			if(slots[i].kind != inactive) {
				// Se il giocatore lo ha raggiunto.
				if(Math.abs(player.x - slots[i].x) < player.spriteSize - 2 && Math.abs(player.y - slots[i].y) < player.spriteSize - 2) {
					// Riproduce il suono del pickup.
					c.playMusic(4);
					// Controlla che pickup e' stato preso.
					switch(slots[i].kind) {
						// Se sono punti allora aumenta il punteggio del giocatore.
						case typePoints:
							// Points pickups hand the scoring to the canvas at the pickup
							// position.
							c.addBigScore(slots[i].x, slots[i].y);
						break;
						// Se e' un power up avvisa il listener.
						case typePowerUp:
							// A power up only notifies the enemy manager; the score is unchanged.
							listener.triggerAlarm();
						break;
					}
					// Sparisce l'oggetto.
					slots[i].kind = inactive;
					// Rompe il ciclo
					break;
				}
			}
		}
	}

	// Un oggetto: posizione in pixel (x, y) e in ottavi di pixel (pixelX, pixelY), tipo (points o powerup),
	// il contatore per l'animazione, la durata e la velocita' del movimento.
	private class Pickup {
		/**
		 * kind doubles as the row of the sprite table, so it must be 0, 1 or inactive.
		 */
		public int x, y, pixelX, pixelY, kind, life, dx, dy, animTick;
	}
}
