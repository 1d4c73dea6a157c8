/*
 * Generates 64-bit IDs that are unique within the process and increase over time, packing
 * milliseconds since a fixed epoch, a node number and a per-millisecond counter into one long. All
 * state is static and the public methods are synchronized on the class, so concurrent callers are
 * serialized.
 */
package com.draradex.noms.app.modules;

import java.time.Instant;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SequenceGeneratorLong {

    private static final Logger log = LoggerFactory.getLogger(SequenceGeneratorLong.class);

    private static final int NODE_ID_BITS = 10;

    private static final int SEQUENCE_BITS = 12;

    /**
     * Equals 4095 and doubles as the bit mask that wraps the counter.
     */
    private static final int maxSequence = (int) (Math.pow(2, SEQUENCE_BITS) - 1);

    /**
     * Subtracting this epoch keeps the timestamp small enough for the 42 bits left above the node
     * and sequence fields.
     */
    private static final long CUSTOM_EPOCH = 1420070400000L;

    private static final int nodeId = 1;

    private static volatile long lastTimestamp = -1L;

    private static volatile long sequence = 0L;

    public synchronized static long nextId() {
        long currentTimestamp = timestamp();

        // Throws rather than risking duplicate IDs after the clock moves backwards.
        if(currentTimestamp < lastTimestamp) {
            throw new IllegalStateException("Invalid System Clock!");
        }

        if (currentTimestamp == lastTimestamp) {
            // At 4095, adding 1 gives 4096, which the mask turns into 0, signalling that this
            // millisecond is used up.
            sequence = (sequence + 1) & maxSequence;

            if(sequence == 0) {
                // Sequence Exhausted, wait till next millisecond.
                currentTimestamp = waitNextMillis(currentTimestamp);
            }
        } else {
            // reset sequence to start with zero for the next millisecond
            sequence = 0;
        }

        lastTimestamp = currentTimestamp;

        // With timestamp 5 and sequence 3 the ID is 5<<22 = 20971520, plus 1<<12 = 4096, plus 3,
        // giving 20975619.
        long id = currentTimestamp << (NODE_ID_BITS + SEQUENCE_BITS);
        id |= nodeId << SEQUENCE_BITS;
        id |= sequence;

        return id;
    }

    @NotNull
    public synchronized static String nextIdString() {
        return String.valueOf(SequenceGeneratorLong.nextId());
    }

    // Get current timestamp in milliseconds, adjust for the custom epoch.
    private static long timestamp() {
        return Instant.now().toEpochMilli() - CUSTOM_EPOCH;
    }

    // Block and wait till next millisecond
    private static long waitNextMillis(long currentTimestamp) {
        // Spins without sleeping until the clock reaches a new millisecond.
        while (currentTimestamp == lastTimestamp) {
            currentTimestamp = timestamp();
        }
        return currentTimestamp;
    }
}
