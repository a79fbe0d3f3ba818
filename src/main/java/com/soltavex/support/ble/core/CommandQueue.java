/*
 * Bounded blocking byte queue that feeds a PacketReader: producers put incoming bytes, and
 * readByte takes them one at a time, waiting while the queue is empty.
 */
package com.soltavex.support.ble.core;

import com.soltavex.support.ble.command.PacketReader;
import com.soltavex.support.ble.utils.HexUtils;

import java.util.concurrent.LinkedBlockingDeque;

public final class CommandQueue implements PacketReader.ByteReader {
    private final LinkedBlockingDeque<Byte> queue;

    public CommandQueue(int capacity) {
        // The capacity bounds the deque, so put waits whenever the queue already holds that many
        // bytes.
        this.queue = new LinkedBlockingDeque<>(capacity);
    }

    @Override
    public byte readByte() throws InterruptedException {
        return queue.take();
    }

    public void clear() {
        queue.clear();
    }

    public void put(byte b) {
        try {
            queue.put(b);
        } catch (Throwable e) {
            // Any failure from put, such as InterruptedException, is rethrown unchanged although
            // put declares no checked exception.
            throw rethrow(e);
        }
    }

    @Override
    public String toString() {
        String text;
        try {
            // Dumps the queued bytes as hex; if building that text fails, only the size is shown.
            text = "(size=" + queue.size() + ", queue=" + HexUtils.toHex(kotlin.collections.CollectionsKt.toByteArray(queue)) + ")";
        } catch (Throwable e) {
            text = "(size=" + queue.size() + ")";
        }

        return text;
    }

    // Rethrows the throwable as is, without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception pass unchecked; the RuntimeException
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
