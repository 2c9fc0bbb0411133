// Stand-in for the crash SDK's breadcrumb emitter, handed to a breadcrumb handler.
package events;

public interface BreadcrumbEmitter {
}
