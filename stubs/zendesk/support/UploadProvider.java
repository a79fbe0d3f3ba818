// Stand-in for the Zendesk Support SDK's zendesk.support.UploadProvider (SDK not served): keeps each upload.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UploadProvider {
    private final List<UploadResponse> uploads = Collections.synchronizedList(new ArrayList<UploadResponse>());

    /**
     * The file is only read into memory and kept in this list; the real SDK uploads it to Zendesk.
     */
    public void uploadAttachment(final String fileName, final File file, final String mimeType,
                                 final ZendeskCallback<UploadResponse> callback) {
        final UploadResponse response;
        final String error;
        if (file == null || !file.isFile()) {
            response = null;
            error = "Attachment file not found: " + file;
        } else {
            UploadResponse read = null;
            String readError = null;
            try {
                byte[] content = Files.readAllBytes(file.toPath());
                // The token is a random dashless UUID made here, not one issued by the server.
                read = new UploadResponse(UUID.randomUUID().toString().replace("-", ""), fileName, mimeType, content);
                uploads.add(read);
            } catch (IOException e) {
                readError = "Attachment file not readable: " + e.getMessage();
            }
            response = read;
            error = readError;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new ErrorResponseAdapter(error));
                }
            }
        });
    }

    UploadResponse findUpload(String token) {
        synchronized (uploads) {
            for (UploadResponse upload : uploads) {
                if (upload.getToken().equals(token)) {
                    return upload;
                }
            }
        }
        return null;
    }
}
