// Stand-in for the Zendesk Messaging SDK's zendesk.messaging.MessagingActivity (SDK not served): a plain Activity.
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

/**
 * Opens no conversation screen, unlike the Messaging SDK: show() records the configurations in
 * lastConfigurations and starts this empty Activity with the engine ids and bot label as extras.
 */
public class MessagingActivity extends Activity {
    public static final String EXTRA_ENGINES = "zendesk.messaging.engines";
    public static final String EXTRA_BOT_LABEL = "zendesk.messaging.botLabel";

    /** The configurations given to the last show(). */
    public static volatile List<Configuration> lastConfigurations = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Engine> engines = new ArrayList<>();
        private String botLabel;

        public Builder withEngines(Engine... engines) {
            this.engines.clear();
            this.engines.addAll(Arrays.asList(engines));
            return this;
        }

        public Builder withBotLabelString(String botLabel) {
            this.botLabel = botLabel;
            return this;
        }

        public void show(Context context, List<Configuration> configurations) {
            lastConfigurations = new ArrayList<>(configurations);
            ArrayList<String> engineIds = new ArrayList<>();
            for (Engine engine : engines) {
                engineIds.add(engine.getId());
            }
            Intent intent = new Intent(context, MessagingActivity.class);
            intent.putStringArrayListExtra(EXTRA_ENGINES, engineIds);
            intent.putExtra(EXTRA_BOT_LABEL, botLabel);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
