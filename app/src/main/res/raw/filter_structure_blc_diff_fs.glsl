precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 u_Size;
uniform float bstep;
uniform int radius;
uniform float spacesmooth2;
void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = vec3(0.0);
    float weights = 0.0;
    for (int x = -5; x <= 5; x++) {
        for (int y = -5; y <= 5; y++) {
            if (x >= -radius && x <= radius && y >= -radius && y <= radius) {
                vec2 offset = vec2(float(x), float(y)) * bstep;
                float w = exp(-dot(offset, offset) / spacesmooth2);
                sum += texture2D(inputImageTexture, textureCoordinate + offset / u_Size).rgb * w;
                weights += w;
            }
        }
    }
    gl_FragColor = vec4(color.rgb - sum / weights + 0.5, color.a);
}
