// Stand-in for the Zendesk Support SDK's zendesk.support.UploadResponse (SDK not served).
package zendesk.support;

public class UploadResponse {
    private final String token;
    private final String fileName;
    private final String contentType;
    /**
     * Bytes are kept in memory here; the real SDK stores uploads on Zendesk's server.
     */
    private final byte[] content;

    UploadResponse(String token, String fileName, String contentType, byte[] content) {
        this.token = token;
        this.fileName = fileName;
        this.contentType = contentType;
        this.content = content;
    }

    public String getToken() {
        return token;
    }

    public byte[] getContent() {
        return content;
    }
}
