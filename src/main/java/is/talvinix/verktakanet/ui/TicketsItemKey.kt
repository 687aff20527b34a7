/*
 * Gives the key for a list position by applying the key function to the ticket at that index.
 */
package `is`.talvinix.verktakanet.ui

import `is`.talvinix.verktakanet.data.Ticket

private class TicketsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Ticket>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
