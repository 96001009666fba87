/*
 * Keeps 13 ints in the "qix2hotrec" record store, one record each, as ASCII decimal text. The
 * constructor opens or creates the store, seeds it with "0" records if it is short, and loads
 * records 1..13 into iInts. saveInt only changes memory; save() or closeRecStore() writes every
 * value back.
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class hiscore {
    public int[] iInts;
    private  static final int iNofInts = 13;
        
    private static final String sName = "qix2hotrec";
    private RecordStore store = null;

    public hiscore() {
        iInts = new int[iNofInts];
        // Open save file
        try {
            store = RecordStore.openRecordStore(sName, true);
            // A new or short store gets "0" records so that IDs 1..13 can be read and overwritten.
            if (store.getNumRecords() < iNofInts) {
                int i;
                byte[] value = { '0' };//dim: 1
                for (i = 0; i <= iNofInts; i++) {
                    store.addRecord(value, 0, 1);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception (cnstrctr):" + e);
        }
        
        // Record IDs start at 1, so iInts[i] maps to record i+1.
        int c=1;
        for(int i=0; i< iNofInts;i++){
            iInts[i] = iLoad(c++);
        }
    }

    public void closeRecStore(){
        save();
        if (store != null) {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e) {
            }
        }
    }

    private int iLoad(int i) { return toint( sLoad(i) );   }
    /**
     * Deletes the whole store; any failure is ignored.
     */
    public static void kill() {
        try{
            RecordStore.deleteRecordStore(sName);
        } catch (Exception e) {}
    }

    /**
     * Returns "0" when the store is closed, the record is missing or the read fails, so iLoad
     * gives 0 in those cases.
     */
    private String sLoad(int i) {
        if (store == null) return "0";
        try {
            String s = "";
            byte[] data = store.getRecord(i);
            if (data == null) {
                System.out.println("Record ID=" + i + " doesn't exist");
                return "0";
            } else {
                // Each byte becomes one char, which matches the ASCII digits written by save().
                for (int c = 0; c < data.length; c++) s += ((char) data[c]);
                return s;
            }
        } catch (RecordStoreException ex) {
            System.out.println("Exception (load): " + ex + " ID=" + i);
        }
        return "0";
    }

    public void save() {
        int c=1;
        for(int i=0;i<iNofInts;i++){
            save(c++,iInts[i]+"");
        }
    }
    private void save(int i, String s) {
        if (store == null) return;
        byte[] b = s.getBytes();
        try { store.setRecord(i, b, 0, b.length); }
        catch (RecordStoreException ex) {
            System.out.println("Exception (save): " + ex + " ID=" + i);
        }
    }

    public void saveInt(int i, int iToSave){
        iInts[i] = iToSave;
    }

    /**
     * Adds up digits by their offset from '0', e.g. "42" gives 4*10 + 2 = 42.
     */
    private int toint(String s) {
        int a = 0, len = s.length();
        for (int i = 0; i < len; i++)
            a = (a * 10) + (s.charAt(i) - 48);
        return a;
    }


}
