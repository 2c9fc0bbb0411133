/*
 * A task that restarts work on one download request. If the request has no destination, it
 * finishes the request. Otherwise, unless the request is canceled, it dispatches a HEAD request
 * for the same URL with a callback bound to the original request. A canceled request that has a
 * destination gets no action at all.
 */
package app.report;

public final class RetryTask extends SafeTask {
      public final DownloadRequest request;

      public RetryTask(DownloadRequest request) {
         this.request = request;
      }

      @Override
      public final void execute() {
         if (this.request.destination != null) {
            if (!this.request.canceled) {
               HttpRequestMethod headRequest = new HttpRequestMethod();
               headRequest.url = this.request.url;
               headRequest.requestMethod = HttpRequestMethod.Method.kHead;
               DownloadRequest.RequestCallback callback = new DownloadRequest.RequestCallback(this.request);
               headRequest.callback = callback;
               RequestDispatcher.getInstance().dispatch(this.request, headRequest);
            }
         } else {
            // With no destination there is nothing to download into, so the request is completed
            // right away.
            this.request.finish();
         }

      }
   }
