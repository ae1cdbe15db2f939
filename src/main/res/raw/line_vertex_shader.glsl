// Line vertex shader: transforms 2D line points and passes each point's colour on.
uniform mat4 u_MVP_matrix;

attribute vec2 a_position;
attribute vec4 a_color;

varying vec4 v_color;

void main() {
    v_color = a_color;
    gl_Position = u_MVP_matrix * vec4(a_position, 0.0, 1.0);
}
