#version 150

//%START_CUSTOM_ARMORS_VARS%
const int TEX_RES = %TEX_RES%;
const int TEX_WIDTH = %TEX_WIDTH%;
const int TEX_HEIGHT = %TEX_HEIGHT%;
//%END_CUSTOM_ARMORS_VARS%

out vec4 fragColor;

void main() {
    fragColor = vec4(0.0);
    //%START_CUSTOM_ARMORS%
    //%END_CUSTOM_ARMORS%
}
