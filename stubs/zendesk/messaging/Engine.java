// Stand-in for the Zendesk Messaging SDK's zendesk.messaging.Engine (SDK not served).
package zendesk.messaging;

public interface Engine {
    String getId();
}
