/*
 * Immutable holder for an int that may be absent, with one shared empty instance; the empty state
 * stores 0, but equals, hashCode and getOrNull go by the present flag.
 */
package app.convert;

import java.util.Objects;

public final class IntOptional {
   /**
    * Returned by every empty() call, so all empty values are the same object.
    */
   private static final IntOptional EMPTY = new IntOptional();
   private final int value;
   private final boolean present;

   private IntOptional() {
      this.value = 0;
      this.present = false;
   }

   private IntOptional(int value) {
      this.value = value;
      this.present = true;
   }

   public static IntOptional of(int value) {
      Objects.requireNonNull(value);
      return new IntOptional(value);
   }

   public static IntOptional empty() {
      return EMPTY;
   }

   public boolean isPresent() {
      return this.present;
   }

   /**
    * Boxes the value when present; empty gives null, never the stored 0.
    */
   public Integer getOrNull() {
      return this.isPresent() ? this.value : null;
   }

   /**
    * Two empties are equal; a present value never equals an empty one, even when it is 0.
    */
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof IntOptional)) {
         return false;
      } else {
         IntOptional other = (IntOptional)obj;
         if (!this.isPresent()) {
            return !other.isPresent();
         } else {
            return !other.isPresent() ? false : this.value == other.value;
         }
      }
   }

   /**
    * Empty and a present 0 share hash 0; equals keeps them apart.
    */
   public int hashCode() {
      return !this.isPresent() ? 0 : this.value;
   }

   public String toString() {
      // An empty value prints as OptionalInt[].
      return String.format("OptionalInt[%s]", this.present ? this.value : "");
   }
}
