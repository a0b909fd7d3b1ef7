package app.net.pool

class ConnectionCleanupTask(val pool: ConnectionPool, name: String) : r4.a_2(name, true) {
    /**
     * Returns nanoseconds until the next run: 0 to run again at once after an eviction or a lost
     * race, -1 when the pool is empty.
     */
    override fun runOnce(): Long {
        val currentTime = System.nanoTime()
        
        // Starting at Long.MIN_VALUE makes the first idle connection always become the longest
        // idle one.
        var longestIdleDuration = Long.MIN_VALUE
        var longestIdleConnection: RealConnection? = null
        var idleConnectionCount = 0
        var inUseConnectionCount = 0

        for (connection in pool.connections) {
            synchronized(connection) {
                if (pool.pruneAndGetAllocationCount(connection, currentTime) > 0) {
                    inUseConnectionCount++
                } else {
                    idleConnectionCount++

                    val idleDuration = currentTime - connection.idleAtNanos
                    if (idleDuration > longestIdleDuration) {
                        longestIdleDuration = idleDuration
                        longestIdleConnection = connection
                    }
                }
            }
        }

        var nextCleanupRunInNs: Long
        when {
            longestIdleDuration >= pool.keepAliveDurationNs ||
                    idleConnectionCount > pool.maxIdleConnections -> {
                val victim = longestIdleConnection!!

                synchronized(victim) {
                    // Ignore this if the connection became in-use.
                    if (victim.callAllocations.isNotEmpty()) return 0L
                    // Ignore this if the connection didn't stay idle.
                    if (victim.idleAtNanos + longestIdleDuration != currentTime) return 0L
                    // Mark this connection as unusable and remove it from the pool.
                    victim.noNewExchanges = true
                    pool.connections.remove(victim)
                }

                p4.b_2.d(victim.socket!!)

                // When the last connection is gone, pending runs on the cleanup queue are
                // cancelled.
                if (pool.connections.isEmpty()) {
                    pool.cleanupQueue.cancelAll()
                }

                return 0L
            }

            // With keep-alive 300 s and longest idle 120 s, the next run is scheduled 180 s from
            // now.
            idleConnectionCount > 0 -> {
                // We have idle connections but they're not idle long enough to evict. We'll clean them up again
                // later.
                nextCleanupRunInNs = pool.keepAliveDurationNs - longestIdleDuration
            }

            inUseConnectionCount > 0 -> {
                // All connections are in-use. We'll clean them up again later.
                nextCleanupRunInNs = pool.keepAliveDurationNs
            }

            else -> {
                // No connections, idle or in-use.
                return -1
            }
        }

        return nextCleanupRunInNs
    }
}
