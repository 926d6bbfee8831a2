precision mediump float;
varying vec2 textureCoordinate;
varying vec2 blurCoordinates[8];
uniform sampler2D inputTexture;
void main() {
    vec4 sum = texture2D(inputTexture, textureCoordinate) * 0.2;
    sum += (texture2D(inputTexture, blurCoordinates[1]) + texture2D(inputTexture, blurCoordinates[2])
          + texture2D(inputTexture, blurCoordinates[5]) + texture2D(inputTexture, blurCoordinates[6])) * 0.125;
    sum += (texture2D(inputTexture, blurCoordinates[0]) + texture2D(inputTexture, blurCoordinates[3])
          + texture2D(inputTexture, blurCoordinates[4]) + texture2D(inputTexture, blurCoordinates[7])) * 0.075;
    gl_FragColor = sum;
}
