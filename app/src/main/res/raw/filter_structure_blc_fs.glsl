precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float intensity;
void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 detail = texture2D(inputImageTexture2, textureCoordinate).rgb - 0.5;
    gl_FragColor = vec4(clamp(color.rgb + detail * intensity, 0.0, 1.0), color.a);
}
