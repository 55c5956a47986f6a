package android.support.v7;

import androidx.constraintlayout.core.motion.utils.TypedValues;

public final class MotionSceneAttributes {

  static {
    String name = TypedValues.MotionScene.NAME;
  }

  // Maps a motion scene attribute name to its id (600, 601).
  public static int getIdFromName(String name) {
    // A null name throws NullPointerException in this string switch; unknown names give -1.
    switch (name) {
      case "defaultDuration":
        return 600;
      case "layoutDuringTransition":
        return 601;
      default:
        return -1;
    }
  }

  // Maps an attribute id to its value type mask.
  public static int getTypeFromId(int id) {
    // Any id other than 600 or 601 gives -1, including a -1 from getIdFromName.
    switch (id) {
      case 600:
        return 2;
      case 601:
        return 1;
      default:
        return -1;
    }
  }
}
