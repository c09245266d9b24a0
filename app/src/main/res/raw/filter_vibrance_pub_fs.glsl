precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float xs[7];
uniform float ys[7];
uniform float ms[7];
uniform float intensity;
float saturation(vec3 c)
{
    return max(max(c.r, c.g), c.b) - min(min(c.r, c.g), c.b);
}
void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    if (intensity < 0.0) {
        gl_FragColor = vec4(mix(vec3(gray), color.rgb, 1.0 + intensity), color.a);
        return;
    }
    float x = saturation(texture2D(inputImageTexture2, textureCoordinate).rgb) * 255.0;
    float y = x;
    for (int i = 0; i < 6; i++) {
        if (x >= xs[i] && x <= xs[i + 1]) {
            float h = xs[i + 1] - xs[i];
            float t = (x - xs[i]) / h;
            float t2 = t * t;
            float t3 = t2 * t;
            y = (2.0 * t3 - 3.0 * t2 + 1.0) * ys[i] + (t3 - 2.0 * t2 + t) * h * ms[i]
                    + (-2.0 * t3 + 3.0 * t2) * ys[i + 1] + (t3 - t2) * h * ms[i + 1];
        }
    }
    float scale = x > 0.0 ? y / x : 1.0;
    gl_FragColor = vec4(clamp(vec3(gray) + (color.rgb - vec3(gray)) * scale, 0.0, 1.0), color.a);
}
