/*
 * Growable object array in which size counts the used slots at the front of items. It starts with
 * 32 slots and grows by 8 when full, so the 33rd add copies into 40 slots.
 */
package unnamed;

public final class ObjectList {

    public Object[] items;
    public int size;

    public ObjectList() {
        items = new Object[32];
        size = 0;
    }

    public final void add(Object obj) {
        if (size >= items.length) {
            int newSize = items.length + 8;
            Object[] newItems= new Object[newSize];
            for (int i = 0; i < items.length; i++)
                newItems[i] = items[i];
            items = newItems;
        }
        items[size++] = obj;
    }

    public final void clear() {
        // Nulling the used slots releases the objects for garbage collection; the capacity is
        // kept.
        for (int i = 0; i < size; i++)
            items[i] = null;
        size = 0;
    }
}
