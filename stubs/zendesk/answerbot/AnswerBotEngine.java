// Stand-in for the Zendesk Answer Bot SDK's zendesk.answerbot.AnswerBotEngine (SDK not served).
package zendesk.answerbot;

import zendesk.messaging.Engine;

public class AnswerBotEngine implements Engine {
    public static AnswerBotEngine engine() {
        return new AnswerBotEngine();
    }

    @Override
    public String getId() {
        return "answer_bot";
    }
}
