// Stand-in for the gdxlite library's ShaderProgram. There is no GPU to compile on, so it reads the
// two shader assets and takes the uniform names they declare; setting a uniform outside begin/end,
// or one the shaders do not declare, is an error, as in the library.
package com.coloros.gdxlite.graphics.glutils;

import com.coloros.gdxlite.math.Matrix4;
import com.coloros.gdxlite.utils.Disposable;
import com.coloros.gdxlite.utils.FileUtil;
import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShaderProgram implements Disposable {
    private static final Pattern UNIFORM =
            Pattern.compile("\\buniform\\s+[^;]*?(\\w+)\\s*(\\[[^\\]]*\\])?\\s*;");

    private final Set<String> mUniforms = new HashSet<>();
    private boolean mBegun;
    private boolean mDisposed;

    public ShaderProgram(String vertexShaderAsset, String fragmentShaderAsset) {
        readUniforms(FileUtil.readText(vertexShaderAsset));
        readUniforms(FileUtil.readText(fragmentShaderAsset));
    }

    private void readUniforms(String source) {
        Matcher matcher = UNIFORM.matcher(source);
        while (matcher.find()) {
            mUniforms.add(matcher.group(1));
        }
    }

    public void begin() {
        if (mDisposed) {
            throw new GdxRuntimeException("ShaderProgram is disposed");
        }
        mBegun = true;
    }

    public void end() {
        mBegun = false;
    }

    public void setUniformi(String name, int value) {
        checkUniform(name);
    }

    public void setUniformf(String name, float value) {
        checkUniform(name);
    }

    public void setUniformMatrix(String name, Matrix4 matrix) {
        checkUniform(name);
    }

    private void checkUniform(String name) {
        checkBegun();
        if (!mUniforms.contains(name)) {
            throw new IllegalArgumentException("No uniform with name '" + name + "' in shader");
        }
    }

    void checkBegun() {
        if (!mBegun) {
            throw new GdxRuntimeException("ShaderProgram is not begun");
        }
    }

    @Override
    public void dispose() {
        mDisposed = true;
    }
}
