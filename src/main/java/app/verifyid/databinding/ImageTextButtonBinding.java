/*
 * Abstract binding for the image-and-text button layout: it exposes the icon view and two text
 * views, and holds the four bindable values that the abstract setters fill in.
 * ImageTextButtonBindingImpl implements the setters, marks each change dirty and pushes the values
 * into the views.
 */
package app.verifyid.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageTextButtonBinding extends ViewDataBinding {
    public final ImageView iconView;

    /**
     * Held for the subclass, whose executeBindings attaches it to the layout root rather than to
     * any of the child views.
     */
    protected View.OnClickListener clickListener;

    protected Drawable icon;

    protected String subText;

    protected String text;

    public final TextView textView;

    public final TextView subTextView;

    protected ImageTextButtonBinding(final Object bindingComponent,
                                     final View root,
                                     final int localFieldCount,
                                     final ImageView iconView,
                                     final TextView textView,
                                     final TextView subTextView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.textView = textView;
        this.subTextView = subTextView;
    }

    public abstract void setIcon(Drawable icon);

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setText(String text);

    public abstract void setSubText(String subText);
}
