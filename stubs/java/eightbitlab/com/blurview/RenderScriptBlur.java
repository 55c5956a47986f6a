// Stand-in for BlurView 1.6's RenderScriptBlur (eightbitlab.com.blurview), because that library isn't served here
// (RenderScript itself is deprecated). BlurView's stand-in computes no blur, so it holds nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
