package com.soltavex.support.ble.command;

/**
 * 蓝牙命令的封装
 */
public interface Command<RESULT> {
    /**
     * @return 命令对应的发包数据
     */
    byte[] getData();

    /**
     * @return 是否需要等待返回数据
     */
    boolean isResponseRequired();

    /**
     * @return 应答槽（0 表示用命令码）
     */
    int getResponseKey();

    /**
     * @return 命令码（带 key 报文的序号）
     */
    int getCommandCode();

    /**
     * @param packet 收到的命令对应的Packet
     * @return 将Packet解析成指定的命令执行结果
     */
    RESULT parseResult(byte[] packet);
}
