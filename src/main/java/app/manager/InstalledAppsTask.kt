/*
 * Carries one installed-apps query as a Runnable, forwarding the system-app flag and the channel
 * result to PackageManagerPlugin.queryPackages.
 */
package app.manager

import io.flutter.plugin.common.MethodChannel

// Lists the installed apps off the main thread; the listing replies on the main thread itself.
class InstalledAppsTask(
    val kind: Int,
    val plugin: PackageManagerPlugin,
    val result: MethodChannel.Result,
    val includeSystemApps: Boolean
) : Runnable {
    override fun run() = PackageManagerPlugin.queryPackages(plugin, includeSystemApps, result)
}
