package `is`.talvinix.verktakanet.ui

// Maps a list index to the content type of the item at that index.
class ContentTypeLambda(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Reads the list held since construction; a later replacement list is never seen.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
