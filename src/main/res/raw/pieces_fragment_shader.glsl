// Pieces fragment shader: draws the image cut out by the mask's alpha, or a dark shadow, with a blink highlight.
precision mediump float;

uniform sampler2D u_texture_image;
uniform sampler2D u_texture_mask;
uniform float u_blink;

varying vec2 v_texCoords_image;
varying vec2 v_texCoords_mask;
varying float v_shadow;

void main() {
    float mask = texture2D(u_texture_mask, v_texCoords_mask).a;
    vec3 image = texture2D(u_texture_image, v_texCoords_image).rgb;
    vec4 piece = vec4(mix(image, vec3(1.0), u_blink), mask);
    vec4 shadow = vec4(0.0, 0.0, 0.0, 0.5 * mask);
    gl_FragColor = mix(piece, shadow, v_shadow);
}
