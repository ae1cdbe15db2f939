// Pieces vertex shader: places puzzle piece quads, moving shadow copies by the shadow offset.
uniform mat4 u_MVP_matrix;
uniform vec2 u_shadow_offset;

attribute vec2 a_position;
attribute vec2 a_texCoords_image;
attribute vec2 a_texCoords_mask;
attribute float a_shadow;

varying vec2 v_texCoords_image;
varying vec2 v_texCoords_mask;
varying float v_shadow;

void main() {
    v_texCoords_image = a_texCoords_image;
    v_texCoords_mask = a_texCoords_mask;
    v_shadow = a_shadow;
    vec2 position = a_position + u_shadow_offset * a_shadow;
    gl_Position = u_MVP_matrix * vec4(position, 0.0, 1.0);
}
