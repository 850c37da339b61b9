/*
 * Captures a full generic type at runtime and wraps it as a value object. An anonymous subclass
 * such as new TypeReference<List<String>>() {} reads its type argument through reflection, while
 * the of methods build one straight from a given Type or Class. Both paths canonicalize the type
 * with Gson's helpers and cache its raw class and hash code, and equals and hashCode let instances
 * act as map keys for equal types.
 */
package d.a.c.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {
    final int cachedHash;
    final Class<? super T> rawType;
    final Type type;

    /**
     * getClass() returns the anonymous subclass, whose generic superclass carries the type
     * argument; a subclass that names no type argument makes this throw.
     */
    protected TypeReference() {
        this.type = resolveTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    /**
     * Rejects null and then canonicalizes, so of(String.class) equals new TypeReference<String>()
     * {}.
     */
    TypeReference(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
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
        Type superclass = clazz.getGenericSuperclass();
        // A plain Class superclass means the subclass was declared without a type argument, so
        // there is nothing to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality uses $Gson$Types.equals on the canonical type. Keep hashCode consistent with
        // it.
        return (o instanceof TypeReference) && $Gson$Types.equals(this.type, ((TypeReference) o).type);
    }

    @Override
    public final int hashCode() {
        // Computed once in the constructor, since the type never changes after construction.
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
