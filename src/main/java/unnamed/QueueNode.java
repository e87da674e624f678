/*
 * Marked positions linked into a single FIFO queue shared through the static head and tail, where
 * head is an empty sentinel node. initQueue must run before enqueue or dequeue, and running it
 * again empties the queue.
 */
package unnamed;

// Enqueue & Dequeue
public final class QueueNode extends Position {
    public boolean marked;
    public static QueueNode head = null;
    public static QueueNode tail = null;
    public QueueNode next;

    public QueueNode(int posX, int posY, int deltaX, int deltaY, boolean isMarked) {
        super(posX, posY, deltaX, deltaY);
        marked = isMarked;
    }

    public QueueNode() {
    }

    public static final void initQueue() {
    	head = tail = new QueueNode();
    }

    public static final void enqueue(QueueNode node) {
    	tail.next = node;
    	tail = node;
    }

    public static final QueueNode dequeue() {
    	// The queue must be non-empty (head != tail), or node.next throws NullPointerException;
    	// removing the last node moves tail back to the sentinel.
    	QueueNode node = head.next;
    	head.next = node.next;
    	if (tail == node)
    		tail = head;
    	return node;
    }
}
