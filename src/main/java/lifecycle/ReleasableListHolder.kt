/*
 * Holds one process-wide ReleasableList, created on first access of the object.
 */
package lifecycle

object ReleasableListHolder {
    private val instance = ReleasableList()

    @JvmStatic fun getInstance(): ReleasableList = instance
}
