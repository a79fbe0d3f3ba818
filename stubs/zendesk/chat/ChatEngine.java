// Stand-in for the Zendesk Chat SDK's zendesk.chat.ChatEngine (SDK not served).
package zendesk.chat;

import zendesk.messaging.Engine;

public class ChatEngine implements Engine {
    public static ChatEngine engine() {
        return new ChatEngine();
    }

    @Override
    public String getId() {
        return "chat";
    }
}
