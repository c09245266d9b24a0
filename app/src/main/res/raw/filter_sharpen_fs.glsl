precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float sharpness;
uniform float imageWidthFactor;
uniform float imageHeightFactor;
uniform float radius;
void main()
{
    vec2 d = (1.0 + radius) / vec2(imageWidthFactor, imageHeightFactor);
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 around = texture2D(inputImageTexture, textureCoordinate + vec2(d.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(d.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d.y)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d.y)).rgb;
    vec3 rgb = color.rgb * (1.0 + 4.0 * sharpness) - around * sharpness;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
