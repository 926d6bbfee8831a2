precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// 256x1: how much of a pixel counts as skin, by its luminance
uniform sampler2D grayTexture;
// 256x1: the brightening curve, applied per channel
uniform sampler2D lookupTexture;
uniform float levelRangeInv;
uniform float levelBlack;
uniform float alpha;
void main() {
    vec4 color = texture2D(inputTexture, textureCoordinate);
    vec3 level = clamp((color.rgb - vec3(levelBlack)) * levelRangeInv, 0.0, 1.0);
    vec3 white = vec3(texture2D(lookupTexture, vec2(level.r, 0.5)).r,
                      texture2D(lookupTexture, vec2(level.g, 0.5)).g,
                      texture2D(lookupTexture, vec2(level.b, 0.5)).b);
    float skin = texture2D(grayTexture, vec2(dot(color.rgb, vec3(0.299, 0.587, 0.114)), 0.5)).r;
    gl_FragColor = vec4(mix(color.rgb, white, alpha * skin), color.a);
}
