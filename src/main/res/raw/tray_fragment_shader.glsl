// Tray fragment shader: fills the tray background colour, darkened within u_shadowWidth of the edge.
precision mediump float;

uniform vec4 u_color;
uniform float u_shadowWidth;

varying float v_x;

void main() {
    float light = clamp(v_x / max(u_shadowWidth, 0.0001), 0.0, 1.0);
    gl_FragColor = vec4(u_color.rgb * mix(0.5, 1.0, light), u_color.a);
}
