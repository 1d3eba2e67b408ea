package pts.PhoneGap.namespace_2935.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import pts.PhoneGap.namespace_2935.R;

/**
 * A dialog of the given size and style that shows one picture (the ImageView R.id.image_dialog).
 * The content is set at once, so the ImageView can be looked up before show().
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, int width, int height, int style) {
		super(context, style);
		// Content comes first so the ImageView exists before the window is sized and before
		// show().
		setContentView(R.layout.dialog_image);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Pixels or a LayoutParams constant such as MATCH_PARENT, taken as given.
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
