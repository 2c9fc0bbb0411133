// Stand-in for the browser-tab SDK's client callback; the fragment's tasks only test it for null.
package app.service;

public class RemoteCallback {
}
