package autoplay

// Action for playing the content at once
val playContentHandler: (PlayerControl) -> Unit = { engine ->
    engine.playContent()
}

// Action for playing the preroll break first
val playPrerollsHandler: (PlayerControl) -> Unit = { engine ->
    engine.playPrerolls()
}
