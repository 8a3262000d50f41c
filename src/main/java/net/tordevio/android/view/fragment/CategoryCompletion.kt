package net.tordevio.android.view.fragment

// Default no-op completion used when subscribing to categories
internal object CategoryCompletion : () -> Unit {
    /**
     * Does nothing, for callers that need no follow-up.
     */
    override fun invoke() {}
}
