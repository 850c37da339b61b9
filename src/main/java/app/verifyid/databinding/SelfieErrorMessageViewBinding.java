/*
 * Abstract binding that exposes the title and content WebViews of the selfie error message layout,
 * with no bindable variables.
 */
package app.verifyid.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

public abstract class SelfieErrorMessageViewBinding extends ViewDataBinding {
    public final WebView contentView;
    public final WebView titleView;

    /**
     * Parameter order is content view then title view, which the subclass must follow when passing
     * its mapped views.
     */
    protected SelfieErrorMessageViewBinding(final Object bindingComponent, final View root, final int localFieldCount, final WebView contentView, final WebView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.contentView = contentView;
        this.titleView = titleView;
    }
}
