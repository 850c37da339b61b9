/*
 * Property ids that ImageTextButtonBindingImpl passes to notifyPropertyChanged, one per bindable
 * value.
 */
package app.strings2;

public class BindingFields {
    public static final int DRAWABLE = 1;
    public static final int ON_CLICK = 2;
    public static final int TEXT = 3;
    public static final int SUB_TEXT = 4;
}
