/*
 * Maps int keys to objects by boxing each key into an Integer for a Hashtable. size() also starts
 * a fresh walk over the stored values, which nextElement() then steps through, so size() must be
 * called before nextElement().
 */
package work.constants;

import java.util.Enumeration;
import java.util.Hashtable;

final public class IntMap {
  private Hashtable table;

  private Enumeration enums;

  public IntMap() {
    this.table = new Hashtable(5);
  }

  public final void put(int key, Object obj) {
    this.table.put(new Integer(key), obj);
  }

  public final Object get(int key) {
    return this.table.get(new Integer(key));
  }

  public final void remove(int key) {
    this.table.remove(new Integer(key));
  }

  public final int size() {
    int n = this.table.size();
    this.enums = this.table.elements();
    this.table.keys();
    return n;
  }

  public final Object nextElement() {
    return this.enums.nextElement();
  }

  public final void clear() {
    this.table.clear();
  }
}
