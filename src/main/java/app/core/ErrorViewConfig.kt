/*
 * Optional error-screen settings; ErrorView reads only the icon and the button config, leaving
 * each out when null.
 */
package app.core

data class ErrorViewConfig(
    val backgroundColor: Int?,
    val backgroundImage: String?,
    val errorButtonConfig: ErrorButtonConfig?,
    val icon: Int?
)
