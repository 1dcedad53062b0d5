/*
 * Keeps a five-entry high-score table plus two settings flags, and stores them as one record in
 * the RMS store "RMSByDoe". The constructor shows a GameView and then calls loadScores. loadScores
 * reads record 1 into scores, entryTimes and the flags, builds entryLabels with formatDates and
 * joins everything into summaryText. addScore puts a new score into descending order, saves the
 * whole table with saveScores and refreshes entryLabels. Storage errors are swallowed, so a
 * missing or unreadable record leaves the table at zeros.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class MainMIDlet extends MIDlet {
	/**
	 * Held in descending order by addScore, so index 0 is the best score; parallel to entryTimes
	 * and entryLabels.
	 */
	private int[] scores = new int[5];
	private String[] entryLabels = new String[5];
	/**
	 * Milliseconds since the epoch at which each score was recorded; 0 for slots that were never
	 * filled.
	 */
	private long[] entryTimes = new long[5];
	/**
	 * One segment per rank, shaped as "rank.\tscore&\t--label&", with '&' separating the pieces.
	 */
	public String summaryText;
	private Display display;
	private GameView canvas;
	public boolean stopped;
	public int level;
	public boolean enabled;
	public boolean muted;
	public boolean soundEnabled;
	public boolean vibrateEnabled;
	public boolean splashSeen;
	public boolean introSeen;

	public MainMIDlet() {
		super();
		this.stopped = true;
		this.level = 1;
		this.enabled = true;
		this.display = Display.getDisplay(this);
		this.canvas = new GameView(this);
		this.display.setCurrent(this.canvas);
		// Runs after the view is set, so the view is shown even if reading storage fails.
		this.loadScores();
	}

	public final void loadScores() {
		RecordStore recordStore = null;
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			// Passing false does not create the store, so on first launch this throws
			// RecordStoreNotFoundException and the fields keep their defaults.
			recordStore = RecordStore.openRecordStore("RMSByDoe", false);
			final byte[] record = recordStore.getRecord(1);
			dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(record));
			this.soundEnabled = dataInputStream.readBoolean();
			this.vibrateEnabled = dataInputStream.readBoolean();
			int i = 0;
			// Reads must follow saveScores' write order: two booleans, then five int/long pairs,
			// 62 bytes in all. A shorter record raises an IOException partway through and leaves
			// later slots unchanged.
			while (i < this.scores.length) {
				this.scores[i] = dataInputStream.readInt();
				this.entryTimes[i] = dataInputStream.readLong();
				++i;
			}
		} catch (RecordStoreFullException ex) {
		} catch (RecordStoreNotFoundException ex2) {
		} catch (RecordStoreException ex3) {
		} catch (IOException ex4) {
		} finally {
			// Streams and the store are closed separately, so a failure closing one still lets the
			// others close.
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
				}
			} catch (IOException ex5) {
				ex5.printStackTrace();
			}
			try {
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
			} catch (IOException ex6) {
				ex6.printStackTrace();
			}
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex7) {
			} catch (RecordStoreException ex8) {
			}
		}
		// Runs after success or failure, so entryLabels always holds five strings; an unfilled
		// slot with time 0 formats as the epoch date.
		this.formatDates(this.entryTimes);
		this.summaryText = "";
		for (int j = 0; j < this.scores.length; ++j) {
			this.summaryText = this.summaryText + (j + 1) + ".\t"
					+ this.scores[j] + "&\t--" + this.entryLabels[j] + "&";
		}
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean b) throws MIDletStateChangeException {
		this.notifyDestroyed();
	}

	public final void exit() {
		this.canvas.stopped = true;
		try {
			this.notifyDestroyed();
			// destroyApp calls notifyDestroyed again; any MIDletStateChangeException is ignored.
			this.destroyApp(true);
		} catch (MIDletStateChangeException ex) {
		}
	}

	/**
	 * Fills entryLabels with labels like "year.M.D  HH:MM", the month counted from 0 by Calendar.
	 * Month index 2 gives "3.", and hour 9 with minute 5 gives "09:05".
	 */
	private void formatDates(final long[] array) {
		for (int i = 0; i < array.length; ++i) {
			// A fresh Calendar in the default time zone for each entry; labels show local time.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(array[i]));
			this.entryLabels[i] = calendar.get(Calendar.YEAR) + ".";
			switch (calendar.get(Calendar.MONTH)) {
			case 0: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "1.";
				break;
			}
			case 1: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "2.";
				break;
			}
			case 2: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "3.";
				break;
			}
			case 3: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "4.";
				break;
			}
			case 4: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "5.";
				break;
			}
			case 5: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "6.";
				break;
			}
			case 6: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "7.";
				break;
			}
			case 7: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "8.";
				break;
			}
			case 8: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "9.";
				break;
			}
			case 9: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "10.";
				break;
			}
			case 10: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "11.";
				break;
			}
			case 11: {
				this.entryLabels[i] = String.valueOf(this.entryLabels[i]) + "12.";
				break;
			}
			}
			this.entryLabels[i] = this.entryLabels[i] + calendar.get(Calendar.DAY_OF_MONTH) + "  ";
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Pads the hour to two digits: 9 becomes "09", 14 stays "14".
			this.entryLabels[i] += (hour < 10) ? ("0" + hour) : hour;
			final int minute = calendar.get(Calendar.MINUTE);
			this.entryLabels[i] += (minute < 10) ? (":0" + minute) : (":" + minute);
		}
	}

	public final void addScore(final int n) {
		for (int i = 0; i < this.scores.length; ++i) {
			// The comparison is strict, so a score equal to an entry goes below it. A score that
			// beats no entry changes nothing and is not saved. Example: {50,40,30,20,10} with n=35
			// stops at i=2, shifts 30 and 20 down a slot and drops 10, giving {50,40,35,30,20}.
			if (n > this.scores[i]) {
				for (int j = this.scores.length - 1; j > i; --j) {
					this.scores[j] = this.scores[j - 1];
					this.entryTimes[j] = this.entryTimes[j - 1];
				}
				this.scores[i] = n;
				this.entryTimes[i] = new Date().getTime();
				// Saves before formatting, so the stored times include the new entry. summaryText
				// is not rebuilt here.
				this.saveScores();
				this.formatDates(this.entryTimes);
				break;
			}
		}
	}

	public final void saveScores() {
		RecordStore recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			// Passing true creates the store if it is missing, so the first save succeeds on a
			// fresh device.
			recordStore = RecordStore.openRecordStore("RMSByDoe", true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Record 1: two flags followed by five score/timestamp pairs
			dataOutputStream.writeBoolean(this.soundEnabled);
			dataOutputStream.writeBoolean(this.vibrateEnabled);
			// The fixed count 5 matches the array length and the five reads in loadScores.
			for (int i = 0; i < 5; ++i) {
				dataOutputStream.writeInt(this.scores[i]);
				dataOutputStream.writeLong(this.entryTimes[i]);
			}
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			// In a new store the first added record gets ID 1, which is the ID that loadScores
			// reads and later saves overwrite.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(byteArray, 0, byteArray.length);
			} else {
				recordStore.setRecord(1, byteArray, 0, byteArray.length);
			}
		} catch (RecordStoreFullException ex) {
		} catch (RecordStoreNotFoundException ex2) {
		} catch (RecordStoreException ex3) {
		} catch (IOException ex4) {
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
				}
			} catch (IOException ex5) {
				ex5.printStackTrace();
			}
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (IOException ex6) {
				ex6.printStackTrace();
			}
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException ex7) {
				ex7.printStackTrace();
			} catch (RecordStoreException ex8) {
				ex8.printStackTrace();
			}
		}
	}
}
