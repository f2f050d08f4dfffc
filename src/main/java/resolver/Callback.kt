/*
 * Declares a settings marker and a factory that builds settings from a request.
 */
package resolver

interface SettingsHolder

interface Callback {
    fun createSettings(resolverRequest: ResolverRequest?): SettingsHolder
}
