package com.jallelor.sdk.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import app.capture.CaptureConfig;
import io.reactivex.subjects.PublishSubject;

/**
 * Detects a face per bitmap and publishes a FaceState through stateSubject for each call.
 */
public abstract class FacePresenter
{
 private final PublishSubject<FaceState> stateSubject;
 double smallFaceRatio = 0.35;
 /**
  * Computed once from the initial 0.35, giving 0.4375; setFaceRatios sets both values
  * independently.
  */
 double closeFaceRatio = smallFaceRatio * 1.25;
 private double lux;

 FacePresenter()
 {
  this.stateSubject = PublishSubject.create();
  this.lux = 0;
 }

 /**
  * Basically a factory pattern
  */
 static FacePresenter create(Context context, CaptureConfig config)
 {
  // Always returns FaceDetectorPresenter, whatever the arguments.
  return new FaceDetectorPresenter();
 }

 synchronized double getLux()
 {
  return lux;
 }

 /**
  * Given the input image, detect a face and return absolute values.
  */
 abstract RectF detectFace(Bitmap capture);

 synchronized void setLux(double lux)
 {
  this.lux = lux;
 }

 synchronized void setFaceRatios(double smallFaceRatio, double closeFaceRatio)
 {
  this.smallFaceRatio = smallFaceRatio;
  this.closeFaceRatio = closeFaceRatio;
 }

 /**
  * Every call emits, including a repeat of the previous state.
  */
 public void publishState(FaceState state)
 {
  getStateSubject().onNext(state);
 }

 synchronized double getSmallFaceRatio()
 {
  return smallFaceRatio;
 }

 public PublishSubject<FaceState> getStateSubject()
 {
  return stateSubject;
 }

 /**
  * The states that have to be emitted before capturing can start.
  */
 public FaceState[] getRequiredStates()
 {
  // Only VALID_FACE must be seen before capturing starts.
  return new FaceState[] {FaceState.VALID_FACE};
 }

 /**
  * Reset any subclass-specific state.
  */
 abstract void reset();

 public enum FaceState
 {
  /**
   * Generic error state.
   */
  NOT_OPERATIONAL,
  /**
   * No face recognizable in camera feed.
   */
  NO_FACE,
  /**
   * More than one face is recognizable.
   */
  TOO_MANY_FACES,
  /**
   * A face is detected but too small for accurate tracking.
   */
  SMALL_FACE,
  /**
   * Both eyes are closed.
   */
  EYES_CLOSED,
  /**
   * Too much pitch, yaw or roll.
   */
  TOO_ROTATED,
  /**
   * The face is too close.
   */
  TOO_CLOSE,
  /**
   * Some vital landmarks could not be detected.
   */
  MISSING_LANDMARKS,
  /**
   * The face is out of bounds.
   */
  FACE_OUT_OF_BOUNDS,
  /**
   * All checks are passed.
   */
  VALID_FACE
 }
}
