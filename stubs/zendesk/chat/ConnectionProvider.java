// Stand-in for the Zendesk Chat SDK's zendesk.chat.ConnectionProvider (SDK not served).
package zendesk.chat;

public class ConnectionProvider {
    private volatile boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
