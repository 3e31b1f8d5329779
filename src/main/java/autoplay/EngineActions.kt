package autoplay

// Action for resuming playback
val resumeHandler: (PlayerControl) -> Unit = { engine ->
    engine.resume() // Resume playback
}

// Action for pausing playback
val pauseHandler: (PlayerControl) -> Unit = { engine ->
    engine.pause()
}
