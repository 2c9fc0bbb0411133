/*
 * Handles the response to one sdk log upload by decoding the body twice: first a wrapped byte
 * array, then a ResultWithErrors. A result of "success" posts ReportSentTask with the report id
 * and token and notifies the sender. Any other outcome posts ReportFailedTask with the report id,
 * including a failed request, a null body or a decode exception.
 */
package app.report;

import java.io.ByteArrayInputStream;

public final class SdkLogResponseHandler implements ObjectRequest.ResponseListener {
    public final SdkLogSender owner;
    public final String reportId;
    public final String token;

    @Override
    public final void onResponse(ObjectRequest objectRequest, Object response) {
        byte[] body = (byte[]) response;
        ResultWithErrors resultWithErrors = null;
        // Decoding is skipped for an unsuccessful request or a missing body, so resultWithErrors
        // stays null and the failure path runs.
        if (objectRequest.isSuccessful() && body != null) {
            try {
                ResponseCodec codec = this.owner.responseCodec;
                ResponseCodec.logBytes(body);
                // The outer layer unwraps the raw payload, and the result serializer then reads
                // the inner bytes.
                byte[] decoded = (byte[]) new WrappedSerializer(new ByteArraySerializer())
                        .read(new ByteArrayInputStream(body));
                resultWithErrors = (ResultWithErrors) codec.resultSerializer.read(
                        new ByteArrayInputStream(decoded));
            } catch (Exception e) {
                new StringBuilder("Failed to decode sdk log response: ").append(e);
            }
        }
        // The result must equal "success" exactly.
        if (resultWithErrors != null && resultWithErrors.result.equals("success")) {
            SdkLogSender sender = this.owner;
            CoreManager.getInstance().postOnBackgroundHandler(
                    new ReportSentTask(sender, this.reportId, this.token));
            this.owner.onSendSuccess();
            return;
        }
        if (resultWithErrors != null) {
            for (String error : resultWithErrors.errors) {
                String unused2 = this.owner.tag;
            }
        }
        // Reached on every outcome except success.
        CoreManager.getInstance().postOnBackgroundHandler(new ReportFailedTask(this.owner, this.reportId));
    }

    public SdkLogResponseHandler(SdkLogSender sender, String reportId, String token) {
        this.owner = sender;
        this.reportId = reportId;
        this.token = token;
    }
}
