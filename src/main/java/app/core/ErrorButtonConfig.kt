/*
 * Settings for an error screen's button: its label, a shape flag and its click action.
 */
package app.core

data class ErrorButtonConfig(
    val isRounded: Boolean,
    val btnText: String,
    val action: () -> Unit
)
