/*
 * Runs a BLE connection that first fetches a device key and then puts it on outgoing packets.
 * onNewDevice sends the key request built from the builder's key. When that request answers, it
 * stores the key and tells the listener it is ready. createDevice resets the Device that will
 * collect a command's reply, then sends the command as a payload packet or as a keyed packet.
 * onPacket hands incoming keyed, ack and nack packets to the Device registered under their
 * sequence, so keyed packets should be sent after onReady.
 */
package com.soltavex.support.ble.connection;

import com.soltavex.support.ble.callback.uuid.UartUuids;
import com.soltavex.support.ble.command.Command;
import com.soltavex.support.ble.command.CommandTask;
import com.soltavex.support.ble.command.Device;
import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.command.Response;
import com.soltavex.support.ble.command.ResultListener;
import com.soltavex.support.ble.core.impl.CommandImpl;
import com.soltavex.support.ble.error.ProtocolException;
import com.soltavex.support.ble.manager.BleManager;
import com.soltavex.support.ble.packet.key.GattTransport;
import com.soltavex.support.ble.packet.key.KeyPacket;
import com.soltavex.support.ble.packet.key.response.KeyResponse;
import com.soltavex.support.ble.packet.message.AckPacket;
import com.soltavex.support.ble.packet.message.NackPacket;
import com.soltavex.support.ble.packet.message.PayloadPacket;
import com.soltavex.support.ble.packet.message.TypedResponseC;

/**
 * 支持设备key 的指令
 */
public final class DeviceKeyCommand extends Connection {
   /**
    * The builder gets the GATT transport and UART profile before CommandImpl is made from it, and
    * the same builder is then passed to the superclass.
    */
   public DeviceKeyCommand(RequestBuilder<DeviceKeyCommand> build) throws Throwable {
      super(new CommandImpl(build
            .setAdapter(new GattTransport())
            .setProfile(new UartUuids())
      ), build);
   }

   @Override
   public void onNewDevice() {
      try {
         // A null key stops the request before anything is sent; the exception is caught below and
         // rethrown unchanged.
         String key = getBuild().getKey();
         if (key == null) {
            throw new ProtocolException(1, "device key == null");
         }
         //发送key获取指令
         enqueue(BleManager.INSTANCE.getDevice().getKeyCommand(key))
               .withTimeout(1000L)
               .listen(new ResultListener<KeyResponse>() {
                  @Override
                  public void onSuccess(CommandTask<KeyResponse> call, Response<KeyResponse> data) {
                     KeyResponse result = data.getResult();
                     // A response with no result sets the key to 0.
                     setKey(result != null ? result.getKey() : 0);
                     DeviceKeyCommand.this.log("获取key成功: " + getKey());
                     ConnectionListener listener = DeviceKeyCommand.this.getListener();
                     if (listener != null) {
                        listener.onReady();
                     }
                  }

                  // No key: the listener hears the error instead of onReady.
                  @Override
                  public void onFailure(CommandTask<KeyResponse> call, Throwable e) {
                     e.printStackTrace();
                     ConnectionListener listener = DeviceKeyCommand.this.getListener();
                     if (listener != null) {
                        listener.onError(null, String.valueOf(e), 0);
                     }
                  }
               });
      } catch (Throwable e) {
         // The catch also takes anything enqueue throws, so onNewDevice can raise checked
         // exceptions it does not declare.
         throw sneakyThrow(e);
      }
   }

   @Override
   public Device createDevice(Command<?> command) throws Throwable {
      // The reply Device is looked up by response key, falling back to the command code when the
      // response key is 0; for example code 0x12 with response key 0 uses the Device under 0x12.
      Device response = getResponse(command.getResponseKey() == 0 ? command.getCommandCode() : command.getResponseKey());
      response.reset();
      // A command of neither type still has its Device reset and returned, but nothing is sent.
      if (command instanceof TypedResponseC) {
         PayloadPacket payloadPacket = new PayloadPacket();
         payloadPacket.setPayload(command.getData());
         getLink().send(payloadPacket);
      } else if (command instanceof com.soltavex.support.ble.packet.Command) {
         KeyPacket pack = new KeyPacket();
         pack.setKey(getKey());
         // The command code becomes the sequence, which onPacket uses to find the Device for the
         // reply.
         pack.setSequence(command.getCommandCode());
         pack.setPayload(command.getData());
         getLink().send(pack);
      }
      return response;
   }

   @Override
   public void onPacket(Packet pack) {
      // All three packet types write their payload into the Device under their sequence; any other
      // packet is ignored.
      if (pack instanceof KeyPacket) {
         KeyPacket packet = (KeyPacket) pack;
         Device device = getResponse(packet.getSequence());
         device.write(packet.getPayload());
      } else if (pack instanceof NackPacket) {
         NackPacket packet = (NackPacket) pack;
         Device device = getResponse(packet.getSequence());
         device.write(packet.getPayload());
      } else if (pack instanceof AckPacket) {
         AckPacket packet = (AckPacket) pack;
         Device device = getResponse(packet.getSequence());
         device.write(packet.getPayload());
      }
   }

   // Rethrows any throwable unchanged without having to declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Builder extends RequestBuilder<DeviceKeyCommand> {
      @Override
      public DeviceKeyCommand build() throws Throwable {
         return new DeviceKeyCommand(this);
      }
   }

}
