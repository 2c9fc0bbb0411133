/*
 * HTTP request that carries typed objects in both directions: requestWriter serializes
 * requestObject into the body, responseParser fills responseObject, and responseListener receives
 * the result.
 */
package app.report;

public final class ObjectRequest<RequestObjectType, ResponseObjectType>
    extends HttpRequestMethod
{
    public Serializer<ResponseObjectType> responseParser;

    public Serializer<RequestObjectType> requestWriter;
    public RequestObjectType requestObject;
    public ResponseObjectType responseObject;

    @Override
    public final void execute()
    {
        // A new callback is installed on every execute, replacing any callback set earlier. The
        // serializers and listener must therefore be assigned before calling execute.
        callback = new ObjectRequestCallback<RequestObjectType, ResponseObjectType>(this);
        super.execute();
    }

    public static interface ResponseListener<RequestObjectType, ResponseObjectType>
    {
        public abstract void onResponse(ObjectRequest<RequestObjectType, ResponseObjectType> objectrequest, ResponseObjectType responseObjectType);
    }

    public ResponseListener<RequestObjectType, ResponseObjectType> responseListener;
}
