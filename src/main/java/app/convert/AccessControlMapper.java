/*
 * Copies a chip read's three access-control outcomes (BAC, EAC-TA and PACE) into a caller-supplied
 * log record and stamps it with the start time. Each outcome is passed through
 * FieldUtil.characteristicsOf. One lazily created instance, wired to the shared FieldUtil, is
 * reached through getInstance.
 */
package app.convert;

import nl.galtatia.logging.data.AccessControlStatus2;
import nl.galtatia.mrtd.model.AccessControlStatus;

public class AccessControlMapper {
    
    private final FieldUtil mapper;
    
    AccessControlMapper(FieldUtil mapper) {
        this.mapper = mapper;
    }

    public static AccessControlMapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns empty when either argument is null and leaves result untouched; otherwise it fills
     * and returns that same object.
     */
    OptionalValue<AccessControlStatus2> mapAccessControl(AccessControlStatus acs, long startTimestamp, AccessControlStatus2 result) {
        if (acs == null) {
            return OptionalValue.empty();
        }
        if (result == null) {
            return OptionalValue.empty();
        }
        result.setTimestamp(startTimestamp);
        result.setBACVerdict(mapper.characteristicsOf(acs.getBAC()));
        result.setEACTAVerdict(mapper.characteristicsOf(acs.getEACTA()));
        result.setPACEVerdict(mapper.characteristicsOf(acs.getPACE()));
        return OptionalValue.of(result);
    }
    
    private static class InstanceHolder {
        static final AccessControlMapper instance = new AccessControlMapper(FieldUtil.getInstance());
    }
    
}
