#version 150

in vec3 Position;

//<SCOREBOARD_HIDE_BACKGROUND>//</SCOREBOARD_HIDE_BACKGROUND>
//<TEXT_EFFECTS>//</TEXT_EFFECTS>
//<LEGACY_TEXT_EFFECTS>//</LEGACY_TEXT_EFFECTS>

void main() {
    gl_Position = vec4(Position, 1.0);
}
