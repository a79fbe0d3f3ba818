// Stand-in for the Zendesk Support SDK's zendesk.support.Support (SDK not served).
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;
    private final ProviderStore providerStore = new ProviderStore();

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public boolean isInitialized() {
        return zendesk != null && zendesk.isInitialized();
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
