// Stand-in for the gdxlite library's VertexAttribute: a named vertex attribute of 1 to 4 floats.
package com.coloros.gdxlite.graphics.glutils;

public class VertexAttribute {
    public final int numComponents;
    public final String alias;

    public VertexAttribute(int numComponents, String alias) {
        this.numComponents = numComponents;
        this.alias = alias;
    }

    public static VertexAttribute Position() {
        return new VertexAttribute(3, "a_position");
    }

    public static VertexAttribute TexCoords(int unit) {
        return new VertexAttribute(2, "a_texCoord" + unit);
    }
}
