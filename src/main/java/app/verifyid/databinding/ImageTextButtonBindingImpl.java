/*
 * Binds an icon, text, sub text and click listener onto the image-and-text button layout. Each
 * setter stores its value, sets one bit in dirtyFlags and requests a rebind; executeBindings then
 * snapshots and clears the flags under the lock and updates only the views whose bits were set.
 * invalidateAll sets a shared bit that every mask includes, so all four values are reapplied.
 */
package app.verifyid.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.strings2.BindingFields;

public class ImageTextButtonBindingImpl extends ImageTextButtonBinding {
    // Included layouts
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    // Views
    private static final SparseIntArray VIEW_IDS = null;

    /**
     * Bits: 0x1 text, 0x2 icon, 0x4 sub text, 0x8 click listener, 0x10 invalidate-all. Starts at
     * -1, so every bit reads as set until the constructor's invalidateAll assigns 0x10.
     */
    private long dirtyFlags = -1L;

    private final ConstraintLayout root;

    public ImageTextButtonBindingImpl(final DataBindingComponent component, final View view) {
        // mapBindings gathers 4 views from the layout into an array that the private constructor
        // casts slot by slot.
        this(
                component,
                view,
                mapBindings(component, view, 4, INCLUDES, VIEW_IDS)
        );
    }

    private ImageTextButtonBindingImpl(final DataBindingComponent component,
                                        final View root,
                                        final Object[] bindings) {
        // Slots: 0 is the ConstraintLayout root, 1 the text view, 2 the sub text view and 3 the
        // icon view.
        super(
                component,
                root,
                0,
                (ImageView) bindings[3],
                (TextView) bindings[1],
                (TextView) bindings[2]
        );

        // Clears the binding tags mapBindings used to find these views.
        this.iconView.setTag(null);
        this.textView.setTag(null);
        this.subTextView.setTag(null);

        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);

        // setRootTag associates the root view with this binding object.
        setRootTag(root);

        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        final long dirty;
        // Reading and clearing the flags together under the lock means a setter that runs during
        // the updates sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        final String text = this.text;
        final Drawable icon = this.icon;
        final String subText = this.subText;
        final View.OnClickListener clickListener = this.clickListener;

        // Each mask pairs a value's own bit with 0x10: after only setText, dirty is 0x1, so
        // textDirty is 0x1 and the other three are 0; after invalidateAll, dirty is 0x10 and all
        // four are nonzero.
        final long textDirty = dirty & 0x11L;
        final long imageDirty  = dirty & 0x12L;
        final long subTextDirty  = dirty & 0x14L;
        final long clickListenerDirty = dirty & 0x18L ;

        // imageDirty is already a subset of dirty, so this test is equivalent to imageDirty != 0.
        if ((dirty & imageDirty ) != 0) {
            ImageViewBindingAdapter.setImageDrawable( iconView,  icon);
        }

        if (textDirty != 0) {
            TextViewBindingAdapter.setText(textView, text);
        }

        if (subTextDirty != 0) {
            TextViewBindingAdapter.setText(subTextView, subText);
        }

        if (clickListenerDirty != 0) {
            // The listener goes on the root layout, so a tap anywhere on the button reaches it.
            root.setOnClickListener(clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (dirtyFlags != 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs the 0x10 bit, which all four masks include, then schedules
            // executeBindings.
            dirtyFlags = 16L;
        }

        requestRebind();
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // notifyPropertyChanged passes the BindingFields id to registered property listeners;
        // requestRebind then schedules executeBindings to apply the 0x2 bit set above.
        notifyPropertyChanged(BindingFields.DRAWABLE);
        super.requestRebind();
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BindingFields.ON_CLICK);
        super.requestRebind();
    }

    @Override
    public void setText(String text) {
        this.text = text;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingFields.TEXT);
        super.requestRebind();
    }

    @Override
    public void setSubText(String subText) {
        this.subText = subText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingFields.SUB_TEXT);
        super.requestRebind();
    }
}
