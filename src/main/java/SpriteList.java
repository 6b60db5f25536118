/**
 * Keeps sprites in a doubly linked list threaded through each Sprite's own prev and next fields,
 * with one shared cursor for walking it. Callers start with toFirst, act on cursor and stop when
 * cursor equals tail, because next() never moves past the tail and previous() never moves before
 * the head. After removeCurrent a walk must not call next(), since the cursor has already moved
 * on.
 */
final class SpriteList
{

    public SpriteList()
    {
        count = 0;
        head = null;
        tail = null;
        cursor = null;
    }

    private void addInitial(final Sprite sprite)
    {
        head = sprite;
        tail = sprite;
        cursor = sprite;
        count++;
    }

    /**
     * The sprite's own next link is not cleared here, so it should arrive unlinked, as
     * removeCurrent leaves it.
     */
    public final void append(final Sprite sprite)
    {
        if (null == head)
        {
            addInitial(sprite);
            return;
        } else
        {
            sprite.prev = tail;
            tail.next = sprite;
            tail = sprite;
            count++;
            return;
        }
    }

    /**
     * Unlinks the cursor sprite, clearing its links, and calls its reset(). The cursor moves to the
     * next sprite, or to the previous one when the tail was removed; it becomes null once the list
     * is empty.
     */
    public final void removeCurrent()
    {
        Sprite sprite = null;
        if (null == cursor)
            return;
        if (null != cursor.prev)
            cursor.prev.next = cursor.next;
        else
            head = cursor.next;
        if (null != cursor.next)
            cursor.next.prev = cursor.prev;
        else
            tail = cursor.prev;
        sprite = cursor.next;
        if (null == sprite)
            sprite = cursor.prev;
        cursor.prev = cursor.next = null;
        cursor.reset();
        count--;
        cursor = sprite;
    }

    public final void setCurrent(final Sprite sprite)
    {
        cursor = sprite;
    }

    public final void previous()
    {
        if (cursor == head)
            return;
        else
        {
            cursor = cursor.prev;
            return;
        }
    }

    public final void toFirst()
    {
        cursor = head;
    }

    public final void toLast()
    {
        cursor = tail;
    }

    public final void next()
    {
        if (cursor == tail)
            return;
        else
        {
            cursor = cursor.next;
            return;
        }
    }

    public final int size()
    {
        return count;
    }

    public final void removeAll()
    {
        // Each removal moves the cursor to the new head, so the loop strips sprites from the
        // front, resetting each one, until count is 0 and head, tail and cursor are null.
        cursor = head;
        for (; 0 < count; removeCurrent());
    }

    Sprite head;
    Sprite tail;
    Sprite cursor;
    /**
     * Number of linked sprites, kept by append and removeCurrent.
     */
    int count;
}
