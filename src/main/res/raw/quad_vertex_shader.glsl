// Quad vertex shader: transforms a 2D quad and passes its texture coordinates on.
uniform mat4 u_MVP_matrix;

attribute vec2 a_position;
attribute vec2 a_texCoords;

varying vec2 v_texCoords;

void main() {
    v_texCoords = a_texCoords;
    gl_Position = u_MVP_matrix * vec4(a_position, 0.0, 1.0);
}
