#version 150

const int TEX_RES = %TEX_RES%;

out vec4 fragColor;

void main() {
    fragColor = vec4(0.0);
}
