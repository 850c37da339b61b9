package com.ralnevio.common.transport;

import com.ralnevio.common.logging.TraceLogger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One message between the core and the API: a command code, a JSON text and a byte buffer. The
 * core side holds the same fields in com.ralnevio.core.RequestResponse; values move between the
 * two by public field name through reflection, as ImageResultHolder does for images.
 */
public class Command implements Serializable {

    public int command;
    public String json;
    public byte[] buffer;

    public String getJson() {
        return json;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Copies the core object's fields into this command. A null object leaves the command as it is.
     */
    public void setRequestResponse(Object requestResponse) {
        if (requestResponse == null)
            return;
        for (Field field : Command.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                field.set(this, requestResponse.getClass().getField(field.getName()).get(requestResponse));
            } catch (IllegalAccessException | NoSuchFieldException e) {
                TraceLogger.logError(e);
            }
        }
    }

    /**
     * Builds a new core RequestResponse holding this command's fields.
     */
    public Object getRequestResponse() {
        Class<?> aClass;
        try {
            aClass = Class.forName("com.ralnevio.core.RequestResponse");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }
        Object internal;
        try {
            internal = aClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            TraceLogger.logError(e);
            return null;
        }
        for (Field field : Command.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                aClass.getField(field.getName()).set(internal, field.get(this));
            } catch (IllegalAccessException | NoSuchFieldException e) {
                TraceLogger.logError(e);
            }
        }
        return internal;
    }
}
