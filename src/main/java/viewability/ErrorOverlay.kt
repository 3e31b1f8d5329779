/*
 * Shows an error view whose button runs a caller action, and hides it.
 */
package viewability

internal interface ErrorOverlay {
    fun show(errorMessage: String?, action: () -> Unit)
    fun hide()
}
