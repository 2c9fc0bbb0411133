/*
 * Sorts server nodes by latency ascending, mapping a non-positive latency to the largest long so
 * those nodes come after every measured one.
 */
package comparator;

import java.util.Comparator;

import model.ServerNode;

/**
 * Orders servers by measured latency, fastest first; servers without a latency come last.
 */
public class ServerComparator implements Comparator<ServerNode> {
    @Override
    public int compare(ServerNode a, ServerNode b) {
        // Example: 120 ms sorts before 300 ms; -1 and 0 tie at the end.
        long la = a.getLatency() > 0 ? a.getLatency() : Long.MAX_VALUE;
        long lb = b.getLatency() > 0 ? b.getLatency() : Long.MAX_VALUE;
        return Long.compare(la, lb);
    }
}
