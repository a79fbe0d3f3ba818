// Stand-in for the Zendesk Chat SDK's zendesk.chat.Providers (SDK not served).
package zendesk.chat;

/**
 * Only three providers exist here; the SDK's Providers also offers others, such as account and
 * settings providers.
 */
public class Providers {
    private final ProfileProvider profileProvider = new ProfileProvider();
    private final ChatProvider chatProvider = new ChatProvider();
    private final ConnectionProvider connectionProvider = new ConnectionProvider();

    public ProfileProvider profileProvider() {
        return profileProvider;
    }

    public ChatProvider chatProvider() {
        return chatProvider;
    }

    public ConnectionProvider connectionProvider() {
        return connectionProvider;
    }
}
