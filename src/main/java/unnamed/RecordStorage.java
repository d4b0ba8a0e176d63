/*
 * Keeps an ordered list of boxed Short and Byte values and saves or loads it as one record of a
 * named RMS record store. The list's layout acts as the record's format. save writes each Short as
 * two bytes and each Byte as one, in list order. load reads the record back into the same slots by
 * their current types. The caller must therefore add the same sequence of addShort and addByte
 * values before load as before save. Any failure in either method is only printed, never reported
 * back to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private Vector values = new Vector();

    public final void clear() {
        this.values.removeAllElements();
    }

    public final void addShort(short value) {
        this.values.addElement(new Short(value));
    }

    public final void addByte(byte value) {
        this.values.addElement(new Byte(value));
    }

    public final short getShort(int index) {
        // Casting to Short throws ClassCastException if the slot holds a Byte; getByte has the
        // same rule the other way round.
        return ((Short) this.values.elementAt(index)).shortValue();
    }

    public final byte getByte(int index) {
        return ((Byte) this.values.elementAt(index)).byteValue();
    }

    public final void save(String name, int recordId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < this.values.size(); i++) {
                if (this.values.elementAt(i) instanceof Short) {
                    out.writeShort(getShort(i));
                } else {
                    out.writeByte(getByte(i));
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // An empty store gets a new record through addRecord. Otherwise setRecord overwrites
            // recordId, so that id must already exist in the store.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(recordId, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void load(String name, int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
            // getRecord hands back the record's bytes and the stream reads from those, so the
            // store can be closed before parsing starts.
            store.closeRecordStore();
            // load only replaces slots that already exist, so an empty list reads nothing. If the
            // record is shorter than the list, an EOFException stops the loop and the later slots
            // keep their old values.
            for (int i = 0; i < this.values.size(); i++) {
                if (this.values.elementAt(i) instanceof Short) {
                    this.values.setElementAt(new Short(in.readShort()), i);
                } else {
                    this.values.setElementAt(new Byte(in.readByte()), i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean storeExists(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the MIDlet has no stores, and the loop condition turns
        // that into false.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
