package com.soltavex.support.ble.manager;

import com.soltavex.support.ble.packet.Command;
import com.soltavex.support.ble.packet.key.response.KeyResponse;
import com.soltavex.support.ble.packet.message.TypedResponseC;
import com.soltavex.support.ble.utils.ByteArrayBuilder;

import java.util.Arrays;

/**
 * 设备指令：每个方法构造一个待发送的 Command（cmd、应答槽 status、是否等待应答、数据）。
 * The key command goes out keyless as an 18-byte PayloadPacket and is answered by a 0xFB frame
 * (slot 251). The other commands go out as KeyPacket (sequence = cmd) and are answered by a KeyPacket
 * with the same sequence, whose first payload byte 0 means success.
 */
public final class DeviceApi {
    public static final int CMD_KEY = 0x01;
    public static final int CMD_UNLOCK = 0x02;
    public static final int CMD_LOCK = 0x03;

    /**
     * FrameParser's lead byte for checksummed frames; their packets arrive on this slot.
     */
    private static final int SLOT_CHECKSUMMED = 251;

    private static final int PAYLOAD_LENGTH = 18;

    DeviceApi() {
    }

    /**
     * Payload: CMD_KEY, then the device key's bytes, zero-padded (or cut) to 18 bytes.
     */
    public TypedResponseC<KeyResponse> getKeyCommand(String deviceKey) {
        TypedResponseC<KeyResponse> command = new TypedResponseC<>(KeyResponse.class);
        command.setCmd(CMD_KEY);
        command.setStatus(SLOT_CHECKSUMMED);
        command.setComplete(true);
        byte[] data = new ByteArrayBuilder().putByte(CMD_KEY).putString(deviceKey).buffer();
        command.setData(Arrays.copyOf(data, PAYLOAD_LENGTH));
        return command;
    }

    /**
     * Payload: type (1 byte), id (4 bytes), time in epoch seconds (4 bytes), extra (1 byte).
     */
    public Command<Boolean> unlock(int type, long id, long time, int extra) {
        Command<Boolean> command = new Command<>(boolean.class);
        command.setCmd(CMD_UNLOCK);
        command.setComplete(true);
        command.setData(new ByteArrayBuilder()
                .putByte(type)
                .putLong32(id)
                .putLong32(time)
                .putByte(extra)
                .buffer());
        return command;
    }

    /**
     * Payload: type (1 byte).
     */
    public Command<Boolean> lock(int type) {
        Command<Boolean> command = new Command<>(boolean.class);
        command.setCmd(CMD_LOCK);
        command.setComplete(true);
        command.setData(new ByteArrayBuilder().putByte(type).buffer());
        return command;
    }
}
