/*
 * Binding for the selfie error message layout that only locates its two WebViews by view id. It
 * binds no values, so executeBindings just clears the dirty flag and invalidateAll sets it again
 * before requesting a rebind.
 */
package app.verifyid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.strings2.ViewIds;

public class SelfieErrorMessageViewBindingImpl extends SelfieErrorMessageViewBinding {
    // Included layouts
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    // Views
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        // Slot 1 receives the title view and slot 2 the content view; slot 0 is reserved for the
        // root.
        VIEW_IDS.put(ViewIds.selfie_error_message_view_title, 1);
        VIEW_IDS.put(ViewIds.selfie_error_message_view_content, 2);
    }

    private long dirtyFlags = -1L;

    private final ConstraintLayout root;

    public SelfieErrorMessageViewBindingImpl(final DataBindingComponent component, final View view) {
        // mapBindings fills 3 slots: the root plus the two ids registered in VIEW_IDS.
        this(
                component,
                view,
                mapBindings(component, view, 3, INCLUDES, VIEW_IDS)
        );
    }

    private SelfieErrorMessageViewBindingImpl(final DataBindingComponent component,
                                               final View root,
                                               final Object[] bindings) {
        // bindings[2] comes first because the superclass takes the content view before the title
        // view.
        super(
                component,
                root,
                0,
                (WebView) bindings[2],
                (WebView) bindings[1]
        );

        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There are no variables to apply, so a pass consists only of resetting the flag.
        synchronized(this) {
            dirtyFlags = 0L;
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
            // A single bit marks the binding pending; hasPendingBindings reports true until
            // executeBindings clears it.
            dirtyFlags = 1L;
        }

        requestRebind();
    }
}
