// Stand-in for the Zendesk Support SDK's zendesk.support.guide.HelpCenterActivity (SDK not served): a plain Activity.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * This has no layout or content, while the real activity shows Help Center articles.
 */
public class HelpCenterActivity extends Activity {
    public static final String EXTRA_CATEGORIES_COLLAPSED = "zendesk.support.guide.categoriesCollapsed";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean categoriesCollapsed;

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed) {
            this.categoriesCollapsed = categoriesCollapsed;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            intent.putExtra(EXTRA_CATEGORIES_COLLAPSED, categoriesCollapsed);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
