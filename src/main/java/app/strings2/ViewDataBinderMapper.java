/*
 * Maps two layout resource ids to their binding classes, checking the root view's tag before
 * building the binding; collectDependencies adds the base adapters mapper alongside it.
 */
package app.strings2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class ViewDataBinderMapper extends DataBinderMapper {
    /**
     * Layout id to a small case number; SparseIntArray.get returns 0 for absent keys, which the >
     * 0 checks treat as a layout this mapper does not handle.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(LayoutIds.image_text_button, 1);
        layoutIds.put(LayoutIds.selfie_error_message_view, 2);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // A missing tag throws RuntimeException; the tag must equal "layout/<name>_0", and any
            // other value throws IllegalArgumentException naming the received tag.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/image_text_button_0".equals(tag)) {
                        return new app.verifyid.databinding.ImageTextButtonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for image_text_button is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/selfie_error_message_view_0".equals(tag)) {
                        return new app.verifyid.databinding.SelfieErrorMessageViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for selfie_error_message_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root variant: null or empty input returns null; for a known layout the first view
        // must carry a tag, and the result is null in either case.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
