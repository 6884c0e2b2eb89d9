import java.util.Random;

// Apre, o per meglio dire fa apparire, delle aperture da cui escono i nemici.
public class EventSpawner {

	// Massimo numero di aperture attive.
	public final int capacity = 5;
	// Il tempo di attesa tra un'uscita e l'altra.
	public final int initialDelay = 100;
	// Il numero delle aperture.
	public int count;
	// Le aperture.
	public Slot[] slots;
	// Il timer.
	public int timer;
	// Valore random necessario a scegliere l'apertura e il nemico.
	private Random random = new Random();

	// Costruttore
	public EventSpawner() {
		slots = new Slot[capacity];
		for(int i=0; i < capacity; i++) {
			slots[i] = new Slot();
		}
	}

	// Tiene conto del tempo.
	public void tick() {
		timer--;
		// The timer never drops below 1, so fire sees it as due until it is reset.
		if(timer < 1) timer = 1;
	}

	// Aggiunge un'apertura.
	public void addSlot(int x, int y) {
		if(count < capacity) {
			// Coordinate di dove appare.
			slots[count].x = x;
			slots[count].y = y;
			//Numero delle aperture.
			count++;
		}
	}

	// Controlla se e' l'ora di far uscire un nemico da un'apertura e lo fa partire.
	public void fire(EnemyManager em) {
		int i;

		// Se e' l'ora di far partire il nemico dall'apertura.
		if(timer < 2) {
			// Scegli a caso un'apertura.
			i = (char)random.nextInt() % count;
			// Enemy type is 0 or 1, picked at random.
			em.spawn((char)random.nextInt() % 2, slots[i].x, slots[i].y);
			// Resetta il timer.
			timer = initialDelay;
		}
	}

	// Un'apertura.
	private class Slot {
		// Coordinate dell'apertura.
		public int x, y;
	}
}
