#version 150

uniform vec4 ColorModulator;
uniform float u_Time;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    // Dark red cap with slowly drifting bright bands.
    float bands = 0.5 + 0.5 * sin((texCoord0.x + texCoord0.y) * 18.0 + u_Time * 2.0);
    vec3 color = mix(vec3(0.12, 0.0, 0.02), vec3(0.9, 0.1, 0.15), bands * bands);
    fragColor = vec4(color, 1.0) * ColorModulator;
}
