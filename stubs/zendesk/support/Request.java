// Stand-in for the Zendesk Support SDK's zendesk.support.Request (SDK not served): a created ticket.
package zendesk.support;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.Identity;

public class Request {
    private final String id;
    private final String subject;
    private final String description;
    private final List<String> tags;
    private final List<CustomField> customFields;
    private final List<UploadResponse> attachments;
    private final Identity requester;

    /**
     * Built locally from the submitted CreateRequest; the real SDK builds requests from the
     * Zendesk server's response.
     */
    Request(String id, CreateRequest createRequest, List<UploadResponse> attachments, Identity requester) {
        this.id = id;
        this.subject = createRequest.getSubject();
        this.description = createRequest.getDescription();
        this.tags = createRequest.getTags() == null ? new ArrayList<String>() : new ArrayList<>(createRequest.getTags());
        this.customFields = createRequest.getCustomFields() == null ? new ArrayList<CustomField>() : new ArrayList<>(createRequest.getCustomFields());
        this.attachments = attachments;
        this.requester = requester;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public List<UploadResponse> getAttachments() {
        return attachments;
    }

    public Identity getRequester() {
        return requester;
    }
}
