/*
 * Detects at most one face per frame with Android's FaceDetector and turns the result into a
 * square face box and a published FaceState. The checks run in a fixed order, and the first match
 * wins: too close, then too small, then turned too far, otherwise valid. A frame with no face
 * publishes NO_FACE and returns null.
 */
package com.jallelor.sdk.presenter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

/**
 * Uses Android's FaceDetector to detect a single face.
 */
class FaceDetectorPresenter extends FacePresenter
{
 private FaceDetector faceDetector;

 @Override
 RectF detectFace(final Bitmap bitmap)
 {
  if (faceDetector == null)
  {
   // Built once from the first bitmap's size, so every later bitmap must have the same width and
   // height.
   faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
  }
  final FaceDetector.Face[] faces = new FaceDetector.Face[1];
  faceDetector.findFaces(bitmap.copy(Bitmap.Config.RGB_565, false), faces); // FaceDetector needs RGB_565
  if (faces[0] != null)
  {
   setLux(faces[0].eyesDistance() / bitmap.getWidth() * 2.4D);
   // Box side is eyesDistance × 2.4. With width 1000 and default ratios, a distance above 182.3
   // (0.4375×1000/2.4) gives TOO_CLOSE, below 145.8 gives SMALL_FACE, and yaw outside ±15° gives
   // TOO_ROTATED.
   publishState(faces[0].eyesDistance() > (bitmap.getWidth() * (closeFaceRatio / 2.4D)) ? FaceState.TOO_CLOSE : (faces[0].eyesDistance() < bitmap.getWidth() * getSmallFaceRatio() / 2.4D ? FaceState.SMALL_FACE : ((faces[0].pose(FaceDetector.Face.EULER_Y) < -15F || faces[0].pose(FaceDetector.Face.EULER_Y) > 15F) ? FaceState.TOO_ROTATED : FaceState.VALID_FACE)));
   float width = (float) (faces[0].eyesDistance() * 2.4D);
   PointF midPoint = new PointF();
   faces[0].getMidPoint(midPoint);
   return new RectF(midPoint.x - width / 2F, midPoint.y - width / 2F, midPoint.x + width / 2F, midPoint.y + width / 2F);
  }
  publishState(FaceState.NO_FACE);
  return null;
 }

 @Override
 void reset()
 {

 }
}
