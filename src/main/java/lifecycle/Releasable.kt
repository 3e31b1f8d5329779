/*
 * Contract for pausable, resumable, releasable components; ReleasableList matches entries by
 * defineType.
 */
package lifecycle

interface Releasable {
    fun onPauseEvent()
    fun onResumeEvent(resumeState: Int)
    fun defineType():Int
    fun release()
}
