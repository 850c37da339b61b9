/*
 * Stand-in: android.media.FaceDetector's native face finder, which Robolectric lacks (its native
 * calls find nothing there). Registered as a Robolectric shadow, it reports one face looking
 * straight at the camera, centred in the picture, its eyes a fifth of the picture's width apart.
 * It lives on the test class path because a shadow is Robolectric code (stubs/android is app code).
 */
package local.device;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    @RealObject
    private FaceDetector realDetector;

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int index) {
        int width = ReflectionHelpers.getField(realDetector, "mWidth");
        int height = ReflectionHelpers.getField(realDetector, "mHeight");
        ReflectionHelpers.setField(face, "mConfidence", 0.6f);
        ReflectionHelpers.setField(face, "mMidPointX", width / 2f);
        ReflectionHelpers.setField(face, "mMidPointY", height / 2f);
        ReflectionHelpers.setField(face, "mEyesDist", width / 5f);
    }
}
