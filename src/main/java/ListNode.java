/**
 * Singly linked node: one value and the following node, both initially null.
 */
final class ListNode {
   Object value = null;
   ListNode next = null;
}
