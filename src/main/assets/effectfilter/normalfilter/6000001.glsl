precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputTexture;
// 64x64 lookup table: 16 levels per channel, blue picks one of 4x4 tiles, red and green the texel
uniform sampler2D inputTexture2;
uniform float alpha;
void main() {
    vec4 color = texture2D(inputTexture, textureCoordinate);
    float blue = color.b * 15.0;
    float lo = floor(blue);
    float hi = min(lo + 1.0, 15.0);
    vec2 rg = (color.rg * 15.0 + 0.5) / 64.0;
    vec3 c1 = texture2D(inputTexture2, vec2(mod(lo, 4.0), floor(lo / 4.0)) * 0.25 + rg).rgb;
    vec3 c2 = texture2D(inputTexture2, vec2(mod(hi, 4.0), floor(hi / 4.0)) * 0.25 + rg).rgb;
    gl_FragColor = vec4(mix(color.rgb, mix(c1, c2, fract(blue)), alpha), color.a);
}
