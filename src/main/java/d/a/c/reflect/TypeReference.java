package d.a.c.reflect;

import lib.types.core.util.Preconditions;
import lib.types.core.util.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type at runtime. The type is canonicalized once and never changes afterwards,
 * so its hash is computed only once.
 */
public class TypeReference<T> {
    final int cachedHash;
    final Class<? super T> rawType;
    final Type type;

    /**
     * This constructor is for anonymous subclasses such as new TypeReference<List<String>>() {}.
     * The type comes from the type argument the subclass declares.
     */
    protected TypeReference() {
        this.type = resolveTypeArgument(getClass());
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    TypeReference(Type type) {
        Preconditions.checkNotNull(type);
        this.type = TypeUtils.canonicalize(type);
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeReference<T> of(Class<T> clazz) {
        return new TypeReference<>(clazz);
    }

    public static TypeReference<?> of(Type type) {
        return new TypeReference<>(type);
    }

    // Reads the first type argument of the generic superclass of an anonymous subclass.
    static Type resolveTypeArgument(Class<?> clazz) {
        // A subclass declared without type arguments has a plain Class as its superclass, so it is
        // rejected here.
        Type superclass = clazz.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return TypeUtils.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality uses TypeUtils.typesEqual on the canonical type. Keep hashCode consistent with
        // it.
        return (o instanceof TypeReference) && TypeUtils.typesEqual(this.type, ((TypeReference) o).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(this.type);
    }
}
