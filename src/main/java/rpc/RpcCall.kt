/*
 * Declares an outgoing call reduced to its half-close operation.
 */
package rpc

// An outgoing call; halfClose says no more messages will be sent.
interface RpcCall {
    fun halfClose()
}
