/*
 * Stand-in: one GPU filter pass of the capture renderer (a GLSL program drawn from one frame buffer
 * into another). Drawing needs an OpenGL ES device, which the JVM and Robolectric lack: this reads
 * its two shader sources and keeps the uniforms the renderer sets, and draws nothing.
 */
package com.jallelor.sdk.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FilterPass {
    public boolean needsUpdate;
    private final Map<String, Float> floatUniforms = new HashMap<>();
    private final Map<String, Float[]> vec2Uniforms = new HashMap<>();
    private final Map<String, Float[]> vec3Uniforms = new HashMap<>();
    private final Map<String, float[]> matrixUniforms = new HashMap<>();
    private String vertexShader;
    private String fragmentShader;

    public void load(int vertexShaderRaw, int fragmentShaderRaw, Context context, boolean offscreen, boolean cameraInput) throws IOException {
        vertexShader = read(context, vertexShaderRaw);
        fragmentShader = read(context, fragmentShaderRaw);
    }

    public Map<String, Float> floatUniforms() {
        return floatUniforms;
    }

    public Map<String, Float[]> vec2Uniforms() {
        return vec2Uniforms;
    }

    public Map<String, Float[]> vec3Uniforms() {
        return vec3Uniforms;
    }

    public Map<String, float[]> matrixUniforms() {
        return matrixUniforms;
    }

    public void draw(FrameBuffer source, FrameBuffer target, boolean last) {
        needsUpdate = false;
    }

    private static String read(Context context, int raw) throws IOException {
        try (InputStream in = context.getResources().openRawResource(raw)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
