// Quad fragment shader: draws a textured quad faded by a global alpha.
precision mediump float;

uniform sampler2D u_texture;
uniform float u_alpha;

varying vec2 v_texCoords;

void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb, color.a * u_alpha);
}
