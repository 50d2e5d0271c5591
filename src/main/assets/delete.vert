// Placeholder particle shader: each point of the icon drifts by its velocity and acceleration and
// fades out as time grows.
attribute vec3 a_position;
attribute vec2 a_texCoord0;
attribute vec2 a_velocity;
attribute vec2 a_acceleration;
attribute float a_random;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform float u_time;
varying vec2 v_texCoord0;
varying float v_alpha;

void main() {
    float t = u_time * 0.1;
    vec2 offset = a_velocity * t + 0.5 * a_acceleration * a_random * t * t;
    v_texCoord0 = a_texCoord0;
    v_alpha = clamp(1.0 - u_time, 0.0, 1.0);
    gl_PointSize = 1.0;
    gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position.xy + offset, a_position.z, 1.0);
}
