/*
 * Holds one image's bytes, type, light level, size and page index, and copies them to and from the
 * core ImageResult class. That class is found by name at run time, so no compile-time reference to
 * it is needed. Fields are matched by public name through reflection.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.logging.TraceLogger;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Mirrors com.ralnevio.core.ImageResult. Values move between the two by public field name through
 * reflection.
 */
class ImageResultHolder {

    public byte[] imgBytes;
    public int type;
    public int light;
    public int width;
    public int height;
    public int pageIndex;

    ImageResultHolder() {
    }

    /**
     * Logs the error and returns null when the core class is absent.
     */
    static Class getImageResultClass() {
        try {
            return Class.forName("com.ralnevio.core.ImageResult");
        } catch (ClassNotFoundException e) {
            TraceLogger.logError(e);
            return null;
        }
    }

    Object getImageResult() {
        Class aClass;
        try {
            aClass = Class.forName("com.ralnevio.core.ImageResult");
        } catch (ClassNotFoundException e1) {
            // Unlike getImageResultClass, a missing core class here becomes a NullPointerException
            // with an explanatory message.
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }
        Object internal = null;
        try {
            // Needs an accessible no-argument constructor. If creation fails, the error is logged
            // and null is returned.
            internal = aClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }
        Field[] fields;
        if (internal != null) {
            // getFields lists only public fields, including inherited ones. Final fields are
            // skipped since they cannot be set, and a name missing on the target is logged and
            // skipped.
            fields = ImageResultHolder.class.getFields();
            for (Field field : fields) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    try {
                        aClass.getField(field.getName()).set(internal, field.get(this));
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        TraceLogger.logError(e);
                    }
                }
            }
        }
        return internal;
    }

    void setImageResult(Object result) {
        // The reverse copy walks the source object's public fields. Names this holder lacks are
        // logged and skipped, and a null result throws.
        Field[] fields = result.getClass().getFields();
        for (Field field : fields) {
            if (!Modifier.isFinal(field.getModifiers())) {
                try {
                    getClass().getField(field.getName()).set(this, field.get(result));
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    TraceLogger.logError(e);
                }
            }
        }
    }

}
