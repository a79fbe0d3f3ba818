package com.soltavex.support.ble.utils

/**
 * 16 位校验：载荷各字节（按无符号）相加，取低 16 位。发送（PayloadPacket）与接收（FrameParser）共用。
 */
fun checksum(payload: ByteArray): Int {
    var sum = 0
    for (b in payload) {
        sum += b.toInt() and 0xFF
    }
    return sum and 0xFFFF
}

/**
 * frame is the 20 bytes after the 0xFB lead: a big-endian checksum, then the 18 payload bytes.
 */
fun verifyChecksum(frame: ByteArray): Boolean {
    val expected = ((frame[0].toInt() and 0xFF) shl 8) or (frame[1].toInt() and 0xFF)
    return expected == checksum(frame.copyOfRange(2, frame.size))
}
