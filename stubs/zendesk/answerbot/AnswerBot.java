// Stand-in for the Zendesk Answer Bot SDK's zendesk.answerbot.AnswerBot (SDK not served).
package zendesk.answerbot;

import zendesk.core.Zendesk;
import zendesk.support.Support;

public enum AnswerBot {
    INSTANCE;

    private Zendesk zendesk;
    private Support support;

    public void init(Zendesk zendesk, Support support) {
        this.zendesk = zendesk;
        this.support = support;
    }

    public boolean isInitialized() {
        return zendesk != null && support != null;
    }
}
