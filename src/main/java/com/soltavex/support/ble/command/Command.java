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
     * @return 重试次数
     */
    int getRetryCount();

    /**
     * @return 超时时间
     */
    int getTimeoutMillis();

    /**
     * @param packet 收到的命令对应的Packet
     * @return 将Packet解析成指定的命令执行结果
     */
    RESULT parseResult(byte[] packet);
}
