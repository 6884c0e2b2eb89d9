import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Mostra i punteggi guadagnati sullo schermo.
public class ScorePopups {

	// Nessun popup attivo.
	public final int inactive = -1;
	// I tipi di popup.
	public final int typeNormal = 0;
	public final int typeHighlight = 1;
	// Massimo numero di popup.
	public final int capacity = 8;
	// Tempo che passa prima che il popup sparisca.
	public final int popupLife = 20;

	/**
	* Il font e i popups dove andranno i punteggi.
	*/
	private Font font;
	public Popup[] popups;

	// Creazione dei popup.
	public ScorePopups() {
		popups = new Popup[capacity];
		for(int i=0; i < capacity; i++) popups[i] = new Popup();
		// Font dei popup.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	// Mostra un testo nel primo popup libero.
	public void show(int x, int y, int kind, String message) {
		// Primo elemento della matrice.
		int i = 0;

		// When all eight popups are busy the message is dropped.
		while(i < capacity) {
			if(popups[i].kind == inactive) {
				// Tipo del popup.
				popups[i].kind = kind;
				// Coordinate dei punti.
				popups[i].x = x;
				popups[i].y = y;
				popups[i].life = popupLife;
				// La stringa da scrivere.
				popups[i].text = message;
				break;
			}
			// Il prossimo elemento della matrice.
			++ i;
		}
	}

	// Sposta i popup verso l'alto e li nasconde quando scadono.
	public void update() {
		// Cicla le caselle all'interno della matrice.
		for(int i=0; i<capacity; i++)
			// Controlla se il popup e' attivo.
			if(popups[i].kind != inactive) {
				// Diminuisce la vita e sposta il testo verso l'alto.
				popups[i].life--;
				popups[i].y--;
				// Each popup rises one pixel per update and lasts 20 updates.
				if(popups[i].life < 1) popups[i].kind = inactive;
			}
	}

	// Disegna i popup attivi.
	public void paint(Graphics g, int ox, int oy) {
		// The font is set on every paint, since other drawing may change it.
		g.setFont(font);
		// Gli elementi della matrice.
		for(int i=0; i<capacity; i++) {
			// Controlla se il popup e' attivo e visibile.
			if(popups[i].kind != inactive && popups[i].y > 0) {
				// Colora il testo e lo disegna.
				if(popups[i].kind == typeHighlight) g.setColor(0xff, 0x49, 0x00);
				else g.setColor(0xff, 0xff, 0xff);
				// Popups that have risen to y 0 or above the top are skipped by the check above,
				// not drawn.
				g.drawString(popups[i].text, popups[i].x + ox, popups[i].y + oy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// Un testo mostrato sullo schermo.
	private class Popup {
		// Posizione, tipo, vita e testo da scrivere.
		public int x, y, kind, life;
		public String text;
	}
}
