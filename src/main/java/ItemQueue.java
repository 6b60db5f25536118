/**
 * Singly linked queue of objects on ListNode, walked with rewind/hasNext/next; remove() unlinks
 * the element that next() returned last.
 */
final class ItemQueue
{
    ListNode head;
    ListNode tail;
    ListNode current;
    ListNode previous;

    final void add(Object value)
    {
        ListNode node = new ListNode();
        node.value = value;
        if (null == head)
            head = node;
        else
            tail.next = node;
        tail = node;
    }

    final void rewind()
    {
        current = null;
        previous = null;
    }

    final boolean hasNext()
    {
        // Before the first next() current is null, so the head is checked instead of a successor.
        return null != (null == current ? head : current.next);
    }

    final Object next()
    {
        if (null != current)
            previous = current;
        // The first call after rewind returns the head; calling past the end throws
        // NullPointerException on current.value.
        current = null == current ? head : current.next;
        return current.value;
    }

    final void remove()
    {
        if (null == current)
            return;
        if (null == previous)
            head = current.next;
        else
            previous.next = current.next;
        // Removing the last node moves tail back to its predecessor, or to null when the queue
        // empties.
        if (tail == current)
            tail = previous;
        // Stepping back keeps next() on the element that followed the removed one.
        current = previous;
    }
}
