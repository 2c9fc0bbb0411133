package app.report;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A weak reference that delegates hashCode() and equals() to its referent.
 *
 * @param <T> type of the referent.
 */
public final class EqualityWeakReference<T> extends WeakReference<T> {

    public EqualityWeakReference(T referent) {
        super(referent);
    }

    @Override
    public final boolean equals(Object object) {
        T thisReferenced = get();
        if (thisReferenced == null) {
            // Once the referent is cleared, equality falls back to identity and hashCode to the
            // reference's own hash.
            return this == object;
        }
        // Another Reference is compared by its referent, so two wrappers of equal objects are
        // equal.
        if (object instanceof Reference) {
            Object other = ((Reference) object).get();
            return thisReferenced.equals(other);
        }
        return thisReferenced.equals(object);
    }

    @Override
    public final int hashCode() {
        T t = get();
        if (t == null) {
            return super.hashCode();
        }
        return t.hashCode();
    }
}
