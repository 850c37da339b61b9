package nl.galtatia.logging.data.face;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * This specifies the fields which contain data related to one image
 * in a facial record.
 * </p>
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class FaceImageInfo implements Serializable {

    /**
     * Adding, removing or retyping fields changes the serialized form, so keep this value in step
     * with such changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lombok's private constructor takes the fields in declaration order. Moving a field here
     * silently changes which create argument lands in it. Most neighbours share the Integer or
     * Boolean type, so the compiler will not catch the shift.
     */
    private Integer colorSpace;
    private Integer deviceType;
    private Integer expression;
    private Boolean eyeColorPresent;
    private Boolean eyeColorReserved;
    private Boolean eyeColorUnknown;
    private Boolean eyeColorUnspecified;
    private Integer faceImageType;
    private Integer featureMask;
    /**
     * Stored as given, so later changes the caller makes to this list show up in equals, hashCode
     * and toString.
     */
    private List<FeaturePoint> featurePoints;
    private Boolean genderPresent;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    private Boolean hairColorPresent;
    private Boolean hairColorReserved;
    private Boolean hairColorUnknown;
    private Boolean hairColorUnspecified;
    private Integer height;
    private Integer imageLength;
    private String mimeType;
    private PoseAngle poseAngle;
    private PoseAngleUncertainty poseAngleUncertainty;
    private Integer quality;
    /**
     * This is the only Long field, so callers must pass a long-typed value here rather than an
     * int.
     */
    private Long recordLength;
    private Integer sourceType;
    private Integer width;

    /**
     * Creates a face image info.
     *
     * @param colorSpace the color space.
     * @param deviceType the device type.
     * @param expression the expression.
     * @param eyeColorPresent if the eye color is present.
     * @param eyeColorReserved if the eye color is reserved.
     * @param eyeColorUnknown if the eye color is not known.
     * @param eyeColorUnspecified if the eye color is not specified.
     * @param faceImageType the face image type.
     * @param featureMask the feature mask.
     * @param featurePoints a list of feature points.
     * @param genderPresent if the gender is present.
     * @param genderUnknown if the gender is unknown.
     * @param genderUnspecified if the gender is not specified.
     * @param hairColorPresent if the hair color is present.
     * @param hairColorReserved if the hair color is reserved.
     * @param hairColorUnknown if the hair color is not known.
     * @param hairColorUnspecified if the hair color is not specified.
     * @param height the height of the image.
     * @param imageLength the length of the image.
     * @param mimeType the mime type.
     * @param poseAngle the pose angle.
     * @param poseAngleUncertainty the pose angle uncertainty.
     * @param quality the quality.
     * @param recordLength the record length.
     * @param sourceType the source type.
     * @param width the width of the image.
     * @return a face image info.
     */
    public static FaceImageInfo create(Integer colorSpace,
                                       Integer deviceType,
                                       Integer expression,
                                       Boolean eyeColorPresent,
                                       Boolean eyeColorReserved,
                                       Boolean eyeColorUnknown,
                                       Boolean eyeColorUnspecified,
                                       Integer faceImageType,
                                       Integer featureMask,
                                       List<FeaturePoint> featurePoints,
                                       Boolean genderPresent,
                                       Boolean genderUnknown,
                                       Boolean genderUnspecified,
                                       Boolean hairColorPresent,
                                       Boolean hairColorReserved,
                                       Boolean hairColorUnknown,
                                       Boolean hairColorUnspecified,
                                       Integer height,
                                       Integer imageLength,
                                       String mimeType,
                                       PoseAngle poseAngle,
                                       PoseAngleUncertainty poseAngleUncertainty,
                                       Integer quality,
                                       Long recordLength,
                                       Integer sourceType,
                                       Integer width) {
        // This factory is the only way to build an instance. Its arguments must stay in the same
        // order as the field declarations above. Any of them may be null, and equals treats two
        // null fields as equal.
        return new FaceImageInfo(colorSpace,
                                 deviceType,
                                 expression,
                                 eyeColorPresent,
                                 eyeColorReserved,
                                 eyeColorUnknown,
                                 eyeColorUnspecified,
                                 faceImageType,
                                 featureMask,
                                 featurePoints,
                                 genderPresent,
                                 genderUnknown,
                                 genderUnspecified,
                                 hairColorPresent,
                                 hairColorReserved,
                                 hairColorUnknown,
                                 hairColorUnspecified,
                                 height,
                                 imageLength,
                                 mimeType,
                                 poseAngle,
                                 poseAngleUncertainty,
                                 quality,
                                 recordLength,
                                 sourceType,
                                 width);
    }


}
