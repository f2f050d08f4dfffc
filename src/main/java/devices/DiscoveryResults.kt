/*
 * Keeps one shared, immutable, empty list of device maps.
 */
package devices

// What discoverDevices answers: no cast device is discovered.
object DiscoveryResults {
    val DEFAULT: List<Map<String, Any?>> = emptyList()
}
