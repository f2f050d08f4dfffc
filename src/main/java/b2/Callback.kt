package b2

import n1.ResolverRequest

interface SettingsHolder

interface Callback {
    fun createSettings(resolverRequest: ResolverRequest?): SettingsHolder
}
