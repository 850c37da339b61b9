/*
 * A three-state boolean: true, false or absent. The constructors are private, so the three shared
 * constants are the only instances, and of and empty hand them out.
 */
package app.convert;

import java.util.Objects;

public final class OptionalBool {

    private static final OptionalBool TRUE = new OptionalBool(true);
    private static final OptionalBool FALSE = new OptionalBool(false);
    private static final OptionalBool EMPTY = new OptionalBool();

    private final boolean present;
    private final boolean flag;

    private OptionalBool(){
        this.present = false;
        this.flag = false;
    };

    private OptionalBool(boolean value){
        this.present = true;
        this.flag = value;
    }

    public static OptionalBool of(boolean value){
        Objects.requireNonNull(value);
        return value ? TRUE : FALSE;
    }

    public static OptionalBool empty(){
        return EMPTY;
    }

    public boolean isPresent(){
        return this.present;
    }

    /**
     * Absent yields null, so unboxing that result into a primitive boolean throws
     * NullPointerException.
     */
    public Boolean getValue(){
        if (!this.present){
            return null;
        }
        return this.flag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {return true;}
        if (!(obj instanceof OptionalBool)) {return false;}

        OptionalBool that = (OptionalBool) obj;
        // Two absent values are equal, absent and present are unequal, and otherwise the flags are
        // compared.
        if (!this.isPresent()){
            return !that.isPresent();
        }

        if (!that.isPresent()){
            return false;
        }

        return this.flag == that.flag;
    }

    @Override
    public int hashCode() {
        // Each state gets a distinct hash: absent 0, false -1, true 1.
        if (!this.present){
            return 0;
        }

        if (!this.flag){
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        // Prints, for example, OptionalBoolean[true], or OptionalBoolean[] when absent.
        return String.format("OptionalBoolean[%s]", this.present ? Boolean.toString(this.flag) : "");
    }
}
