#version 150

uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // V runs 0..1 across the slit: bright core, soft edges; U fades in along its length.
    float across = 1.0 - abs(texCoord0.y * 2.0 - 1.0);
    float glow = across * across * (0.65 + 0.35 * texCoord0.x);
    vec4 color = vertexColor * ColorModulator;
    fragColor = vec4(color.rgb, color.a * glow);
}
