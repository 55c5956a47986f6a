// Stand-in for BlurView 1.6's BlurAlgorithm (eightbitlab.com.blurview), because that library isn't served here.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
