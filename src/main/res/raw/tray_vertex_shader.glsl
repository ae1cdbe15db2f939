// Tray vertex shader: transforms the tray background and passes each vertex's edge distance on.
uniform mat4 u_MVP_matrix;

attribute vec2 a_position;
attribute float a_x;

varying float v_x;

void main() {
    v_x = a_x;
    gl_Position = u_MVP_matrix * vec4(a_position, 0.0, 1.0);
}
