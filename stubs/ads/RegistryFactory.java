// Stand-in for the message library's registry factory: makes a new registry of the given class.
package ads;

public final class RegistryFactory {
    public static <T> T create(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
