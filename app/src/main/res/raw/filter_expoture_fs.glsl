precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float exposure;
uniform float gamma;
void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = clamp(color.rgb * pow(2.0, exposure), 0.0, 1.0);
    gl_FragColor = vec4(pow(rgb, vec3(1.0 + gamma)), color.a);
}
