// Stand-in for the Zendesk Chat SDK's zendesk.chat.Chat (SDK not served): keeps its keys and the providers.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private String accountKey;
    private String applicationId;
    private final Providers providers = new Providers();

    public void init(Context context, String accountKey, String applicationId) {
        this.accountKey = accountKey;
        this.applicationId = applicationId;
    }

    public Providers providers() {
        return providers;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
