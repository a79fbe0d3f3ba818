// Stand-in for the Zendesk Support SDK's zendesk.support.RequestProvider (SDK not served): keeps each created request.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.core.Zendesk;

public class RequestProvider {
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /**
     * Nothing goes over the network: the request is checked and kept in memory, while the real SDK
     * sends it to Zendesk.
     */
    public void createRequest(CreateRequest createRequest, final ZendeskCallback<Request> callback) {
        Request created = null;
        String error = null;
        if (!Support.INSTANCE.isInitialized()) {
            error = "Support SDK is not initialised";
        } else if (createRequest == null || createRequest.getDescription() == null || createRequest.getDescription().isEmpty()) {
            error = "Request has no description";
        } else {
            List<UploadResponse> attachments = new ArrayList<>();
            if (createRequest.getAttachments() != null) {
                for (String token : createRequest.getAttachments()) {
                    UploadResponse upload = Support.INSTANCE.provider().uploadProvider().findUpload(token);
                    if (upload == null) {
                        error = "Unknown attachment token: " + token;
                        break;
                    }
                    attachments.add(upload);
                }
            }
            if (error == null) {
                // Ids run 1, 2, 3 in creation order; real ids come from the Zendesk server.
                created = new Request(String.valueOf(requests.size() + 1), createRequest, attachments,
                        Zendesk.INSTANCE.getIdentity());
                requests.add(created);
            }
        }
        if (callback == null) {
            return;
        }
        final Request result = created;
        final String reason = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new ErrorResponseAdapter(reason));
                }
            }
        });
    }

    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }
}
