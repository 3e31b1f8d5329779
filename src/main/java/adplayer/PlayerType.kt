/*
 * Chooses which stored player AdPlayerController.getPlayer returns.
 */
package adplayer

enum class PlayerType {
    ImaPlayer,
    WebPlayer
}
