/*
 * Converts face biometric records from JMRTD's ISO 19794 model into the logging library's face
 * types, one level at a time. mapGroups walks FaceInfo groups, and mapFaceInfo maps one group
 * through mapPersons. mapPerson builds a FaceImageInfo whose feature points and two three-element
 * int arrays go through mapDimensions, mapDateParts and mapDate. Each level returns OptionalValue
 * and returns empty rather than an empty list, so callers get either a non-empty collection or
 * nothing. The class holds no state, and one shared instance is reached through getInstance.
 */
package app.convert;

import java.util.LinkedList;
import java.util.List;

import net.sf.scuba.data.Gender;
import nl.galtatia.logging.data.face.FaceImageInfo;
import nl.galtatia.logging.data.face.FaceInfo;
import nl.galtatia.logging.data.face.FeaturePoint;
import nl.galtatia.logging.data.face.PoseAngle;
import nl.galtatia.logging.data.face.PoseAngleUncertainty;

public class DataMapper {
    
    DataMapper() {
        
    }
    
    public static DataMapper getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Gives empty for a null or empty list and when every entry maps to nothing; mapPerson drops
     * only null entries, so [null, p] yields a one-element list.
     */
    OptionalValue<List<FaceImageInfo>> mapPersons(List<org.jmrtd.lds.iso19794.FaceImageInfo> persons) {
        if (persons == null) {
            return OptionalValue.empty();
        }
        if (persons.isEmpty()) {
            return OptionalValue.empty();
        }
        List<FaceImageInfo> items = new LinkedList<>();
        for (org.jmrtd.lds.iso19794.FaceImageInfo each : persons) {
            OptionalValue<FaceImageInfo> opt = mapPerson(each);
            if (opt.isPresent()) {
                items.add(opt.get());
            }
        }
        if (items.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(items);
    }
    
    OptionalValue<FeaturePoint> mapDimension(org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint dim) {
        // (X-coordinate, Y-coordinate)
        if (dim == null) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(FeaturePoint.create(dim.getMajorCode(), dim.getMinorCode(), dim.getX(), dim.getY()));
    }
    
    /**
     * Never empty for a non-null person; nested parts that do not map are passed on as null
     * through orElseNull rather than failing the whole record.
     */
    OptionalValue<FaceImageInfo> mapPerson(org.jmrtd.lds.iso19794.FaceImageInfo person) {
        if (person == null) {
            return OptionalValue.empty();
        }
        org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor eyeColor = person.getEyeColor();
        int faceImageType = person.getHairColor();
        net.sf.scuba.data.Gender gender = person.getGender();
        // Eye colour and gender each become three flags: membership in FieldUtil's set, equality
        // with UNKNOWN and equality with UNSPECIFIED. faceImageType becomes four: in CODE_SET;
        // outside CODE_SET and neither 0xFF nor 0; equal to 0xFF; equal to 0. For example, 0x10,
        // if absent from CODE_SET, sets only the second flag.
        FaceImageInfo fii = FaceImageInfo.create(
            person.getColorSpace(),
            person.getDeviceType(),
            person.getExpression(),
            FieldUtil.EYE_COLOR_SET.contains(eyeColor),
            null,
            org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.UNKNOWN.equals(eyeColor),
            org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.UNSPECIFIED.equals(eyeColor),
            person.getFaceImageType(),
            person.getFeatureMask(),
            mapDimensions(person.getFeaturePoints()).orElseNull(),
            FieldUtil.GENDER_SET.contains(gender),
            net.sf.scuba.data.Gender.UNKNOWN.equals(gender),
            net.sf.scuba.data.Gender.UNSPECIFIED.equals(gender),
            FieldUtil.CODE_SET.contains(faceImageType),
            !FieldUtil.CODE_SET.contains(faceImageType) && 0xFF != faceImageType && 0 != faceImageType,
            0xFF == faceImageType,
            0 == faceImageType,
            person.getHeight(),
            person.getImageLength(),
            person.getMimeType(),
            mapDateParts(person.getPoseAngle()).orElseNull(),
            mapDate(person.getPoseAngleUncertainty()).orElseNull(),
            person.getQuality(),
            person.getRecordLength(),
            person.getSourceType(),
            person.getWidth()
        );
        return OptionalValue.of(fii);
    }
    
    /**
     * Returns empty when the group has no usable persons, so a FaceInfo is never built around an
     * empty list.
     */
    OptionalValue<FaceInfo> mapFaceInfo(org.jmrtd.lds.iso19794.FaceInfo faceImage) {
        if (faceImage == null) {
            return OptionalValue.empty();
        }
        OptionalValue<List<FaceImageInfo>> persons = mapPersons(faceImage.getFaceImageInfos());
        if (!persons.isPresent()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(FaceInfo.create(persons.get()));
    }
    
    /**
     * Skips null elements; an array that is empty or holds only nulls gives empty, which mapPerson
     * then stores as null.
     */
    OptionalValue<List<FeaturePoint>> mapDimensions(org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint[] dims) {
        if (dims == null) {
            return OptionalValue.empty();
        }
        List<FeaturePoint> values = new LinkedList<>();
        for (org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint dim : dims) {
            OptionalValue<FeaturePoint> value = mapDimension(dim);
            if (value.isPresent()) {
                values.add(value.get());
            }
        }
        if (values.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(values);
    }

    /**
     * Accepts exactly three ints and passes them reordered as elements 1, 2, 0, so {10, 20, 30}
     * becomes PoseAngleUncertainty.of(20, 30, 10); any other length gives empty.
     */
    OptionalValue<PoseAngleUncertainty> mapDate(int[] dateParts) {
        if (dateParts == null) {
            return OptionalValue.empty();
        }
        if (dateParts.length != 3) {
            return OptionalValue.empty();
        }
        PoseAngleUncertainty item = PoseAngleUncertainty.of(
            dateParts[1],
            dateParts[2],
            dateParts[0]
        );
        return OptionalValue.of(item);
    }
    
    /**
     * Groups that map to nothing are left out; a null list, or one where no group maps, gives
     * empty.
     */
    OptionalValue<List<FaceInfo>> mapGroups(List<org.jmrtd.lds.iso19794.FaceInfo> faceImages) {
        List<FaceInfo> faceInfos = new LinkedList<>();
        if (faceImages == null) {
            return OptionalValue.empty();
        }
        for (org.jmrtd.lds.iso19794.FaceInfo faceInfo : faceImages) {
            if (mapFaceInfo(faceInfo).isPresent()) {
                faceInfos.add(mapFaceInfo(faceInfo).get());
            }
        }
        if (faceInfos.isEmpty()) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(faceInfos);
    }
    
    /**
     * Uses the same three-element check and 1, 2, 0 reordering as mapDate, but builds a PoseAngle
     * through create.
     */
    OptionalValue<PoseAngle> mapDateParts(int[] dateParts) {
        if (dateParts == null) {
            return OptionalValue.empty();
        }
        if (dateParts.length != 3) {
            return OptionalValue.empty();
        }
        PoseAngle item = PoseAngle.create(
            dateParts[1],
            dateParts[2],
            dateParts[0]
        );
        return OptionalValue.of(item);
    }
    
    private static class InstanceHolder {
        static final DataMapper instance = new DataMapper();
    }
    
}
