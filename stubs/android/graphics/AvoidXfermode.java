// Stand-in for the renderer's (Skia's) AvoidXfermode, which left Android after API 23:
// it lets the wallpaper's code build and run; it blends nothing.
package android.graphics;

public class AvoidXfermode extends Xfermode {
	/**
	 * The platform class also had AVOID; this stub offers only TARGET.
	 */
	public enum Mode {
		TARGET
	}

	public AvoidXfermode(int opColor, int tolerance, Mode mode) {
	}
}
