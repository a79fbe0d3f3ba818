// Stand-in for the Zendesk Chat SDK's zendesk.chat.ChatProvider (SDK not served): keeps the department and sent messages.
package zendesk.chat;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatProvider {
    private volatile String department;
    private final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public void setDepartment(String departmentName, ZendeskCallback<Void> callback) {
        this.department = departmentName;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void sendMessage(String message) {
        sentMessages.add(message);
    }

    public List<String> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }
}
