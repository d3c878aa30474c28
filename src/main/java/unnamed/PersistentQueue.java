/*
 * Holds a Vector that is written to and read back from a file as one serialized object. Every
 * access synchronizes on the shared lock object, and the element methods also on the instance, so
 * loads, saves and queue operations from different threads do not interleave.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class PersistentQueue {
	LockObject lock=new LockObject();
	Vector items=new Vector();
	
	public void load(String filename) throws IOException, ClassNotFoundException{
		synchronized (lock) {
			try (ObjectInputStream is=new ObjectInputStream(new FileInputStream(filename))) {
				// Replaces the whole list with the file's contents rather than appending to it.
				items = (Vector)is.readObject();
			}
		}
	}
	
	public void save(String filename) throws IOException{
		synchronized (lock) {
			try (ObjectOutputStream os=new ObjectOutputStream(new FileOutputStream(filename))) {
				os.writeObject(items);
			}
		}
		
	}
	
	public synchronized int size(){
		synchronized (lock) {
			return items.size();
		}
	}

	public synchronized void add(Object o){
		synchronized (lock) {
			items.add(o);
		}
	}
	
	public synchronized Object get(int index){
		synchronized(lock){
			// An index at or past the end gives null instead of throwing.
			if (items.size() <= index)
				return null;
			return items.elementAt(index);
		}
	}

	public synchronized void removeAt(int index){
		synchronized(lock){
			items.remove(index);
		}
	}
	
	public synchronized Object pop() {
		synchronized (lock) {
			if (items.size() == 0)
				return null;
			return items.remove(0);
		}
	}
	
}
