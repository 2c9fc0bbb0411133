/*
 * Links HttpRequestMethod's stream hooks to ObjectRequest's serializers. The body is written
 * through requestWriter, a successful response is parsed into responseObject, and on completion
 * responseListener is notified.
 */
package app.report;

import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectRequestCallback<RequestObjectType, ResponseObjectType>
    implements HttpRequestMethod.RequestCallback
{

    @Override
    public final void readResponse(HttpRequestMethod httprequest, InputStream inputstream)
    {
        // Only the passed request's success is checked. On failure responseObject keeps its
        // earlier value, null unless it was set before.
        if(!httprequest.isSuccessful())
            return;
        if(request.responseParser != null)
            request.responseObject = request.responseParser.read(inputstream);
    }

    @Override
    public final void onComplete(HttpRequestMethod httprequest)
    {
        // The listener is skipped if the request was cancelled. Otherwise it runs even when no
        // response was parsed, and then receives a null object.
        if(request.responseListener != null && !request.isCancelled())
            request.responseListener.onResponse(request, request.responseObject);
    }

    @Override
    public final void writeRequest(OutputStream outputstream)
    {
        // If either the object or the writer is missing, nothing is written and the body stays
        // empty.
        if(request.requestObject != null && request.requestWriter != null)
            request.requestWriter.write(outputstream, request.requestObject);
    }

    public ObjectRequestCallback(ObjectRequest<RequestObjectType, ResponseObjectType> obr)
    {
        request = obr;
    }

    private final ObjectRequest<RequestObjectType, ResponseObjectType> request;
}
