/*
 * Keeps a high-score table in the record store "dracula2hi", where each record is an int score
 * followed by a UTF name. The constructor opens the store and, if that fails, creates it and seeds
 * nine placeholder entries through addScore. printScores lists records through a RecordEnumeration
 * that uses this object as the comparator, so the highest scores come first, and fills the
 * caller's name and score arrays. matches() filters by the static playerNameFilter, but
 * printScores passes no filter, so every record is listed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public class RMSGameScores implements RecordFilter, RecordComparator {
	public static String playerNameFilter = null;
	private RecordStore recordStore = null;
	public RMSGameScores() {		
		try {
			// With createIfNecessary set to false, the open throws when the store does not exist,
			// and the catch then creates and seeds it.
			recordStore=RecordStore.openRecordStore("dracula2hi", false);
		}catch (Exception e) {
			try {
				recordStore=RecordStore.openRecordStore("dracula2hi", true);
				addScore(900,"-----");
				addScore(700,"-----");
				addScore(600,"-----");
				addScore(500,"-----");
				addScore(400,"-----");
				addScore(300,"-----");
				addScore(200,"-----");
				addScore(100,"-----");
				addScore(0,"-----");
			}catch (Exception ex) {				
			}
		}
	}
	
	/**
	 * Errors from both writing and adding are swallowed, so a failed add leaves no trace.
	 */
	public void addScore(int score, String playerName){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeInt(score);
				dos.writeUTF(playerName);
			} catch(Exception ex) {}
			byte[] b = baos.toByteArray();
			try {
				recordStore.addRecord(b, 0, b.length);
			} catch (Exception ex) {}
	}

	//RecordComparator realization
	public int compare(byte[] rec1, byte[] rec2) {
			ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
			DataInputStream dis1 = new DataInputStream(bais1);
			ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
			DataInputStream dis2 = new DataInputStream(bais2);
			int score1 = 0;
			int score2 = 0;
			try {
				score1 = dis1.readInt();
				score2 = dis2.readInt();
			} catch(Exception ex) {}
			// A higher score PRECEDES a lower one, which sorts the table in descending order. A
			// record whose int cannot be read compares as 0.
			if (score2 < score1) return RecordComparator.PRECEDES;
			if (score2 > score1) return RecordComparator.FOLLOWS;
			else return RecordComparator.EQUIVALENT;
	}

	//RecordFilter realization
	public boolean matches(byte[] candidate) throws IllegalArgumentException {
		// A null filter matches no record.
		if (playerNameFilter == null)
			return false;
		ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
		DataInputStream dis = new DataInputStream(bais);
		String playerName = null;
		try {
			dis.readInt();
			playerName = dis.readUTF();
		} catch(Exception ex) {}
		return playerNameFilter.equals(playerName);
	} 

	public void printScores(String[] names,String[] scores) {
		try {
			RecordEnumeration enumer = recordStore.enumerateRecords(null, this, false);
			fillScores(enumer, names, scores);
		} catch (Exception ex) {}
	}
	private void fillScores(RecordEnumeration enumer, String[] names, String[] scores) {
		// Every slot is reset to an empty string first, so slots past the last record stay empty.
		for (int i=0; i<names.length; i++){
			if(names[i]==null){
				names[i]=new String();
			}else{
				names[i]="";
			}
			if(scores[i]==null){
				scores[i]=new String();
			}else{
				scores[i]="";
			}
		}
		try {
			int counter = 0;
			// Stops when the arrays are full. A record that fails to parse is skipped without
			// using up a slot.
			while (enumer.hasNextElement() && counter<names.length) {
				int currentRecordID = enumer.nextRecordId();
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(currentRecordID));
				DataInputStream dis = new DataInputStream(bais);
				try {
					int score = dis.readInt();
					names[counter] = dis.readUTF();
					scores[counter] = String.valueOf(score);
					++counter;
				} catch (Exception ex) {}
			}
		} catch (Exception ex) {}
	}

}
