// Placeholder mask shader: the icon inside the contour, fading out faster than the particles.
precision mediump float;
uniform sampler2D u_tex0;
uniform sampler2D u_tex1;
uniform float u_time;
varying vec2 v_texCoord0;

void main() {
    vec4 color = texture2D(u_tex0, v_texCoord0);
    float alpha = clamp(1.0 - 2.0 * u_time, 0.0, 1.0);
    gl_FragColor = vec4(color.rgb, color.a * texture2D(u_tex1, v_texCoord0).a * alpha);
}
