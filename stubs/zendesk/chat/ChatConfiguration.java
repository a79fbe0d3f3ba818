// Stand-in for the Zendesk Chat SDK's zendesk.chat.ChatConfiguration (SDK not served).
package zendesk.chat;

import zendesk.configurations.Configuration;

/**
 * Only three flags exist here, each true unless set; the SDK's builder offers more options, such
 * as chat menu actions.
 */
public class ChatConfiguration implements Configuration {
    private final boolean preChatFormEnabled;
    private final boolean agentAvailabilityEnabled;
    private final boolean offlineFormEnabled;

    private ChatConfiguration(Builder builder) {
        this.preChatFormEnabled = builder.preChatFormEnabled;
        this.agentAvailabilityEnabled = builder.agentAvailabilityEnabled;
        this.offlineFormEnabled = builder.offlineFormEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean preChatFormEnabled = true;
        private boolean agentAvailabilityEnabled = true;
        private boolean offlineFormEnabled = true;

        public Builder withPreChatFormEnabled(boolean enabled) {
            this.preChatFormEnabled = enabled;
            return this;
        }

        public Builder withAgentAvailabilityEnabled(boolean enabled) {
            this.agentAvailabilityEnabled = enabled;
            return this;
        }

        public Builder withOfflineFormEnabled(boolean enabled) {
            this.offlineFormEnabled = enabled;
            return this;
        }

        public ChatConfiguration build() {
            return new ChatConfiguration(this);
        }
    }
}
