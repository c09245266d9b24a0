precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float temperature;
uniform float tint;
void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 shift = vec3(temperature, tint, -temperature);
    gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);
}
