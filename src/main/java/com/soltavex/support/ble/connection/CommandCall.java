/*
 * Runs one command. listen hands the work to the chosen executor, which asks the DeviceFactory for
 * a device that sends the command. When a reply is required, it waits up to the timeout, parses
 * the reply and reports success or failure to the listener. then must be called before listen,
 * since listen uses the executor directly. A missing factory is caught and ends in onFailure.
 */
package com.soltavex.support.ble.connection;

import com.soltavex.support.ble.command.Command;
import com.soltavex.support.ble.command.CommandExecutor;
import com.soltavex.support.ble.command.CommandTask;
import com.soltavex.support.ble.command.Device;
import com.soltavex.support.ble.command.DeviceFactory;
import com.soltavex.support.ble.command.Response;
import com.soltavex.support.ble.command.ResultListener;
import com.soltavex.support.ble.error.CommandException;
import com.soltavex.support.ble.error.CommandTimeoutException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 一次命令调用：listen 时交给执行器运行，由 DeviceFactory 发送命令并取得应答槽，需要应答时在超时内
 * 等待，然后把解析结果（或失败）交给 ResultListener。
 */
final class CommandCall<T> implements CommandTask<T> {
    /**
     * Used when withTimeout is not called.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 5000L;

    private final Command<T> command;
    private DeviceFactory deviceFactory;
    private CommandExecutor executor;
    private long timeout = DEFAULT_TIMEOUT_MILLIS;

    CommandCall(Command<T> command) {
        this.command = command;
    }

    CommandCall<T> withDeviceFactory(DeviceFactory deviceFactory) {
        this.deviceFactory = deviceFactory;
        return this;
    }

    @Override
    public CommandTask<T> then(CommandExecutor executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public CommandTask<T> withTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public void listen(final ResultListener<T> resultListener) {
        executor.execute(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                call(resultListener);
                return Unit.INSTANCE;
            }
        });
    }

    private void call(ResultListener<T> resultListener) {
        final T result;
        try {
            Device device = deviceFactory.createDevice(command);
            if (command.isResponseRequired()) {
                // A false return means no reply came within timeout milliseconds, so the listener
                // gets a CommandTimeoutException and nothing is read.
                if (!device.awaitData(timeout)) {
                    resultListener.onFailure(this, new CommandTimeoutException(command));
                    return;
                }
                result = command.parseResult(device.read());
            } else {
                // A command without a reply succeeds with a null result as soon as the device is
                // created.
                result = null;
            }
        } catch (Throwable e) {
            // Any error from creating the device, waiting, reading or parsing is wrapped in a
            // CommandException. Each path returns after one listener call, so the listener hears
            // exactly once.
            resultListener.onFailure(this, new CommandException(command, e));
            return;
        }
        Response<T> response = new Response<T>() {
            @Override
            public T getResult() {
                return result;
            }
        };
        resultListener.onSuccess(this, response);
    }
}
