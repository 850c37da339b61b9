/*
 * Holds one shared InstanceProvider, built on first getInstance call; the constructor ignores its
 * FieldUtil argument.
 */
package app.convert;

public class InstanceProvider {

    InstanceProvider(FieldUtil projectFields) {}

    public static InstanceProvider getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final InstanceProvider INSTANCE = new InstanceProvider(
                FieldUtil.getInstance()
        );
    }
}
