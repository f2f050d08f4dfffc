/*
 * Takes the package name from the broadcast's package: URI and forwards it with the action; a
 * broadcast missing either is ignored.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.manager.PackageManagerPlugin

// Hands each package added, replaced or removed broadcast on to the plugin.
class PackageChangeReceiver(val plugin: PackageManagerPlugin, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pkg = intent.data?.schemeSpecificPart ?: return
        plugin.notifyPackageEvent(intent.action ?: return, pkg)
    }
}
