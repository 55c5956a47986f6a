// Stand-in for BlurView 1.6's BlurViewFacade (eightbitlab.com.blurview), because that library isn't served here:
// the chained settings after BlurView.setupWith. With no blur computed, they change nothing.
package eightbitlab.com.blurview;

public interface BlurViewFacade {
    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);

    BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix);
}
