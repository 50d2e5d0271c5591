// Placeholder particle shader: the icon's colour inside the contour, faded.
precision mediump float;
uniform sampler2D u_tex0;
uniform sampler2D u_tex1;
varying vec2 v_texCoord0;
varying float v_alpha;

void main() {
    vec4 color = texture2D(u_tex0, v_texCoord0);
    gl_FragColor = vec4(color.rgb, color.a * texture2D(u_tex1, v_texCoord0).a * v_alpha);
}
