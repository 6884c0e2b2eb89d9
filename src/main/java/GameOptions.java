import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// Gestisce i testi del gioco nelle varie lingue e salva le opzioni nell'RMS.
public class GameOptions {

	// Lingue utilizzate nel gioco.
	public final int englishIndex = 0;
	public final int italianIndex = 1;
	public final int frenchIndex = 2;
	public final int spanishIndex = 3;
	public final int languageCount = 4;

	// Testi del menu principale
	public final int textStartGame = 0;
	public final int textContinue = 1;
	public final int textOptions = 2;
	public final int textExit = 3;
	public final int textCredits = 4;
	public final int textReady = 5;
	public final int textLevel = 6;
	public final int textSoundOn = 7;
	public final int textVibrationOn = 8;
	public final int textSoundOff = 9;
	public final int textVibrationOff = 10;
	public final int textYourScore = 11;
	public final int textHighScore = 12;
	public final int textYes = 13;
	public final int textNo = 14;
	// Numero dei testi.
	public final int textCount = 15;

	// Individua le lingue.
	public String[][] strings = new String[textCount][languageCount];
	public String[] languageNames = new String[languageCount];

	// Il suono.
	public boolean soundEnabled;
	public int language;

	// Carica le opzioni e inizializza i testi.
	public void initStrings() {
		// Carica le opzioni di gioco.
		if(!loadOptions()) {
			language = 0;
			soundEnabled = true;
		}

		// Lingue.
		languageNames[0] = "English";
		languageNames[1] = "Italiano";
		languageNames[2] = "Francais";
		languageNames[3] = "Espanol";

		// Testi.
		strings[0][0] = "Start Game";
		strings[1][0] = "Continue Game";
		strings[2][0] = "Options";
		strings[3][0] = "Exit";
		strings[4][0] = "Credits";
		strings[5][0] = "Ready!!";
		strings[6][0] = "Level";
		strings[7][0] = "Sound ON";
		strings[9][0] = "Sound OFF";
		strings[8][0] = "Vibration ON";
		strings[10][0] = "Vibration OFF";
		strings[11][0] = "Your Score:";
		strings[12][0] = "High Score:";
		strings[13][0] = "Yes";
		strings[14][0] = "No";

		// Testi in Italiano
		strings[0][1] = "Inizio Gioco";
		strings[1][1] = "Continua Gioco";
		strings[2][1] = "Opzioni";
		strings[3][1] = "Esci";
		strings[4][1] = "Crediti";
		strings[5][1] = "Pronto!!";
		strings[6][1] = "Livello";
		strings[7][1] = "Sonoro SI";
		strings[9][1] = "Sonoro NO";
		strings[8][1] = "Vibrazione SI";
		strings[10][1] = "Vibrazione NO";
		strings[11][1] = "Punti:";
		strings[12][1] = "Record:";
		strings[13][1] = "Si";
		strings[14][1] = "No";

		// Testi in Francese
		strings[0][2] = "Commence le jeu";
		strings[1][2] = "Reprendre le jeu";
		strings[2][2] = "Options";
		strings[3][2] = "Quitter";
		strings[4][2] = "Credits";
		strings[5][2] = "Vas y!!";
		strings[6][2] = "Level";
		strings[7][2] = "Sonor OUI";
		strings[9][2] = "Sonor NO";
		strings[8][2] = "Vibration OUI";
		strings[10][2] = "Vibration NO";
		strings[11][2] = "Points:";
		strings[12][2] = "Meilleur Points:";
		strings[13][2] = "Oui";
		strings[14][2] = "No";

		// Testi in Spagnolo.
		strings[0][3] = "Empezar el juego";
		strings[1][3] = "Continuar el juego";
		strings[2][3] = "Opciones";
		strings[3][3] = "Salida";
		strings[4][3] = "Creditos";
		strings[5][3] = "Preparado!!";
		strings[6][3] = "Nivel";
		strings[7][3] = "Sonido SI";
		strings[9][3] = "Sonido NO";
		strings[8][3] = "Vibracion SI";
		strings[10][3] = "Vibracion NO";
		strings[11][3] = "Marcar:";
		strings[12][3] = "Record:";
		strings[13][3] = "Si";
		strings[14][3] = "No";
	}

	// Salva le opzioni del gioco.
	public void save() {
		RecordStore rs = null;
		// Storage errors are ignored, so a failed save leaves the old options in place.
		try {
			// Creazione dell'RMS.
			rs = RecordStore.openRecordStore("Options", true);

			// Cancella l'ultima opzione del record rimasta.
			if(rs.getNumRecords() > 1) {
				// This assumes the newest record has the last issued id; with one record nothing
				// is deleted, so the store grows.
				rs.deleteRecord(rs.getNextRecordID() - 1);
			}

			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			try {
				if(soundEnabled) {
					// Layout is an int sound flag (1 on, 0 off) then an int language index;
					// loadOptions reads in the same order.
					o.writeInt(1);
				} else {
					o.writeInt(0);
				}
				o.writeInt(language);
			} catch (IOException e) {}

			// Salva le opzioni come un array di byte.
			byte[] data = b.toByteArray();
			rs.addRecord(data,0,data.length);
			rs.closeRecordStore();

		} catch(RecordStoreException e) {
			// A failed delete or add still closes the store.
			if(rs != null) try { rs.closeRecordStore(); } catch(RecordStoreException f) {}
		}
	}

	// Carica le opzioni salvate; restituisce false se non esistono.
	public boolean loadOptions() {
		// Esito del caricamento.
		boolean result = false;

		try {
			// Creazione dell'RMS.
			RecordStore rs = RecordStore.openRecordStore("Options", false);
			// The newest record is taken as the last issued id; if it was deleted, getRecord
			// throws and the load fails.
			int id = rs.getNextRecordID() - 1;

			// Legge il record.
			ByteArrayInputStream b = new ByteArrayInputStream(rs.getRecord(id));
			DataInputStream in = new DataInputStream(b);
			try {
				// Legge l'impostazione del suono.
				if(in.readInt() == 1) {
					soundEnabled = true;
				} else {
					soundEnabled = false;
				}

				// Legge il secondo valore.
				language = in.readInt();

			} catch(java.io.IOException e) {}
			// A short record still counts as loaded, keeping whatever fields were read.
			rs.closeRecordStore();

			// Opzioni caricate.
			result = true;
		} catch(RecordStoreNotFoundException e) {
			// A missing store returns false, so the caller sets defaults.
			result = false;
		} catch(RecordStoreException e) {}

		return result;

	}
}
