package network

/**
 * Connectivity is not watched yet: the face screen creates one, and request failures report the
 * connection error themselves.
 */
class NetworkMonitor
