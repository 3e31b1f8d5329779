/*
 * Resolves objects by the simple name of the requested class, using the name-to-factory map a
 * subclass supplies. provide builds a new object on every call. single caches the first result
 * until release clears the cache.
 */
package tv.brid.sdk.api

internal abstract class SdkContainer {

    private val singletons = mutableMapOf<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> provide(clazz: Class<T>): T {

        val provide = addMap()[clazz.simpleName]

        return provide?.invoke(null) as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> provide(clazz: Class<T>, argument: Any? = null): T {

        val provide = addMap()[clazz.simpleName]

        return provide?.invoke(argument) as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> single(clazz: Class<T>): T {

        if (singletons.containsKey(clazz.simpleName)) {
            return singletons[clazz.simpleName] as T
        }

        // addMap is called again on every lookup, so the factory map is rebuilt each time and only
        // the cached instance persists.
        val singleton = addMap()[clazz.simpleName]?.invoke(null) as T

        singletons[clazz.simpleName] = singleton

        return singleton
    }

    abstract fun addMap(): Map<String, (argument: Any?) -> Any>

    fun release() {
        singletons.clear()
    }
}
