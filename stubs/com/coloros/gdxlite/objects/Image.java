// Stand-in for the gdxlite library's Image: a quad of the given size centred on the origin, with
// texture coordinates, drawn through a shader.
package com.coloros.gdxlite.objects;

import com.coloros.gdxlite.graphics.glutils.ShaderProgram;
import com.coloros.gdxlite.graphics.glutils.VertexArray;
import com.coloros.gdxlite.graphics.glutils.VertexAttribute;

public class Image extends VertexArray {
    public Image(float width, float height) {
        super(4, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        float x = width / 2;
        float y = height / 2;
        float[] vertices = {
                -x, -y, 0.f, 0.f, 1.f,
                x, -y, 0.f, 1.f, 1.f,
                -x, y, 0.f, 0.f, 0.f,
                x, y, 0.f, 1.f, 0.f,
        };
        setVertices(vertices, 0, vertices.length);
    }

    public void draw(ShaderProgram shader) {
        bind(shader);
    }
}
