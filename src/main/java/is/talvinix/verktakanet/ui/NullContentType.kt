package `is`.talvinix.verktakanet.ui

// Default content type for list rows: every row shares the same (null) type.
object NullContentType : (Any) -> Nothing? {
    /**
     * Returning null for every item puts all rows in one reuse pool.
     */
    override fun invoke(item: Any): Nothing? = null
}
