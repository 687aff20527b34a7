package `is`.talvinix.verktakanet.ui

// Maps a list index to the key of the item at that index.
class KeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
