attribute vec4 aPosition;
attribute vec4 aTextureCoord;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
varying vec2 textureCoordinate;
varying vec2 blurCoordinates[8];
void main() {
    gl_Position = aPosition;
    textureCoordinate = aTextureCoord.xy;
    vec2 dx = vec2(texelWidthOffset * 2.0, 0.0);
    vec2 dy = vec2(0.0, texelHeightOffset * 2.0);
    blurCoordinates[0] = textureCoordinate - dx * 2.0;
    blurCoordinates[1] = textureCoordinate - dx;
    blurCoordinates[2] = textureCoordinate + dx;
    blurCoordinates[3] = textureCoordinate + dx * 2.0;
    blurCoordinates[4] = textureCoordinate - dy * 2.0;
    blurCoordinates[5] = textureCoordinate - dy;
    blurCoordinates[6] = textureCoordinate + dy;
    blurCoordinates[7] = textureCoordinate + dy * 2.0;
}
