/*
 * Loads a ShaderProgram for an AssetManager from a base file name. The fragment source comes from
 * the name plus ".frag". The vertex source comes from the name plus ".vert" when that file exists,
 * and otherwise from a built-in pass-through shader. All work happens in loadSync, so compilation
 * runs on the rendering thread that owns the GL context. A shader that fails to compile surfaces
 * as an exception carrying the compiler log.
 */
package com.jalbevio.commons.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

public class ShaderProgramLoader extends AsynchronousAssetLoader<ShaderProgram, ShaderProgramLoader.ShaderProgramParameter> {

    public ShaderProgramLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Left empty because compiling a shader needs the GL context, which only loadSync has, so
     * nothing is prepared off-thread.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, ShaderProgramParameter parameter) {

    }

    @Override
    public ShaderProgram loadSync(AssetManager manager, String fileName, FileHandle file, ShaderProgramParameter parameter) {
        String vertexSource;
        // Use the default vertex shader when no matching .vert file exists
        FileHandle vertexFile = Gdx.files.internal(fileName + ".vert");
        if (vertexFile.exists()) {
            vertexSource = vertexFile.readString();
        } else {
            vertexSource = "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord0;\n" +
                    "uniform mat4 u_projTrans;\n" +
                    "varying vec4 v_color;\n" +
                    "varying vec2 v_texCoords;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "   v_color = a_color;\n" +
                    "   v_color.a = v_color.a * (255.0/254.0);\n" +
                    "   v_texCoords = a_texCoord0;\n" +
                    "   gl_Position =  u_projTrans * a_position;\n" +
                    "}\n";
        }
        // The fragment shader has no fallback: the name plus ".frag" must exist as an internal
        // file, or reading it fails.
        String fragmentSource = Gdx.files.internal(fileName + ".frag").readString();
        ShaderProgram program = new ShaderProgram(vertexSource, fragmentSource);
        if (!program.isCompiled()) {
            throw new RuntimeException("Shader could not be compiled! " + program.getLog());
        }
        return program;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ShaderProgramParameter parameter) {
        // Null tells the AssetManager that this asset has no dependencies to load first.
        return null;
    }

    /**
     * Carries no options and only fills the loader's generic parameter type.
     */
    public static class ShaderProgramParameter extends AssetLoaderParameters<ShaderProgram> {

    }

}
